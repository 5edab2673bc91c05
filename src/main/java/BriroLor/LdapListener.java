package BriroLor;

/**
 * What an LDAP connection's owner hears: the result of each request, the entries and referrals
 * a search returns, each page of a paged search (terminated[0] set true stops paging), extended
 * responses and errors.
 */
public interface LdapListener {
	void onError(int code, String message);

	void onBind(String destination, int resultCode, String message);

	void onAdd(int resultCode, String dn);

	void onResult(int resultCode, String message);

	/**
	 * messageId ties each response to the request that caused it.
	 */
	void onResponse(int messageId, String matchedDn, int resultCode, String message);

	void onSearchEntry(int messageId, String dn);

	void onSearchReference(int messageId, String reference);

	void onSearchComplete(int messageId, String matchedDn, int resultCode, String message);

	/**
	 * terminated is a one-element array so the listener can answer back; left false, paging goes
	 * on.
	 */
	void onSearchPage(int messageId, String matchedDn, int resultCode, String message, boolean[] terminated);

	void onExtended(int messageId, String matchedDn, int resultCode, String message, String responseName, byte[] responseValue);
}
