package BriroLor;

/**
 * An image embedded in an HTML message.
 */
public class ImagePart extends EmbeddedPart {
  /**
   * All three values start empty.
   */
  public ImagePart() {
    this("", "", "");
  }

  public ImagePart(String fileName, String contentId, String contentType) {
    super(fileName, contentId, contentType);
  }
}
