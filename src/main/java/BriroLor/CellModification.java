package BriroLor;

/**
 * One row of an LDAP entry's attributes, as read from a search result or sent in an add or
 * modify request: the attribute name (empty for a further value of the attribute before it), one
 * value, and the modify operation (0 add, 1 delete, 2 replace; RFC 4511).
 */
public class CellModification {
	/**
	 * Never null: the setters turn null into empty values. Empty text marks a further value of the
	 * previous attribute.
	 */
	private String text = "";
	private byte[] bytes = Constants.EMPTY_BYTES;
	private int modOp = 0;

	public CellModification() {
	}

	public CellModification(String text) {
		this(text, "");
	}

	public CellModification(String text, String value) {
		this(text, value, 0);
	}

	public CellModification(String text, String value, int modOp) {
		// The string is encoded to bytes, and only the bytes are kept.
		this(text, StringUtil.encode(value), modOp);
	}

	public CellModification(String text, byte[] value, int modOp) {
		setText(text);
		setBytes(value);
		setModOp(modOp);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text != null ? text : "";
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes != null ? bytes : Constants.EMPTY_BYTES;
	}

	public int getModOp() {
		return modOp;
	}

	/**
	 * Values outside 0 to 2 are rejected and leave the current operation unchanged.
	 */
	public void setModOp(int modOp) throws CryptoException {
		if (modOp < 0 || modOp > 2)
			throw new CryptoException(202, "Invalid modify operation: " + modOp + ".");
		this.modOp = modOp;
	}
}
