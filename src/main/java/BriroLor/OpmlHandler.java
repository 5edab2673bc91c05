package BriroLor;

/**
 * Receives what OpmlParser reads: each header entry of the head element and each outline.
 */
public interface OpmlHandler {
	void onHeader(String key, String value);

	void onOutline(int level, String text, String type, String title, String url, String xmlUrl, String htmlUrl, String created, String description, String other);
}
