package BriroLor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvomex.RSBException;
import belvomex.RSBOperation;

/**
 * Profile values that are read and updated through the rsbProfile operation.
 */
class ProfileStore extends NamespaceAttributes implements OperationListener {

    /**
     * Used as the storeName of every ProfileStore, including those made by withFilter.
     */
    public static String PROFILE_SUFFIX = "_profile";

    /**
     * "*" means no restriction; any other value overrides the filter passed to listNames.
     */
    public String nameFilter = "*";

    private static final String OPERATION_NAME = "rsbProfile";

    private RequestContext connection = null;

    private RSBOperation operation = null;

    private Hashtable profiles = new Hashtable();

    public ProfileStore(RequestContext conn)
    {
        connection = conn;
        name = ProfileStore.PROFILE_SUFFIX;
    }

    /**
     * Creates a new profile store limited to the names matching the given filter.
     * 
     * @param filter
     *            the filter to apply on names
     * @param regex
     *            not used
     * @return a new profile store using the filter
     */
    @Override
    public NamespaceAttributes filterNamespaces(String filter, boolean regex)
    {
        // The new store shares the connection but starts with an empty profile table of its own,
        // which is filled on its first refresh.
        ProfileStore store = new ProfileStore(connection);
        store.nameFilter = filter;
        return store;
    }

    /**
     * Refreshes the profiles and returns the value stored under the given name.
     * 
     * @param name
     *            is the profile name.
     * @param regex
     *            not used
     * @throws RSBException
     *             occurs when this operation fails.
     */
    @Override
    public String getValue(String name, boolean regex) throws RSBException
    {
        // prepare data
        NamespaceAttributes rsbIn = connection.createItem();
        // The invoke passes this store as the listener, and the profile table is expected to be
        // refilled through loadProfiles, so the lookup below sees the refreshed values.
        rsbIn.setValue("action", "get");
        NamespaceAttributes rsbOut = connection.createItem();
        NamespaceAttributes options = connection.createItem();
        // perform
        connection.invoke(OPERATION_NAME, rsbIn, this, rsbOut, options);
        // return
        return (String)profiles.get(name);
    }

    /**
     * Updates a profile value, or deletes it when the value is null.
     * 
     * @param name
     *            is the profile name.
     * @param value
     *            The value to set
     * @throws RSBException
     *             occurs when this operation fails.
     */
    @Override
    public void setValue(String name, String value) throws RSBException
    {
        // prepare data
        NamespaceAttributes rsbIn = connection.createItem();
        // A null value deletes the profile; an empty string updates it to empty.
        if (value == null) {
            rsbIn.setValue("action", "delete");
            rsbIn.setValue("profile:" + name, "");
        }
        else {
            rsbIn.setValue("action", "update");
            rsbIn.setValue("profile:" + name, value);
        }
        NamespaceAttributes rsbOut = connection.createItem();
        NamespaceAttributes options = connection.createItem();
        // perform
        connection.invoke(OPERATION_NAME, rsbIn, this, rsbOut, options);
    }

    /**
     * Lists the profile names matching both the given filter and the filter of this store.
     */
    @Override
    public Vector findValuesMatching(String filter, boolean regex)
    {
        Vector v = new Vector();
        // refresh
        if (filter == null) {
            filter = "*";
        }
        // A store filter other than "*" replaces the caller's filter, and names are still checked
        // against both filters below.
        if (!nameFilter.equals("*")) {
            filter = nameFilter;
        }

        // A failed refresh is ignored, so the names come from the last profiles that were loaded.
        try {
            // prepare data
            NamespaceAttributes rsbIn = connection.createItem();
            rsbIn.setValue("action", "get");
            NamespaceAttributes rsbOut = connection.createItem();
            NamespaceAttributes options = connection.createItem();
            // perform
            connection.invoke(OPERATION_NAME, rsbIn, this, rsbOut, options);
        } catch (Exception e) {
            ;
        }

        Enumeration e = profiles.keys();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            // if name match the slected filter
            if (WildcardMatcher.matches(name, filter)) {
                // if name match the current namespace filter
                if (WildcardMatcher.matches(name, nameFilter)) {
                    v.add(name);
                }
            }
        }

        return v;
    }

    /**
     * Replaces all stored profiles with the "profile:" values of the result
     * 
     * @param ctx
     *            the context that ran the operation
     * @param vals
     *            list of namespace value
     * @throws RSBException
     *             occurs when this operation fails.
     */
    public void loadProfiles(RequestContext ctx, NamespaceAttributes vals) throws RSBException
    {
        // get all profile values
        Vector v = vals.findAllValues("profile:*");

        // clear existing profiles
        profiles.clear();

        // iterate and get all profile
        for ( int i = 0 ; i < v.size() ; i++ ) {
            String name = (String)v.elementAt(i);
            String value = vals.getValue(name);
            // Strips the "profile:" prefix: "profile:theme" is stored as "theme".
            String short_name = name.substring("profile:".length());
            profiles.put(short_name, value);
        }

    }
}
