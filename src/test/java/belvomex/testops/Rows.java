/*
 * exec parses count as an integer, then for each i from 1 to count sets two outputs and pushes
 * them as one item. A count of zero or below pushes nothing.
 */
package belvomex.testops;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

/** Test operation "testRows": pushes count rows, each with test:row=rN and num=N. */
public class Rows implements RSBOperation {
  public String info() {
    return "<rsb:info title='Rows'><input name='count'/></rsb:info>";
  }

  public void exec(RSBContext context) throws RSBException {
    int count = Integer.parseInt(context.getInput("count"));
    for (int i = 1; i <= count; i++) {
      context.setOutput("test:row", "r" + i);
      context.setOutput("num", String.valueOf(i));
      context.pushItem();
    }
  }
}
