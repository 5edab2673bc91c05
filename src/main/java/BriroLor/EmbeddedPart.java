package BriroLor;

/**
 * A file embedded in a message: its file name, the content ID that the message body refers to it
 * by, and its content type.
 */
public class EmbeddedPart implements Cloneable {
  private String fileName;
  private String contentId;
  private String contentType;

  public EmbeddedPart(String fileName, String contentId, String contentType) {
    this.fileName = fileName;
    this.contentId = contentId;
    this.contentType = contentType;
  }

  public String getFileName() { return this.fileName; }
  public void setFileName(String fileName) { this.fileName = fileName; }
  public String getContentId() { return this.contentId; }
  public void setContentId(String contentId) { this.contentId = contentId; }
  public String getContentType() { return this.contentType; }

  /**
   * A shallow copy, which is enough here because the three fields are immutable Strings.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
