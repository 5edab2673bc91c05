package BriroLor;

/**
 * Splits a line into fields at each delimiter character; two delimiters in a row give an empty
 * field, as in the tab-separated lines of an overview.
 */
public class FieldTokenizer {
  private final String text;
  private final String delimiters;
  private int position = 0;

  public FieldTokenizer(String text, String delimiters) {
    this.text = text != null ? text : "";
    this.delimiters = delimiters;
  }

  /** The next field; empty once the line is used up. */
  public String nextField() {
    if (this.position > this.text.length()) {
      return "";
    }
    int end = this.position;
    while (end < this.text.length() && this.delimiters.indexOf(this.text.charAt(end)) < 0) {
      end++;
    }
    String field = this.text.substring(this.position, end);
    this.position = end + 1;
    return field;
  }

  /** What follows the fields taken so far; empty when nothing is left. */
  public String remainder() {
    return this.position >= this.text.length() ? "" : this.text.substring(this.position);
  }
}
