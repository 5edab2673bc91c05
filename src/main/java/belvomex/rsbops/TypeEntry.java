/*
 * Holds the data for one loaded class: its full class name, a module name derived from it, an
 * encoded short name that depends on the type code, the library name and the type code.
 */
package belvomex.rsbops;

/**
 * Class which represent information about a operation/atribute/item
 *
 */
class TypeEntry {
    public static final int TYPE_OPERATION = 1;
    public static final int TYPE_ATTRIBUTE = 2;
    public static final int TYPE_ITEM = 3;
    public static final int TYPE_FEED = 4;

	private String fullName;
	private String shortName;
	private String module;
	private String library;
	private int type;
	
	public TypeEntry(Class clazz, String library, int type) {
		this.fullName = clazz.getName();
		this.module = ConnectorEntry.getModuleName(fullName);
		this.shortName = Core.encodeName(fullName, type);
		this.type = type;
		this.library = library;
	}
	
	public String getFullName() {
		return fullName;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public String getLibrary() {
		return library;	
	}
	
	public int getType() {
		return type;
	}

	public String getTypeAsString() {
		String t;
		// Any code other than 2, 3 or 4, including TYPE_OPERATION, reads as Operation.
		switch(type) {
		case TypeEntry.TYPE_ATTRIBUTE:
			t = "Attribute";
			break;
		case TypeEntry.TYPE_ITEM:
			t = "Item";
			break;
		case TypeEntry.TYPE_FEED:
			t = "Feed";
			break;
		default:
			t = "Operation";
		}
		
		return t;
	}
	
	public String getModule() {
		return module;	
	}
	
	@Override
	public String toString() {
		// Printing an entry shows its encoded short name, not its full class name.
		return getShortName();
	}
}
