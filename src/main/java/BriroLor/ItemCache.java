package BriroLor;

import java.util.Hashtable;
import java.util.List;

import belvomex.RSBItem;

/**
 * Schema items already read for one connection and thread, by table name: those of the script
 * schema and those of the ADO.NET-style column schema.
 */
class ItemCache {
	/**
	 * Hashtable takes no null keys or values, so each entry needs a table name and a list.
	 */
	public Hashtable<String, List<RSBItem>> sysItems = new Hashtable<String, List<RSBItem>>();
	public Hashtable<String, List<RSBItem>> adoItems = new Hashtable<String, List<RSBItem>>();
}
