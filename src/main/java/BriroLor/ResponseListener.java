package BriroLor;

/**
 * Receives what a CachingXmlResponse reports: the HTTP client's events and the loads and
 * flushes of its content cache.
 */
public interface ResponseListener {
	void reportInfo(int statusCode, String description);

	void reportItem(String connectionEvent, int statusCode, String description);

	void reportWarning(int statusCode, String description);

	void reportEvent(String httpVersion, int statusCode, String description);

	void reportHeader(String field, String value);

	/**
	 * One record, with its expires, domain, path and secure values passed as separate arguments.
	 */
	void reportRecord(String name, String value, String expires, String domain, String path, boolean secure);

	void reportFlags(String certificate, boolean[] accept);

	void reportError(int code, String message);

	void reportOpen(String name);

	/**
	 * Raw bytes, passed as received.
	 */
	void reportData(byte[] data);

	void reportClose(String name);

	void reportSeal(String key);
}
