package BriroLor;

/**
 * Receives what a WebDavResource reports: the HTTP client's events and, from multistatus
 * responses, each resource found (onEntry) and each response's XML (onPair).
 */
public interface DavListener {
	void onStart(int direction);

	void onData(int direction, long bytesTransferred, int percentDone, byte[] text);

	void onEnd(int direction);

	void onHeader(int statusCode, String description);

	void onMessage(int statusCode, String description);

	void onStatus(String httpVersion, int statusCode, String description);

	void onProgress(String connectionEvent, int statusCode, String description);

	void onValue(String field, String value);

	void onFlags(String certificate, boolean[] accept);

	void onResource(String name, String value, String expires, String domain, String path, boolean secure);

	void onError(int code, String message);

	void onPair(String resourceUri, String responseXml);

	/**
	 * Every property value, even the content length, comes as text.
	 */
	void onEntry(String resourceUri, String displayName, String contentLanguage, String contentLength, String contentType, String lastModified);
}
