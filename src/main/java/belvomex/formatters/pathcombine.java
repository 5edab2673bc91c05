/*
 * Joins the attribute path with a second path given as the first argument. A second path starting
 * with / is returned outright, a first path starting with ~ is joined segment by segment here, and
 * every other case is handed to Formatter.combinePath.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class pathcombine extends SingleValueNotNullFormatter implements RSBFormatter {

    public String info() {
      return "<rsb:info title='[rss:attr | pathcombine(path)]'" +
             "desc='Combines two path strings .'>" +
             "<ns prefix='Path'           name=http://www.formatters.example/formatters/path />" +
             "<input value='path' desc='The path to be combined with the path represented by the attribute value' required='true'/>" +
             "<output desc='The combined path.' />" +
             "</rsb:info>";
    }

    /* (non-Javadoc)
     * @see belvomex.formatters.SingleValueNotNullFormatter#format(java.lang.String, java.lang.String[])
     */
    @Override
    public String format(String attrValue, String[] args) throws RSBException {
      if (args.length < 1 )
         throw new RSBException(Formatter.formatterName(this), "Formatter accepts single valued parameter.");
      String p1 = attrValue;
      String p2 = args[0];
      //If the second path fragment is a rooted path, we return it.
      if (p2.startsWith("/"))
        return p2;
      String path;
      if (p1.startsWith("~")) {
        String[] parts;
        // Trailing slashes are removed first so each appended segment adds exactly one separator.
        path = trimTrailing(p1, '/');
        // String.split drops trailing empty strings, so a trailing slash on p2 is lost here and
        // restored after the loop.
        parts = p2.split("/");
        for (int i = 0; i<parts.length; i++) {
          // A .. segment cuts the path at its last slash: "~/a/b/" with "../c" becomes "~/a" and
          // then "~/a/c". An empty segment appends a bare slash.
          if (parts[i].equals(".."))
            path = path.substring(0, path.lastIndexOf((int)'/'));
          else
            path = path + "/" + parts[i];
        }
        //Keep the trailing slash of the second path fragment
        if (p2.endsWith("/") && !path.endsWith("/"))
          path = path + "/";
      }
      else
        path = Formatter.combinePath(p1, p2);
      return path;
    }

    /**
     * Removes every trailing occurrence of c; pos walks the original value while result shrinks in
     * step, so "~//" becomes "~" and a string made only of c becomes empty.
     */
    private String trimTrailing(String value, char c) {
      String result = value;
      int pos = value.length()-1;
      while ((pos >= 0) && (value.charAt(pos) == c)) {
        result = result.substring(0, result.length() -1);
        pos--;
      }
      return result;
    }

}
