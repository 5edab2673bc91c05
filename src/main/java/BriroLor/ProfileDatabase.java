/*
 * Reads and writes a user's profile as name/value rows in a JDBC table. The constructor resolves
 * the JDBC URL and credentials. execute opens a connection, creates the table if the database does
 * not list it, applies the filter's action, and then reads all of that user's rows back into one
 * profile item exposed by getRows. Writes go through the update helper, one prepared statement per
 * change with all values bound as strings. getRows returns null until an execute finishes.
 */
package BriroLor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import belvomex.RSBException;
import belvomex.RSBItem;

/**
 * The stored profiles: one row per user and profile attribute, in a table of a JDBC database
 * named by the profile connection ("jdbc:..." or "Url=jdbc:...;User=...;Password=..."); the
 * provider is the JDBC driver class, when one must be loaded. A filter carries the action
 * (get, update, delete, replace), the user ("" for the global profile) and the profile:* values.
 */
public class ProfileDatabase {
    private String url;
    private String user;
    private String password;
    private String provider;
    private RSBItem[] rows;

    public ProfileDatabase(String connection, String provider) {
        ProfileSettings settings = new ProfileSettings(connection);
        // A connection string beginning with "jdbc:" is used as the URL itself; user and password
        // are still looked up in the parsed settings in both cases.
        this.url = connection != null && connection.startsWith("jdbc:") ? connection : settings.get("url");
        this.user = settings.get("user");
        this.password = settings.get("password");
        this.provider = provider;
    }

    public RSBItem createFilter() {
        return new NamespaceAttributes("profile");
    }

    public RSBItem[] getRows() {
        return rows;
    }

    /** Runs the filter's action on the table and keeps the user's profile as the one row. */
    public void execute(String table, RSBItem filter) throws RSBException {
        if (Formatter.isEmpty(url)) throw new RSBException("rsbProfile", "No profile connection is set.");
        // A missing user selects the global profile, stored under the empty username.
        String profileUser = filter.getAttr("user") == null ? "" : filter.getAttr("user");
        // Defaults to get; toLowerCase here uses the default locale, unlike the Locale.ROOT
        // folding of the table name below.
        String action = filter.getAttr("action") == null ? "get" : filter.getAttr("action").toLowerCase();
        try {
            // Loads the named driver class so it can register with DriverManager before the
            // connection is requested.
            if (!Formatter.isEmpty(provider)) Class.forName(provider);
            try (Connection connection = DriverManager.getConnection(url, user, password)) {
                // Folds the name to the case the database uses for unquoted identifiers, so a
                // table created unquoted as profiles is found as PROFILES on a database that
                // stores upper case.
                String pattern = connection.getMetaData().storesUpperCaseIdentifiers() ? table.toUpperCase(Locale.ROOT)
                        : connection.getMetaData().storesLowerCaseIdentifiers() ? table.toLowerCase(Locale.ROOT) : table;
                ResultSet tables = connection.getMetaData().getTables(null, null, pattern, null);
                boolean exists = tables.next();
                tables.close();
                if (!exists) update(connection, "CREATE TABLE " + table + " (username VARCHAR(255), name VARCHAR(255), value VARCHAR(4000))");
                String[] names = filter.listAttrs("profile");
                // replace, and delete with no profile:* values, remove all of the user's rows
                // first; an unknown action is only rejected after the table check, so the table
                // may already have been created by then.
                if (action.equals("replace") || (action.equals("delete") && names.length == 0))
                    update(connection, "DELETE FROM " + table + " WHERE username = ?", profileUser);
                else if (!action.equals("get") && !action.equals("update") && !action.equals("delete"))
                    throw new RSBException("rsbProfile", "Unknown profile action: " + action + ".");
                // Skipped for get. For each profile:* value the old row is deleted and, except for
                // delete, a new one is inserted. With action update, user ann and
                // profile:theme=dark, ann's theme row is replaced and her other rows stay, whereas
                // replace first empties all of ann's rows.
                for (int i = 0; !action.equals("get") && i < names.length; i++) {
                    // Takes the name as what follows the first 8 characters, the length of
                    // "profile:".
                    String name = names[i].substring("profile:".length());
                    update(connection, "DELETE FROM " + table + " WHERE username = ? AND name = ?", profileUser, name);
                    if (!action.equals("delete"))
                        update(connection, "INSERT INTO " + table + " (username, name, value) VALUES (?, ?, ?)", profileUser, name, filter.getAttr(names[i]));
                }
                NamespaceAttributes row = new NamespaceAttributes("profile");
                try (PreparedStatement select = connection.prepareStatement("SELECT name, value FROM " + table + " WHERE username = ?")) {
                    select.setString(1, profileUser);
                    ResultSet result = select.executeQuery();
                    while (result.next()) row.setAttr("profile:" + result.getString(1), result.getString(2));
                }
                // Set only after every step succeeds, so on any failure rows keeps its earlier
                // value.
                rows = new RSBItem[] {row};
            }
        } catch (SQLException | ClassNotFoundException e) {
            // SQL and driver-loading failures become RSBException carrying the cause's message;
            // the unknown-action RSBException is not caught here and passes through unchanged.
            throw new RSBException("rsbProfile", "The profile database failed: " + e.getMessage());
        }
    }

    /**
     * Binds the values to the placeholders in order, 1-based, as strings, and closes the statement
     * after its single executeUpdate.
     */
    private static void update(Connection connection, String sql, String... values) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) statement.setString(i + 1, values[i]);
            statement.executeUpdate();
        }
    }
}
