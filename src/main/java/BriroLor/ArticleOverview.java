package BriroLor;

/**
 * One line of an XOVER reply: an article's number, subject, author, date, message id,
 * references, size in bytes and lines, and any further fields as they came.
 */
public class ArticleOverview {
  private final int number;
  private final String subject;
  private final String from;
  private final String date;
  private final String messageId;
  private final String references;
  private final int size;
  private final int lines;
  private final String otherFields;

  public ArticleOverview(int number, String subject, String from, String date, String messageId, String references,
                         int size, int lines, String otherFields) {
    this.number = number;
    this.subject = subject;
    this.from = from;
    this.date = date;
    this.messageId = messageId;
    this.references = references;
    this.size = size;
    this.lines = lines;
    this.otherFields = otherFields;
  }

  public int getNumber() { return this.number; }
  public String getSubject() { return this.subject; }
  public String getFrom() { return this.from; }
  public String getDate() { return this.date; }
  public String getMessageId() { return this.messageId; }
  public String getReferences() { return this.references; }
  public int getSize() { return this.size; }
  public int getLines() { return this.lines; }
  public String getOtherFields() { return this.otherFields; }
}
