package BriroLor;

/**
 * A result column of a fixed layout: its name, display size and java.sql.Types code.
 */
public class Column {
	public String name;
	public int size;
	/**
	 * A java.sql.Types code; size is the display size.
	 */
	public int type;

	public Column(String name, int size, int type) {
		this.name = name;
		this.size = size;
		this.type = type;
	}
}
