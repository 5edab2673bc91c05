package BriroLor;

import java.util.Vector;

/**
 * Reads and writes the recipients of one type (0 To, 1 Cc, 2 Bcc) in a Vector of MessageRecipient.
 */
public class RecipientList {

    /** Adds every address of a comma separated header value, as in "Name <a@b>, c@d". */
    public static void addAddresses(Vector recipients, String value, int type) {
        boolean quoted = false;
        int depth = 0, start = 0;
        // The loop runs one past the end and reads a comma there, so the last address is added
        // too.
        for (int i = 0; i <= value.length(); i++) {
            char c = i < value.length() ? value.charAt(i) : ',';
            // Commas inside quotes or angle brackets do not split: in "\"Doe, J\" <j@x>, k@y" only
            // the second comma separates two addresses.
            if (c == '"') quoted = !quoted;
            else if (!quoted && c == '<') depth++;
            else if (!quoted && c == '>' && depth > 0) depth--;
            else if (!quoted && depth == 0 && c == ',') {
                addAddress(recipients, value.substring(Math.min(start, value.length()), i).trim(), type);
                start = i + 1;
            }
        }
    }

    private static void addAddress(Vector recipients, String entry, int type) {
        if (entry.length() == 0) return;
        // The last angle brackets give the address, and what stands before them the display name.
        int open = entry.lastIndexOf('<'), close = entry.lastIndexOf('>');
        if (open >= 0 && close > open) {
            String name = entry.substring(0, open).trim();
            // Quotes around the name are taken off; a lone quote character stays.
            if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
                name = name.substring(1, name.length() - 1);
            recipients.addElement(new MessageRecipient(name, entry.substring(open + 1, close).trim(), "", type));
        } else {
            // Without brackets the whole entry is the address, with no name.
            recipients.addElement(new MessageRecipient("", entry, "", type));
        }
    }

    /** Replaces the recipients of the type with those in the value. */
    public static void set(Vector recipients, String value, int type) {
        // Walking backwards keeps the indexes of the elements still to visit valid as others are
        // removed.
        for (int i = recipients.size() - 1; i >= 0; i--)
            if (((MessageRecipient) recipients.elementAt(i)).getType() == type)
                recipients.removeElementAt(i);
        addAddresses(recipients, value, type);
    }

    /** The recipients of the type as a comma separated header value. */
    public static String get(Vector recipients, int type) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < recipients.size(); i++) {
            MessageRecipient recipient = (MessageRecipient) recipients.elementAt(i);
            if (recipient.getType() != type) continue;
            if (result.length() > 0) result.append(", ");
            result.append(recipient.toDisplayString());
        }
        return result.toString();
    }
}
