package BriroLor;

import java.security.SecureRandom;

/**
 * Message-Id values (RFC 5322): a local part unique to this sender, "@" and the domain of the
 * sender's address.
 */
public class MessageId {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int counter = 0;

    /** A new local part: time, a counter, the sender object's hash and random bits, in hex. */
    public static synchronized String generate(Object sender) {
        // The counter wraps from 0xffff back to 0, so it is at most four hex digits and tells
        // apart ids made in the same millisecond.
        counter = (counter + 1) & 0xffff;
        // The mask keeps the random part non-negative, at most 7fffffff.
        return Long.toHexString(System.currentTimeMillis()) + "." + Integer.toHexString(counter) + "."
                + Integer.toHexString(System.identityHashCode(sender)) + "." + Integer.toHexString(RANDOM.nextInt() & 0x7fffffff);
    }

    /**
     * The id as written in the header, without angle brackets: an id that holds "@" stays, another
     * gets the domain of the address in from ("Name <a@b.c>" gives b.c), or the local host's name.
     */
    public static String format(String id, String from) {
        if (id.indexOf('@') >= 0) {
            return id;
        }
        String address = from != null ? from : "";
        // The last bracketed address is used; a missing ">" takes the rest of the string.
        int open = address.lastIndexOf('<');
        if (open >= 0) {
            int close = address.indexOf('>', open);
            address = address.substring(open + 1, close < 0 ? address.length() : close);
        }
        // The domain follows the last "@"; with none, or nothing after it, the local host name is
        // used.
        int at = address.lastIndexOf('@');
        String domain = at >= 0 ? address.substring(at + 1).trim() : "";
        if (domain.length() == 0) {
            domain = SyncUtil.getLocalHostName();
        }
        return id + "@" + domain;
    }
}
