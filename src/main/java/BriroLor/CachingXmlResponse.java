/*
 * Response object built on XmlDocument that keeps its XML or JSON body in a ContentCache. setBody,
 * loadFile and processResponse all hand their text to writeContent, which empties the cache, loads
 * the new text and, when a required type is set, rejects content that does not match it. Event
 * callbacks go to a ResponseListener, but only when the listener object passed to the constructor
 * implements that interface. reset returns the object to its defaults and must run after the cache
 * exists, because it loads an empty body into it.
 */
package BriroLor;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public class
CachingXmlResponse extends XmlDocument implements CachedResponse {
	/**
	 * The listener is kept only if it implements ResponseListener, so every callback below is a
	 * no-op otherwise. The cache shares the inherited lock and is created before reset, since
	 * reset calls setBody and then cache.clear.
	 */
	public CachingXmlResponse (Object listener, Object options) {
		super (listener, options);
		if (listener instanceof ResponseListener)
			responseListener = (ResponseListener)listener;
		cache = new ContentCache (this, lock);
		try {
			reset ();
		}
		catch (ComponentException e) {
			/* Do nothing, as we know default parameters
			   should not cause exceptions. */
		}
	}

	/**
	 * The cache field stays null until the constructor assigns it, so the null check covers any
	 * call that comes earlier. Cached content is flushed before the superclass changes the caching
	 * mode.
	 */
	public void setCaching (boolean enabled) {
		if (cache != null)
			cache.flush ();
		super.setCaching (enabled);
	}

	public boolean isJsonContent () { return jsonContent; }
	public void setJsonContent (boolean enabled) { jsonContent = enabled; }

	/**
	 * Handles three settings by name and passes every other name to the superclass. A query
	 * returns "true" or "false", and a set returns an empty string. ReturnRawString is stored
	 * inverted as the cache's parsing flag, so setting it to true turns parsing off.
	 */
	protected String parseElement (ArchiveOption prop) throws ComponentException {
		String cc;

		if (prop.matches ("CacheContent")) {
			if (prop.isQuery ()) {
				cc = (String.valueOf ((Boolean.valueOf (cache.isCacheContent ()))));
			} else {
				cache.setCacheContent (prop.getBoolean ());
				cc = ("");
			}
		} else if (prop.matches ("RequireJSONContentType")) {
			if (prop.isQuery ()) {
				cc = (String.valueOf ((Boolean.valueOf (isJsonContent ()))));
			} else {
				setJsonContent (prop.getBoolean ());
				cc = ("");
			}
		} else if (prop.matches ("ReturnRawString")) {
			if (prop.isQuery ()) {
				cc = (String.valueOf ((Boolean.valueOf (!cache.isParsing ()))));
			} else {
				cache.setParsing (!prop.getBoolean ());
				cc = ("");
			}
		} else {
			cc = super.parseElement (prop);
		}
		return cc;
	}

	/* Resets the Response object to its initial state */
	public void reset () throws ComponentException {
		// requiredType is emptied before setBody, because writeContent reads it and would
		// otherwise check the empty body against the old type.
		setContentLength (-1L);
		requiredType = "";
		setBody ("");
		super.performAction (ACTION_RESET);
		setAcceptType ("text/xml");
		cache.clear ();
	}

	/**
	 * Validates and sets the new XML or JSON content in cache.
	 */
	public void setBody (String content) throws ComponentException
		{
		writeContent (content);
		}

	/**
	 * The argument is a file path. The file is read in 16384-byte chunks until read returns 0 or
	 * less, and any IOException becomes error 305 naming the path. The stream is closed in
	 * finally, with close failures ignored, before the bytes reach writeContent as a string.
	 */
	public void loadFile (String content) throws ComponentException
		{
		ByteUtils2 bsb = new ByteUtils2 ();
		FileInputStream f = null;
		try {
			/* Try to open a file for read operations,
				and read file data into a byte buffer */
			f = new FileInputStream (content);
			int n, size = 16384;
			byte[] buf = new byte[size];
			while ((n = f.read (buf, 0, buf.length)) > 0) {
				bsb.append (buf, 0, n);
			}
		} catch (IOException e) {
			throw new ComponentException (305, "Can't read file " +
				"\"" + content + "\".");
		} finally {
			if (f != null) {
				try {
					f.close ();
				} catch (IOException e) {
				  /* Do nothing */
				}
			}
		}
		writeContent  ((bsb.getString ()));
	}

	/**
	 * The content-type check runs before writeContent, so a response whose type lacks the
	 * substring "json" throws 10232 and leaves the earlier cached content in place. The test is
	 * case-sensitive.
	 */
	public void processResponse (String method) throws ComponentException {
		setMethod (method);
		performAction (ACTION_GET);
		if (isJsonContent ()) {
			int type = getResponseContentType ().indexOf ("json");
			if (type < 0) {
				throw new ComponentException (10232,
					"Server returned unexpected content type " +
					"\"" + getResponseContentType ()+"\".");
			}
		}
		writeContent  (codec.decode (getResponseBody ()));
	}

	/**
	 * The new content is loaded before validation, so on a mismatch it stays in the cache, with
	 * its name set to the required type. The thrown exception carries the cache state text. An
	 * empty requiredType skips the check entirely.
	 */
	private void writeContent (String content)
		{
		cache.clear ();
		cache.load (content);
		if (requiredType.length () > 0) {
			/* Check validity if there is a type requirement. */
			if (cache.mismatches (requiredType)) {
				cache.setName (requiredType);
				throw new ComponentException (0, cache.getState ());
			}
		}
	}

	public boolean isCached () { return cache.isCached (); }
	public void setCacheEnabled (boolean on) { cache.setEnabled (on); }
	public Vector getHeaders () { return cache.getHeaders (); }
	public String getCacheKey () { return cache.getKey (); }
	public String getEncoding () { return cache.getEncoding (); }
	public String getContentType () { return cache.getContentType (); }
	public void setCacheName (String name) throws ComponentException
		{ cache.setName (name); }
	public String getCacheTimestamp () { return cache.getTimestamp (); }
	public String getCacheState () { return cache.getState (); }
	public String getRequiredType () { return requiredType; }
	public void setRequiredType (String type) { requiredType = type; }

	public void onConnectionStatus (int transportKind, String message) {
		if (responseListener != null)
			responseListener.reportInfo (transportKind, message);
	}

	public void onStatus (String label, int operation,
		String source, String message)
	{
		if (responseListener != null)
			responseListener.reportEvent (label, operation, source);
	}

	public void onTrail (int number, String text) {
		if (responseListener != null)
			responseListener.reportWarning (number, text);
	}

	public void onError (int transportKind, String logLine) {
		if (responseListener != null)
			responseListener.reportError (transportKind, logLine);
	}

	/**
	 * Callbacks from here on forward their arguments only when a ResponseListener was supplied.
	 */
	public void onHeader (String name, String value) {
		// Headers and records are reported only when there is no parent request.
		if (responseListener != null && parentRequest == null)
			responseListener.reportHeader (name, value);
	}

	public void onVerify (String name, boolean[] query) {
		if (responseListener != null)
			responseListener.reportFlags (name, query);
	}

	public void onSetCookie (String attr, String feedback, String header,
		String contents, String name, boolean body)
	{
		if (responseListener != null && parentRequest == null)
			responseListener.reportRecord (attr, feedback, header, contents, name, body);
	}

	public void onNotice (String method, int resultCode, String requestUri) {
		if (responseListener != null)
			responseListener.reportItem (method, resultCode, requestUri);
	}

	public void forwardWrite (byte[] dataToken) {
		if (responseListener != null)
			responseListener.reportData (dataToken);
	}

	public void forwardOpen (String read) {
		if (responseListener != null)
			responseListener.reportOpen (read);
	}

	public void forwardClose (String fname) {
		if (responseListener != null)
			responseListener.reportClose (fname);
	}

	public void forwardSeal (String seqId) {
		if (responseListener != null)
			responseListener.reportSeal (seqId);
	}

	private ContentCache cache;
	private ResponseListener responseListener;
	private String requiredType;
	private boolean jsonContent = false;
}
