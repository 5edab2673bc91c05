package BriroLor;

/**
 * A request to read or to set one connection option by name.
 */
class OptionSpec {
	private final String name;
	private final String value;
	private final boolean read;

	/**
	 * A read request carries no value.
	 */
	public OptionSpec(String name) {
		this.name = name;
		this.value = null;
		this.read = true;
	}

	public OptionSpec(String name, String value) {
		this.name = name;
		this.value = value;
		this.read = false;
	}

	/**
	 * Case is ignored. A spec without a name matches nothing, and a null argument matches nothing.
	 */
	public boolean hasOption(String optionName) {
		return name != null && name.equalsIgnoreCase(optionName);
	}

	public boolean isRead() {
		return read;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
