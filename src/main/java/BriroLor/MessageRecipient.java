package BriroLor;

/**
 * One recipient of a mail message, or an address of a message read; the type is 0 for To (or
 * From), 1 for Cc and 2 for Bcc.
 */
public class MessageRecipient {
    private final String name;
    private final String address;
    private final String options;
    /**
     * Only the type can change after construction, moving a recipient between To, Cc and Bcc.
     */
    private int type;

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
    public void setType(int type) { this.type = type; }

    /** As a header writes it: "Name" <address>, or the address alone when there is no name. */
    public String toDisplayString() {
        return name.length() > 0 ? '"' + name + "\" <" + address + '>' : address;
    }
}
