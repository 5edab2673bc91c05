package BriroLor;

/**
 * A named value with the attribute text of its element, as a SOAP parameter or header is written:
 * <name attributes>value</name>.
 */
public class HeaderEntry {
    private String name;
    private String value;
    private String attributes;

    /**
     * All three parts start as empty strings, never null.
     */
    public HeaderEntry() {
        this("", "", "");
    }

    public HeaderEntry(String name, String value) {
        this(name, value, "");
    }

    /**
     * attributes is raw attribute text for the start tag, e.g. xmlns="x". All three values are
     * stored unchanged.
     */
    public HeaderEntry(String name, String value, String attributes) {
        this.name = name;
        this.value = value;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }
}
