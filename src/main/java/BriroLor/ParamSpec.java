package BriroLor;

/**
 * A value bound to a statement parameter: by name for "@name" and callable statements, or as
 * "@1", "@2", ... for the placeholders of a prepared statement, in order.
 */
public class ParamSpec {
	public String name;
	public Object value;
	public String typeName;

	public ParamSpec(String name, Object value) {
		this.name = name;
		this.value = value;
		// The type is fixed from the value given here; changing value later leaves typeName as it
		// was.
		this.typeName = typeOf(value);
	}

	private static String typeOf(Object value) {
		// Short and Byte count as int and Float as double; null and any unlisted type count as
		// string.
		if (value instanceof Integer || value instanceof Short || value instanceof Byte)
			return "int";
		if (value instanceof Long)
			return "long";
		if (value instanceof Double || value instanceof Float)
			return "double";
		if (value instanceof java.math.BigDecimal)
			return "decimal";
		if (value instanceof Boolean)
			return "bool";
		if (value instanceof java.util.Date)
			return "datetime";
		return "string";
	}

	// Names compare ignoring case and a leading '@', so "@Name" in the SQL finds a value set as "name".
	public static ParamSpec find(java.util.List<ParamSpec> params, String name) {
		if (params == null || name == null)
			return null;
		// Only one leading '@' is dropped, so "@@x" looks for "@x".
		String wanted = name.startsWith("@") ? name.substring(1) : name;
		for (ParamSpec param : params) {
			if (param == null || param.name == null)
				continue;
			String given = param.name.startsWith("@") ? param.name.substring(1) : param.name;
			if (given.equalsIgnoreCase(wanted))
				return param;
		}
		return null;
	}
}
