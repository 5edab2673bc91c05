package BriroLor;

import java.util.List;

import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.formatters.function;

/**
 * SCOPE_IDENTITY(): the Id of the row the connection's last script call ended with, such as the
 * row an INSERT added; null when there is none.
 */
class IdentityFunction extends function {
    private final DataConnection connection;

    public IdentityFunction(DataConnection connection) {
        this.connection = connection;
    }

    public String format(String[] args) throws RSBException {
        // Only the first row is used, and the attribute "Id" is matched ignoring case.
        List<RSBItem> rows = connection.getLastIdentity();
        if (rows.isEmpty())
            return null;
        RSBItem row = rows.get(0);
        for (String name : row.listAttrs()) {
            if (name.equalsIgnoreCase("Id"))
                return row.getAttr(name);
        }
        // Also null when that row has no Id attribute.
        return null;
    }
}
