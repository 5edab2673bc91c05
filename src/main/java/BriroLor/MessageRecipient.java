package BriroLor;

/**
 * One recipient of a mail message; the type is 0 for To, 1 for Cc and 2 for Bcc.
 */
public class MessageRecipient {
    private final String name;
    private final String address;
    private final String options;
    private final int type;

    /** An empty To recipient. */
    public MessageRecipient() {
        this("", "", "", 0);
    }

    public MessageRecipient(String name, String address, String options, int type) {
        this.name = name;
        this.address = address;
        this.options = options;
        this.type = type;
    }

    public String getName() { return name; }
    public String getAddress() { return address; }
    public String getOptions() { return options; }
    public int getType() { return type; }
}
