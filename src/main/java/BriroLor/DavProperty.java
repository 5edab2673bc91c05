package BriroLor;

/**
 * One WebDAV property: its namespace and name, the attributes and value read for it, the status
 * the server gave it, and the operation a PROPPATCH does with it (0 none, 1 set, 2 remove).
 */
public class DavProperty {
	private String namespace;
	private String name;
	private int operation;
	/**
	 * All attributes are kept together in one string.
	 */
	private String attributes;
	private String value;
	private String status;

	public DavProperty() {
		// Text fields start empty rather than null, and operation 0 means a PROPPATCH does nothing
		// with the property.
		this("", "", 0, "", "", "");
	}

	public DavProperty(String namespace, String name, int operation, String attributes, String value, String status) {
		this.namespace = namespace;
		this.name = name;
		this.operation = operation;
		this.attributes = attributes;
		this.value = value;
		this.status = status;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOperation() {
		return operation;
	}

	/**
	 * Not checked; values other than 0, 1 and 2 are stored as given.
	 */
	public void setOperation(int operation) {
		this.operation = operation;
	}

	public String getAttributes() {
		return attributes;
	}

	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
