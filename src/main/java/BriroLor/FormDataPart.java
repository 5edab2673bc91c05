package BriroLor;

/**
 * A form variable: its name and value, and, when the form is sent as multipart/form-data, the
 * MIME part that carries it.
 */
public class FormDataPart extends MimeBodyPart {
  private String value;

  public FormDataPart() {
    this("", "");
  }

  public FormDataPart(String name, String value) {
    setName(name);
    this.value = value != null ? value : "";
  }

  public String getValue() {
    return this.value;
  }

  public void setValue(String value) {
    this.value = value != null ? value : "";
  }
}
