package BriroLor;

/**
 * One header line: its name and its value, continuation lines included.
 */
class HeaderField {
	private String name;
	private String value;

	HeaderField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** Header names compare without regard to case. */
	public boolean hasName(String name) {
		return this.name.equalsIgnoreCase(name);
	}

	/** Adds a continuation line, kept as parse() keeps folded lines. */
	public void appendValue(String more) {
		value = value + "\r\n " + more;
	}
}
