/*
 * Lists three kinds of database object and looks them up by exact constant name.
 */
package BriroLor;

enum ObjectType
{
	ST_STORED_PROCEDURE, ST_TABLE, ST_VIEW;

	public static final ObjectType[] getAllTypes()
	{
		return values().clone();
	}

	public static ObjectType fromName(String name)
	{
		return Enum.valueOf(ObjectType.class, name);
	}
}
