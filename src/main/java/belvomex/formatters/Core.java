/*
 * Holds shared string constants: namespace declaration fragments that formatters splice verbatim
 * into their info() markup, and the fixed texts returned for boolean and empty results. Quoting
 * and spacing inside each fragment reach the output exactly as written.
 */
package belvomex.formatters;

public class Core {
  public static final String PATH_NS = "<ns prefix='Path'           name=http://www.belvomex.com/formatters/path />";
  public static final String DATE_NS = "<ns prefix='Date'           name=http://www.belvomex.com/formatters/date />";
  public static final String HTML_NS = "<ns prefix=HTML             name=http://www.belvomex.com/formatters/html />";
  public static final String MISC_NS = "<ns prefix=Miscellaneous    name=http://www.belvomex.com/formatters/misc />";
  public static final String MATH_NS = "<ns prefix=Math             name=http://www.belvomex.com/formatters/math />";
  public static final String STRING_NS = "<ns prefix=String         name=http://www.belvomex.com/formatters/string />";
  public static final String STRING_NS_COPY = "<ns prefix=String         name=http://www.belvomex.com/formatters/string />";
  public static final String GRAPHIC_NS = "<ns prefix='Graphic'    name='http://www.belvomex.com/formatters/graphics' />";
  public static final String JSON_NS = "<ns prefix='JSON'             name='http://www.belvomex.com/formatters/json' />";

  /**
   * Unlike the path-style namespaces above, these two identify the namespace by a query-style URI
   * with a version suffix.
   */
  public static final String CHART_NS = "<ns prefix='Chart'          name='http://www.belvomex.com/ns?GChartFormatter/v1'/>";
  public static final String FEED_NS = "<ns prefix='Feed' name='http://www.belvomex.com/ns?FeedFormatter/v1'/>";
  /**
   * Returned as result text by formatters such as and.
   */
  public static final String TRUE_TEXT = "true";
  public static final String FALSE_TEXT = "false";
  public static final String EMPTY_TEXT = "";
}
