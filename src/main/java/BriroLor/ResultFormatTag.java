package BriroLor;

import belvomex.RSBException;

/**
 * Handler of rsb:resultformat: names the feed formatter (format) and its params that the
 * enclosing script's results are written with.
 */
public class ResultFormatTag implements ValueWriter {
  private String format;
  private String parameters;

  public ResultFormatTag(ContextInfo element) throws FormatException {
    format = element.getAttribute("format");
    parameters = element.getAttribute("params");
    if (format == null)
      throw new FormatException("rsb:resultformat", "The 'format' parameter must be specified.", element);
  }

  public String getFormat() {
    return format;
  }

  /**
   * Splits on commas as given, without trimming, so "a, b" gives "a" and " b". A missing or empty
   * params gives an empty array, not one empty string.
   */
  public String[] getParameters() {
    return parameters == null || parameters.length() == 0 ? new String[0] : parameters.split(",");
  }

  /**
   * Writes nothing; the tag only holds format and params for the enclosing script.
   */
  public void write2(RequestContext context) throws RSBException {
  }

  public String getName() {
    return "";
  }
}
