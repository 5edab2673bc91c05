package BriroLor;

/**
 * Represents a qualified name composed of a name, a qualifier and a version, written as "name@qualifier/version".
 */
class QualifiedName {

    /**
     * Holds "name@qualifier" without the version; equals compares only this field, so two names
     * differing only in version are equal.
     */
    String namespaced;

    /**
     * Holds the full form, "name@qualifier/version", or just the namespaced form when the version
     * is empty.
     */
    String versioned;

    String name, namespace, version;

    /**
     * Constructs a new QualifiedName object the specified qualified name
     * 
     * @param qualifiedName
     *            The fully qualified name, with version, name, and qualifier
     */
    QualifiedName(String qualifiedName)
    {
        this(qualifiedName, "", "");
    }

    /**
     * Constructs a new QualifiedName object the specified qualified name
     * 
     * @param qualifiedName
     *            The fully qualified name, with version, name, and qualifier
     * @param defaultNamespace
     *            The default qualifier (if no qualifier was defined)
     */
    QualifiedName(String qualifiedName, String defaultNamespace)
    {
        this(qualifiedName, defaultNamespace, "");
    }

    /**
     * Constructs a new QualifiedName object the specified qualified name
     * 
     * @param qualifiedName
     *            The fully qualified name, with version, name, and qualifier
     * @param defaultNamespace
     *            The default qualifier (if no qualifier was defined)
     * @param defaultVersion
     *            The default version (if no version was defined)
     */
    QualifiedName(String qualifiedName, String defaultNamespace, String defaultVersion)
    {
        namespaced = "";
        versioned = "";
        name = "";
        namespace = "";
        version = "";
        // Fields are set to empty first so they are never null, even if parse throws (for example
        // on a null string).
        parse(qualifiedName, defaultNamespace, defaultVersion);
    }

    /**
     * Clears the info in the qualified name
     */
    public void clear()
    {
        name = namespace = version = namespaced = versioned = "";
    }

    /**
     * Parses a fully qualified name. I.e. "name@qualifier/version"
     */
    public void parse(String s, String defaultNamespace, String defaultVersion)
    {
        clear();
        // Only the first slash splits off the version, so "a@b/1/2" gets version "1/2".
        int slash = s.indexOf("/");
        if (slash >= 0) {
            version = s.substring(slash + 1);
            name = s.substring(0, slash);
        }
        else {
            version = defaultVersion;
            name = s;
        }
        // The '@' is searched only in the part before the slash, so an '@' inside the version
        // stays part of the version.
        int atsign = name.indexOf("@");
        if (atsign >= 0) {
            namespace = name.substring(atsign + 1);
            name = name.substring(0, atsign);
        }
        else {
            namespace = defaultNamespace;
        }
        // An empty part is left out together with its separator: "@ns" gives "ns", not "@ns".
        if (name.length() == 0) {
            namespaced = namespace;
        }
        else if (namespace.length() == 0) {
            namespaced = name;
        }
        else {
            namespaced = name + "@" + namespace;
        }
        if (version.length() == 0) {
            versioned = namespaced;
        }
        else {
            versioned = namespaced + "/" + version;
        }
    }

    /**
     * Overriden equals function. Comparison is done case-insensitively on the name with its qualifier. A string is
     * compared directly against that name.
     * 
     * @param other
     *            The object to compare against
     * @return true if objects are same, false otherwise.
     */
    public boolean equals(Object other)
    {
        if (other instanceof QualifiedName) {
            return namespaced.equalsIgnoreCase(((QualifiedName)other).namespaced);
        }
        if (other instanceof String) {
            return namespaced.equalsIgnoreCase((String)other);
        }
        return false;
    }

    public int hashCode()
    {
        // Folds case per character on the namespaced value, matching the case-insensitive equals.
        int h = 0;
        for (int i = 0; i < namespaced.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(namespaced.charAt(i)));
        }
        return h;
    }
}
