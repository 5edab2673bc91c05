/*
 * Holds one key string, one value string and a ListAction type, all public.
 */
package BriroLor;

class NamedValue {
	public String key;
	public String value;
	public ListAction type;
}
