/*
 * Pairs a name with a SortOrder in public fields, with no checks.
 */
package BriroLor;

class NamedValue4 {
	public String name;
	public SortOrder type;

	public NamedValue4(String name, SortOrder type) {
		this.name = name;
		this.type = type;
	}
}
