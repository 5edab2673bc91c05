package BriroLor;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The content of a response, an XML or JSON document: its type ("xml", "json" or "text"), its
 * encoding, the response headers it came with, a key (SHA-1 of the text) and the time it was
 * loaded, and the text itself while CacheContent is on. Unless parsing is off, a load parses the
 * text and keeps the error, if any, as the state. The owner hears of every load and flush.
 */
class ContentCache {
	private final CachedResponse owner;
	private final Object lock;
	private boolean enabled = true;
	private boolean cacheContent = true;
	private boolean parsing = true;
	private boolean cached = false;
	private String name = "";
	private String content = "";
	private String contentType = "";
	private String encoding = "";
	private String key = "";
	private String timestamp = "";
	private String error = "";
	private Vector headers = new Vector();

	ContentCache(CachedResponse owner, Object lock) {
		this.owner = owner;
		// With no lock given, the cache locks on itself.
		this.lock = lock != null ? lock : this;
	}

	public void load(String text) {
		synchronized (lock) {
			text = text != null ? text : "";
			String trimmed = text.trim();
			// Type comes from the first character after trimming. Example: "  [1,2]" gives "json",
			// "<a/>" gives "xml", "abc" gives "text", and blank text gives "".
			contentType = trimmed.startsWith("<") ? "xml" : trimmed.startsWith("{") || trimmed.startsWith("[") ? "json" : trimmed.length() > 0 ? "text" : "";
			// Only an XML declaration at the start names an encoding; anything else gets "utf-8".
			java.util.regex.Matcher declared = java.util.regex.Pattern.compile("^<\\?xml[^>]*encoding=[\"']([^\"']+)").matcher(trimmed);
			encoding = declared.find() ? declared.group(1) : "utf-8";
			headers = owner instanceof XmlDocument ? (Vector)((XmlDocument)owner).responseHeaders.clone() : new Vector();
			key = sha1(text);
			timestamp = java.time.Instant.now().toString();
			error = "";
			// A parse failure is kept as the error and does not stop caching or storing the
			// content.
			if (parsing && contentType.length() > 0) {
				try {
					if (contentType.equals("xml")) {
						new XmlParser(null, lock).parse(trimmed);
					} else if (contentType.equals("json")) {
						new JsonReader(null, lock).parse(trimmed);
					}
				} catch (RuntimeException e) {
					error = e.getMessage();
				} catch (Exception e) {
					error = e.getMessage();
				}
			}
			content = cacheContent ? text : "";
			// Empty text is never cached, and a disabled cache never is.
			cached = enabled && text.length() > 0;
		}
		// The owner is told after the lock is released, and with the text even when CacheContent
		// is off.
		owner.forwardOpen(name);
		owner.forwardWrite(text.getBytes(StandardCharsets.UTF_8));
		owner.forwardClose(name);
	}

	/** True when the content is not of the required type ("xml", "json", or a type naming one), or did not parse. */
	public boolean mismatches(String requiredType) {
		// Matching is by substring. Example: "application/json" accepts json content; "text/xml"
		// refuses text content, although it contains "text".
		String required = requiredType.toLowerCase();
		return error.length() > 0 || contentType.length() == 0 || required.indexOf(contentType) < 0 || contentType.equals("text") && (required.indexOf("xml") >= 0 || required.indexOf("json") >= 0);
	}

	/** Why the content fails, given the type named by setName; "" when it does not. */
	public String getState() {
		if (error.length() > 0) {
			return "Invalid " + contentType + " content: " + error;
		}
		// mismatches runs only with a type named, since an empty name would accept nothing.
		if (name.length() > 0 && mismatches(name)) {
			return "Content is not " + name + (contentType.length() > 0 ? " but " + contentType : "") + ".";
		}
		return "";
	}

	/** Hands the cached entry over to the owner as final. */
	public void flush() {
		// Nothing is handed over unless the last load was cached and enabled.
		if (cached) {
			owner.forwardSeal(key);
		}
	}

	public void clear() {
		synchronized (lock) {
			content = "";
			contentType = "";
			encoding = "";
			key = "";
			timestamp = "";
			error = "";
			headers = new Vector();
			cached = false;
		}
	}

	private static String sha1(String text) {
		return StringUtil.toText(StringUtil.encodeBytes(8, StringUtil.encodeBytes(7, text.getBytes(StandardCharsets.UTF_8))));
	}

	public void setName(String name) {
		this.name = StringUtil.safeString(name);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Disabling drops the cached flag; enabling again does not restore it until the next load.
		cached = cached && enabled;
	}

	public boolean isCached() {
		return cached;
	}

	public boolean isCacheContent() {
		return cacheContent;
	}

	public void setCacheContent(boolean cacheContent) {
		this.cacheContent = cacheContent;
		// Turning CacheContent off discards the held text at once.
		if (!cacheContent) {
			content = "";
		}
	}

	public boolean isParsing() {
		return parsing;
	}

	public void setParsing(boolean parsing) {
		this.parsing = parsing;
	}

	public String getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public String getEncoding() {
		return encoding;
	}

	public Vector getHeaders() {
		return headers;
	}

	public String getKey() {
		return key;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
