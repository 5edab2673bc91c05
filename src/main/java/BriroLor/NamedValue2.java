/*
 * Holds a name and a string value; the value can grow word by word and the name is matched without
 * regard to case.
 */
package BriroLor;

public class NamedValue2 extends NamedItem {
    private String name = "";
    private String value = "";

    public NamedValue2() {
        this("", "");
    }

    public NamedValue2(String key, String value) {
        this.name = key;
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * A space is added only when the value is non-empty, so "a" plus "b" gives "a b" and "" plus
     * "b" gives "b". A null argument appends the text "null".
     */
    public void appendValue(String value) {
        if (this.value.length() > 0) {
            this.value = String.valueOf(this.value).concat(" ");
        }

        this.value = String.valueOf(this.value).concat(String.valueOf(value));
    }

    /**
     * The argument must not be null.
     */
    @Override
    public boolean matchesName(String string) {
        return string.equalsIgnoreCase(this.name);
    }
}
