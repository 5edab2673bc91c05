package BriroLor;

/**
 * Describes a mailbox (folder) with its path, delimiter, attributes and flags.
 */
public class MailboxInfo extends CloneableBase {

	private String name;
	private String delimiter;
	private String attributes;
	private String parentPath;
	private String fullPath;
	private String flags;
	private int depth;
	private String value;

	/**
	 * The arguments are stored exactly as given, null included; value is left unset.
	 */
	public MailboxInfo(String aParentPath, int aDepth, String aDelimiter, String aAttributes, String aName, String aFlags,
			String aFullPath) {
		name = aName;
		delimiter = aDelimiter;
		attributes = aAttributes;
		parentPath = aParentPath;
		fullPath = aFullPath;
		flags = aFlags;
		depth = aDepth;
	}

	/**
	 * Every text field starts as an empty string so the getters return "" rather than null, but
	 * value stays null until it is set.
	 */
	public MailboxInfo() {
		name = "";
		delimiter = "";
		attributes = "";
		parentPath = "";
		fullPath = "";
		flags = "";
		depth = 0;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the delimiter
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * @return the attributes
	 */
	public String getAttributes() {
		return attributes;
	}

	/**
	 * @return the parent path
	 */
	public String getParentPath() {
		return parentPath;
	}

	/**
	 * @return the full path
	 */
	public String getFullPath() {
		return fullPath;
	}

	/**
	 * @return the flags
	 */
	public String getFlags() {
		return flags;
	}

	/**
	 * @return the depth
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value; "NIL" is stored as an empty string.
	 */
	public void setValue(String set_value) {
		// A null argument throws here. The comparison is case-sensitive, so "nil" is stored
		// unchanged.
		if (set_value.equals("NIL"))
			set_value = "";

		value = set_value;
	}


	public Object clone() throws CloneNotSupportedException {

		// The copy is shallow, which is fine because all the fields are strings or an int.
		return super.clone();
	}

}
