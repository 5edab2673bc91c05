package BriroLor;

/**
 * A file sent with a message for the receiver to save: a MIME part shown as an attachment.
 */
public class AttachmentPart extends MimeBodyPart {
  public AttachmentPart() {
    // Marks the part to be saved rather than shown inline, as Content-Disposition "attachment"
    // does.
    this.setDisposition("attachment");
    this.setTransferEncoding(2);
  }
}
