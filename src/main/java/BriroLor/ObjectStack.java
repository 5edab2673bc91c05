/*
 * Last-in, first-out stack on a Vector whose last element is the top. pop and peek throw
 * CryptoException2 code 3501 when the stack is empty, and clear removes everything.
 */
package BriroLor;

import java.util.Vector;

public class ObjectStack
{
  public static final int EMPTY_STACK_ERROR = 3501;
  private Vector items = new Vector();

  public void push(Object item)
  {
    this.items.add(item);
  }

  public Object pop()
  {
    if (isEmpty()) {
      throw new CryptoException2(3501, "Stack is empty.");
    }
    Object top = this.items.get(size() - 1);
    this.items.removeElementAt(size() - 1);

    return top;
  }

  public Object peek()
  {
    if (isEmpty()) {
      throw new CryptoException2(3501, "Stack is empty.");
    }
    return this.items.get(size() - 1);
  }

  public int size()
  {
    return this.items.size();
  }

  public boolean isEmpty()
  {
    return size() == 0;
  }

  public void clear()
  {
    this.items.clear();
  }

  /**
   * 0 is the top and 1 the item under it, so after pushing A, B and C, peekFromTop(1) gives B.
   */
  public Object peekFromTop(int index)
  {
    return this.items.get(size() - index - 1);
  }
}
