package BriroLor;

/**
 * A calendar property that the client has no field for, written as given. Parameters may follow
 * the name after ';' ("X-ROOM;LANGUAGE=en").
 */
public class ExtraProperty {
    private String name;
    private String params;
    private String value;

    public ExtraProperty(String name, String value) {
        int semicolon = name.indexOf(';');
        this.name = semicolon < 0 ? name : name.substring(0, semicolon);
        this.params = semicolon < 0 ? "" : name.substring(semicolon + 1);
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getParams() {
        return params;
    }

    public String getValue() {
        return value;
    }
}
