package BriroLor;

/**
 * A joined table: the join kind (LEFT, INNER, ... or "" for a bare JOIN), the table, and its ON
 * condition.
 */
class NamedValue3 {
	public String name;
	public String value;
	public SqlFragment handler;

	/**
	 * Leaves all three fields null for the caller to fill.
	 */
	public NamedValue3() {
	}

	public NamedValue3(String name, String value, SqlFragment handler) {
		this.name = name;
		this.value = value;
		this.handler = handler;
	}
}
