package BriroLor;

import java.util.Hashtable;

/**
 * The profile connection string read as "name=value" pairs. Url, User and Password open the
 * profile database; the other pairs are profile values that every user gets.
 */
public class ProfileSettings {
    /**
     * The pairs that open the database rather than give profile values.
     */
    static final String[] CONNECTION_KEYS = {"url", "user", "password"};

    private Hashtable pairs;

    public ProfileSettings(String connection) {
        // A bare JDBC URL has no pairs to read.
        pairs = connection == null || connection.startsWith("jdbc:") ? new Hashtable() : BoolUtils.parseConnectionString(connection);
    }

    /** The value of a pair, any case of its name, or null. */
    String get(String name) {
        for (java.util.Enumeration e = pairs.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            // Names match in any case and with spaces around them; the value comes back trimmed.
            if (key.trim().equalsIgnoreCase(name)) return ((String) pairs.get(key)).trim();
        }
        return null;
    }

    public Hashtable toHashtable() {
        Hashtable values = new Hashtable();
        for (java.util.Enumeration e = pairs.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            // Url, User and Password are left out; the other values are kept untrimmed.
            if (!BoolUtils.containsName(key.trim(), java.util.Arrays.asList(CONNECTION_KEYS))) values.put(key.trim(), pairs.get(key));
        }
        return values;
    }
}
