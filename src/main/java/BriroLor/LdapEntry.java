package BriroLor;

/**
 * An entry named in a search response: the DN of a result or the URL of a referral.
 */
public class LdapEntry {
	private final String name;

	public LdapEntry(String name) {
		// Null becomes empty, so getName never returns null.
		this.name = name != null ? name : "";
	}

	public String getName() {
		return name;
	}
}
