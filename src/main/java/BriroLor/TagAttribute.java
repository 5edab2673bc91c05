package BriroLor;

/**
 * One attribute of a script element, as written in the script text.
 */
public class TagAttribute {
  private String name;
  private String value;

  /**
   * Name and value are kept exactly as given, without checks.
   */
  public TagAttribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
