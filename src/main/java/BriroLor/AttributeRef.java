package BriroLor;

/**
 * A column named in a statement: a plain column, a constant or (as ItemTemplate) a function call,
 * with its alias and, for SET and VALUES, the value given to it.
 */
class AttributeRef {
	public String name;
	public String alias = "";
	public String table;
	public Assignment value;
	public ColumnKind kind = ColumnKind.Column;

	public AttributeRef(String name) {
		this.name = name;
	}

	/**
	 * A shallow copy: the Assignment in value is shared with the original, so changing it changes
	 * both.
	 */
	public AttributeRef copy() {
		AttributeRef copy = new AttributeRef(name);
		copy.alias = alias;
		copy.table = table;
		copy.value = value;
		copy.kind = kind;
		return copy;
	}
}
