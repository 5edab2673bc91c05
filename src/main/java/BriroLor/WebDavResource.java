/*
 * A WebDAV client built on the inherited XmlDocument HTTP machinery. Each operation calls
 * resetRequest and builds a header block from the user's header text plus Depth, Timeout, If,
 * Lock-Token or Destination lines. It then sets the method and URL, runs the transfer, and clears
 * the method or post data in a finally block. PROPFIND and PROPPATCH bodies are XML built from the
 * namespaces and properties vectors using the prefix from davPrefix. While sendRequest runs,
 * response bytes reach a DavMultiStatusParser through onTransfer. Other callbacks go to a
 * DavListener when the source object implements one, and onEntry fills results. The lock token and
 * lock details read back by lock feed later calls.
 */
package BriroLor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class WebDavResource extends XmlDocument
{
	/**
	 * Extra header text from the user, normalized by StringUtil.toHeaderText; newRequestHeaders
	 * starts every request's header block with it.
	 */
	private String headers = "";
	private String cookie = "";
	/**
	 * Holds the lock token. lock fills it from the response, and later calls send it as If:
	 * (<token>) on LOCK, COPY and MOVE and as Lock-Token on UNLOCK.
	 */
	private String ifHeader = "";
	private String lockScope = "";
	private String lockType = "write";
	private String lockOwner = "";
	/**
	 * Stored in header form: empty for no Timeout header, "Infinite", or "Second-N".
	 */
	private String timeout = "";
	/**
	 * Set to true only while findAllPropertyNames runs its PROPFIND.
	 */
	public boolean collectingResults = false;
	/**
	 * Coded value: 1 sends Depth: 0, 2 sends Depth: 1, 3 sends Depth: infinity, and any other
	 * value sends no Depth header.
	 */
	private int depth = 0;
	/**
	 * Equals 1 only while sendRequest's transfer runs; onTransfer feeds the parser only in that
	 * state.
	 */
	private int requestState = 0;
	private DavMultiStatusParser lockHandler = null;
	protected Vector namespaces = new Vector();
	private Vector properties = new Vector();
	private Vector results = new Vector();
	/**
	 * -1 means no limit on results. A positive value caps the number of stored entries, and 0
	 * stores none.
	 */
	private int maxResources = -1;
	private boolean overwrite = false;
	/**
	 * Despite its name, getResource passes this as the local file and postResource passes it as
	 * the upload file.
	 */
	protected String body = "";
	private String username = "";
	private String password = "";

	private DavListener listener = null;


	/**
	 * reset clears all state before the parser is created, so the parser is built last. New
	 * objects therefore start with lockType empty rather than the field's initial "write".
	 */
	public WebDavResource(Object source, Object context)
	{
		super(source, context);
		if (source instanceof DavListener) {
			listener = (DavListener) source;
		}
		try {
			reset();
		} catch (CryptoException e) {
		}
		setStartByte(0L);
		lockHandler = new DavMultiStatusParser(this, context);
	}

	public void setActive(boolean active)
	{
		// Any multistatus parse in progress is cancelled before the active state changes.
		if (lockHandler != null) {
			lockHandler.cancel();
		}
		super.setActive(active);
	}

	public void setHeaders(String v)
	{
		headers = StringUtil.toHeaderText(v);
	}

	/**
	 * Unlike setHeaders, this skips normalization and leaves the local headers field unchanged.
	 */
	protected void sendText(String e)
	{
		super.setHeaders(e);
	}

	public String getHeaders()
	{
		return headers;
	}

	public void setDepth(int v)
	{
		depth = v;
	}

	public int getDepth()
	{
		return depth;
	}

	private void appendDepthHeader(StringBuffer headers)
	{
		switch (depth)
		{
		case 1:
				headers.append("Depth: 0\r\n");
				break;
		case 2:
				headers.append("Depth: 1\r\n");
				break;
		case 3:
				headers.append("Depth: infinity\r\n");
				break;
		}
	}

	public String getUsername()
	{
			return username;
	}

	public void setUsername(String s)
	{
			username = StringUtil.safeString(s);
	}

	public String getPassword()
	{
			return password;
	}

	public void setPassword(String s)
	{
			password = StringUtil.safeString(s);
	}

	public String getBody()
	{
			return body;
	}

	public void setBody(String v)
	{
		// The body is written under the inherited lock object.
		synchronized (lock)
		{
			body = StringUtil.safeString(v);
		}
	}

	public void setOutputStream(OutputStream s)
	{
		super.setOutputStream(s);
		// Setting a non-null stream empties body, so later get or post calls pass an empty file
		// name.
		if (s != null) {
			body = "";
		}
	}

	public void setInputStream(InputStream s)
	{
		super.setInputStream(s);
		if (inputStream != null) {
			body = "";
		}
	}

	public void setIfHeader(String v)
	{
		ifHeader = v != null ? v : "";
	}

	public String getIfHeader()
	{
		return ifHeader;
	}

	public void setLockScope(String v)
	{
		lockScope = v != null ? v : "";
	}

	public String getLockScope()
	{
		return lockScope;
	}

	public void setLockType(String v)
	{
		lockType = v != null ? v : "";
	}

	public String getLockType()
	{
		return lockType;
	}

	public void setLockOwner(String v)
	{
		lockOwner = v != null ? v : "";
	}

	public String getLockOwner()
	{
		return lockOwner;
	}

	public void setTimeout(int v)
	{
		// For example, 600 becomes "Second-600", 0 removes the header and -1 becomes "Infinite".
		timeout = v == 0 ? "" : v == -1 ? "Infinite" : "Second-" + String.valueOf(v);
	}

	/**
	 * Reads the header form back, ignoring case: "Second-600" gives 600, "Infinite" gives -1 and
	 * anything else gives 0. After a lock this reflects the server's timeout text. A non-numeric
	 * suffix throws NumberFormatException.
	 */
	public int getTimeoutSeconds()
	{
		if (timeout.toLowerCase().startsWith("second-")) {
			return (int) Long.parseLong(timeout.substring("second-".length()));
		}
		if (timeout.toLowerCase().equals("infinite")) {
			return -1;
		}
		return 0;
	}

	public Vector getNamespaces()
	{
		return namespaces;
	}

	/**
	 * If no entry has the DAV: URI, a default xmlns="DAV:" declaration is added, so building a
	 * body can grow the namespaces vector.
	 */
	protected void ensureDavNamespace()
	{
		for (int n = 0; n < namespaces.size(); n++)
		{
			if ("DAV:".equals(((XmlNamespace) namespaces.get(n)).getNamespaceUri())) {
				return;
			}
		}
		namespaces.add(new XmlNamespace("DAV:", "xmlns"));
	}

	/**
	 * Each namespace's own text is added after a space, giving the attribute list for a root
	 * element's opening tag.
	 */
	protected String namespaceDeclarations()
	{
		StringBuffer str = new StringBuffer();
		ensureDavNamespace();
		try
		{
			for (int n = 0; n < namespaces.size(); n++)
			{
				str.append(" " + String.valueOf(((XmlNamespace) namespaces.elementAt(n)).toString()));
			}
		} catch (CryptoException e) {
		}
		return str.toString();
	}

	public DavProperty getProperty(int i) throws CryptoException
	{
		ensureProperty(i);
		return (DavProperty) properties.elementAt(i);
	}

	/**
	 * An index outside the vector throws code 202. A null slot is filled with a new empty
	 * DavProperty, so getProperty never returns null.
	 */
	void ensureProperty(int i) throws CryptoException
	{
		if ((i < 0) || (i >= properties.size()))
		{
			throw new CryptoException(202, "Invalid DAVPropertyIndex.");
		}
		if (properties.elementAt(i) == null)
		{
			properties.setElementAt(new DavProperty(), i);
		}
	}

	void clearProperties()
	{
		properties.clear();
	}

	public Vector getProperties()
	{
		return properties;
	}

	public int getPropertyCount()
	{
		return properties.size();
	}

	/**
	 * Shrinking truncates the vector; growing appends fresh DavProperty objects, so going from
	 * size 2 to 5 adds three.
	 */
	void setPropertyCount(int i)
	{
		if (i <= properties.size())
		{
			properties.setSize(i);
			return;
		}
		for (int n = properties.size(); n < i;)
		{
			properties.addElement(new DavProperty());
			n++;
		}
	}

	public Vector getResults()
	{
		return results;
	}

	/**
	 * Handles the MaxResources setting: setting it stores an int and returns "", a query returns
	 * the current value as text, and any other name goes to the superclass.
	 */
	protected String parseElement(ArchiveOption n) throws CryptoException
	{
		if (n.matches("MaxResources"))
		{
			if (!n.isQuery())
			{
				maxResources = n.getInt();
				return "";
			}
			return String.valueOf(maxResources);
		}
		return super.parseElement(n);
	}

	/**
	 * Returns the first index whose name matches ignoring case, or -1.
	 */
	public int indexOfProperty(String n) throws CryptoException
	{
		for (int p = 0; p < properties.size(); p++)
		{
			if (n.equalsIgnoreCase(getProperty(p).getName())) {
				return p;
			}
		}
		return -1;
	}

	/**
	 * An unnamed slot is one whose name is the empty string.
	 */
	public int indexOfEmptySlot() throws CryptoException
	{
		for (int p = 0; p < properties.size(); p++)
		{
			if ("".equalsIgnoreCase(getProperty(p).getName())) {
				return p;
			}
		}
		return -1;
	}

	/**
	 * The search order is a name match first (ignoring case), then the first slot with both an
	 * empty name and an empty value, and only then a new DavProperty in the DAV: namespace. For
	 * example, with ["getetag", unnamed and empty], setProperty("author", "x") reuses index 1.
	 */
	public void setProperty(String n, String v) throws CryptoException
	{
		int p = indexOfProperty(n);
		if (p == -1)
		{
			// reuse an unnamed slot whose value is empty
			for (int i = 0; i < properties.size(); i++)
			{
				if (!"".equalsIgnoreCase(getProperty(i).getName())) {
					continue;
				}
				if (getProperty(i).getValue().equals(""))
				{
					p = i;
					break;
				}
			}
		}
		if (p == -1)
		{
			properties.addElement(new DavProperty("DAV:", n, 0, "",
					v, ""));
		} else
		{
			getProperty(p).setName(n);
			getProperty(p).setValue(v);
		}
	}

	public void addNamespace(String prefix, String href) throws CryptoException
	{
		namespaces.add(new XmlNamespace(href, prefix));
	}

	/**
	 * Unlike indexOfProperty, this compares names with case. A missing name throws code 472.
	 */
	public String getPropertyValue(String propertyName) throws CryptoException
	{
		for (int p = 0; p < properties.size(); p++)
		{
			if (getProperty(p).getName().equals(propertyName)) {
				return getProperty(p).getValue();
			}
		}
		throw new CryptoException(472, "No such property: " + String.valueOf(propertyName) + ".");
	}

	public void reset() throws CryptoException
	{
		resetState();
	}

	/**
	 * Clears the inherited state and every request and lock field, and empties both the properties
	 * and the namespaces vectors.
	 */
	protected void resetState()
	{
		super.clearState();
		timeout = "";
		lockOwner = "";
		lockType = "";
		lockScope = "";
		ifHeader = "";
		cookie = "";
		headers = "";
		body = "";
		depth = 0;
		overwrite = false;
		properties.clear();
		namespaces.clear();
	}

	public void lock(String path) throws CryptoException
	{
		// The header buffer is built before resetRequest, so clearing the inherited state does not
		// affect it.
		StringBuffer headers = newRequestHeaders();
		appendDepthHeader(headers);
		if (timeout.length() > 0) {
			headers.append("Timeout: ").append(timeout).append("\r\n");
		}
		if (ifHeader.length() > 0) {
			headers.append("If: (<").append(ifHeader).append(">)\r\n");
		}
		resetRequest();
		super.setUrl(path);
		setMethod("LOCK");
		super.setHeaders(headers.toString());
		// With no token, a lockinfo body asks for a new lock. With a token, only the If header is
		// sent, which WebDAV treats as a lock refresh.
		if (ifHeader.length() == 0) {
			setPostData(StringUtil.toBytes(buildLockInfoBody()));
		}
		try
		{
			super.performAction(2);
		} finally {
			setMethod("");
			setPostData(Constants.EMPTY_BYTES);
		}
		// Only a 200 status is accepted; any other status throws code 9999 before the response is
		// parsed.
		if (!statusCode(getStatusLine()).equals("200"))
		{
			throw new CryptoException(9999, "Unknown server response: " + String.valueOf(getStatusLine()) + ".");
		}
		XmlParser parser = new XmlParser(null, lock);
		// Each lock field below is replaced by the value found in the response, or emptied when
		// its path is missing.
		parser.parse(codec.decode(getResponseBody()), true);
		if (parser.hasXPath("/prop/lockdiscovery/activelock/locktype/[1]"))
		{
			parser.setXPath("/prop/lockdiscovery/activelock/locktype/[1]");
			lockType = parser.getNodeName();
		} else {
			lockType = "";
		}
		if (parser.hasXPath("/prop/lockdiscovery/activelock/lockscope/[1]"))
		{
			parser.setXPath("/prop/lockdiscovery/activelock/lockscope/[1]");
			lockScope = parser.getNodeName();
		} else {
			lockScope = "";
		}
		if (parser.hasXPath("/prop/lockdiscovery/activelock/owner/href"))
		{
			parser.setXPath("/prop/lockdiscovery/activelock/owner/href");
			lockOwner = parser.getNodeContent();
		} else {
			lockOwner = "";
		}
		if (parser.hasXPath("/prop/lockdiscovery/activelock/timeout"))
		{
			parser.setXPath("/prop/lockdiscovery/activelock/timeout");
			timeout = parser.getNodeContent();
		} else {
			timeout = "";
		}
		// The token goes into ifHeader for later unlock, copy or move calls. If it is missing,
		// code 476 is thrown after the other lock fields are already updated.
		if (parser.hasXPath("/prop/lockdiscovery/activelock/locktoken/href"))
		{
			parser.setXPath("/prop/lockdiscovery/activelock/locktoken/href");
			ifHeader = parser.getNodeContent();
			return;
		}
		throw new CryptoException(476, "Server did not return a locktokens value.");
	}

	/**
	 * Without a stored token, UNLOCK goes out with no Lock-Token header. The status is not
	 * checked, and ifHeader keeps its value.
	 */
	public void unlock(String path) throws CryptoException
	{
		StringBuffer headers = newRequestHeaders();
		if (ifHeader.length() > 0) {
			headers.append("Lock-Token: <").append(ifHeader).append(">\r\n");
		}
		resetRequest();
		super.setHeaders(headers.toString());
		super.setUrl(path);
		setMethod("UNLOCK");
		try
		{
			super.performAction(2);
		} finally {
			setMethod("");
		}
	}

	public void makeCollection(String path) throws CryptoException
	{
		resetRequest();
		super.setHeaders(newRequestHeaders().toString());
		super.setUrl(path);
		setMethod("MKCOL");
		try
		{
			super.performAction(2);
		} finally {
			setMethod("");
		}
		// Only a 207 multistatus reply is reported as error 471; other statuses return normally.
		if (statusCode(getStatusLine()).equals("207")) {
			throw new CryptoException(471, "Server error: " + String.valueOf(getStatusLine()));
		}
	}

	/**
	 * Transfer mode 1 is used with body as the local file, which is reset to empty even if the
	 * transfer throws.
	 */
	public void getResource(String path) throws CryptoException
	{
		try
		{
			resetRequest();
			super.setLocalFile(body);
			super.setHeaders(newRequestHeaders().toString());
			super.setUrl(path);
			super.performAction(1);
		} finally {
			super.setLocalFile("");
		}
	}

	/**
	 * The bytes in part are sent through submit, and the post data is emptied afterwards so a
	 * later request does not resend them.
	 */
	public void putResource(String path, byte[] part) throws CryptoException
	{
		resetRequest();
		setPostData(part);
		super.setHeaders(newRequestHeaders().toString());
		try
		{
			super.submit(path);
		} finally {
			setPostData(Constants.EMPTY_BYTES);
		}
	}

	/**
	 * body names the file to upload, and the upload file is cleared in the finally block.
	 */
	public void postResource(String path) throws CryptoException
	{
		try
		{
			resetRequest();
			setUploadFile(body);
			super.setHeaders(newRequestHeaders().toString());
			super.upload(path);
		} finally {
			setUploadFile("");
		}
	}

	public void copy(String from, String to) throws CryptoException
	{
		copyOrMove("COPY", from, to);
	}

	public void move(String from, String to) throws CryptoException
	{
		copyOrMove("MOVE", from, to);
	}

	public void delete(String path) throws CryptoException
	{
		resetRequest();
		super.setHeaders(newRequestHeaders().toString());
		super.setUrl(path);
		setMethod("DELETE");
		try
		{
			super.performAction(2);
		} finally {
			setMethod("");
		}
		if (statusCode(getStatusLine()).equals("207")) {
			throw new CryptoException(471, "Server error: " + String.valueOf(getStatusLine()));
		}
	}

	public void findPropertyNames(String path) throws CryptoException
	{
		String nsDav = davPrefix();
		// A propname request asks only for property names, so the properties vector plays no part
		// in this body.
		sendRequest(path, "PROPFIND", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<" + nsDav + "propfind" + namespaceDeclarations() + ">" + "<" + nsDav + "propname" + "/>" + "</" + nsDav + "propfind" + ">");
	}

	public void findProperties(String path) throws CryptoException
	{
		sendRequest(path, "PROPFIND", buildPropFindBody());
	}

	public void patchProperties(String path) throws CryptoException
	{
		sendRequest(path, "PROPPATCH", buildPropertyUpdateBody());
	}

	/**
	 * Sends an empty-body PROPFIND after clearing results, and flags collectingResults only for
	 * that call.
	 */
	public void findAllPropertyNames(String path) throws CryptoException
	{
		collectingResults = true;
		results.clear();
		sendRequest(path, "PROPFIND", "");
		collectingResults = false;
	}

	/**
	 * Works on a copy of the user's headers and adds Cache-Control: no-cache when a proxy host is
	 * configured.
	 */
	protected StringBuffer newRequestHeaders()
	{
		StringBuffer headers = new StringBuffer(this.headers);
		String cache = getProxyConfig().getHost();
		if (cache.length() > 0) {
			headers.append("Cache-Control: no-cache\r\n");
		}
		return headers;
	}

	private void copyOrMove(String method, String from, String to) throws CryptoException
	{
		StringBuffer headers = newRequestHeaders();
		// The destination is written exactly as given.
		headers.append("Destination: ").append(to).append("\r\n");
		appendDepthHeader(headers);
		// Overwrite: T is sent only when overwrite is true; resetState sets it to false.
		if (overwrite) {
			headers.append("Overwrite: ").append("T").append("\r\n");
		}
		if (ifHeader.length() > 0) {
			headers.append("If: (<").append(ifHeader).append(">)\r\n");
		}
		if (cookie.length() > 0) {
			setPostData(StringUtil.toBytes(cookie));
		}
		resetRequest();
		setMethod(method);
		super.setUrl(from);
		super.setHeaders(headers.toString());
		try
		{
			super.performAction(2);
		} finally {
			setMethod("");
		}
		// As with DELETE and MKCOL, only a 207 status raises error 471.
		if (statusCode(getStatusLine()).equals("207")) {
			throw new CryptoException(471, "Server error: " + String.valueOf(getStatusLine()));
		}
	}

	private String buildLockInfoBody()
	{
		StringBuffer body = new StringBuffer();
		String nsDav = davPrefix();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<" + nsDav + "lockinfo" + namespaceDeclarations() + ">");
		String val;
		if (lockScope.length() > 0)
		{
			val = lockScope;
			// Only the standard names exclusive, shared and write get the DAV prefix added; any
			// other value is written as given, so a caller can pass its own prefixed name. With no
			// prefixed DAV namespace the prefix is "" and elements fall under the default
			// xmlns="DAV:".
			if ((val.equals("exclusive")) || (val.equals("shared"))) {
				val = nsDav + val;
			}
			body.append("<" + nsDav + "lockscope" + ">").append("<" + val + "/>").append("</" + nsDav + "lockscope" + ">");
		}
		if (lockType.length() > 0)
		{
			val = lockType;
			if (val.equals("write")) {
				val = nsDav + val;
			}
			body.append("<" + nsDav + "locktype" + ">").append("<" + val + "/>").append("</" + nsDav + "locktype" + ">");
		}
		// The owner element is written even when lockOwner is empty.
		body.append("<" + nsDav + "owner" + ">").append("<" + nsDav + "href" + ">").append(lockOwner).append("</" + nsDav + "href" + ">").append("</" + nsDav + "owner" + ">");
		body.append("</" + nsDav + "lockinfo" + ">");
		return body.toString();
	}

	/**
	 * The last DAV: entry with a non-empty prefix other than "xmlns" decides the result. For
	 * example, a namespace ("D", "DAV:") gives "D:", and with none the result is "".
	 */
	protected String davPrefix()
	{
		String prefix = "";
		for (int n = 0; n < namespaces.size(); n++) {
			if ((((XmlNamespace) namespaces.get(n)).getNamespaceUri().equals("DAV:")) && (((XmlNamespace) namespaces.get(n)).getPrefix().length() > 0) && (!((XmlNamespace) namespaces.get(n)).getPrefix().equals("xmlns")))
			{
				prefix = String.valueOf(((XmlNamespace) namespaces.get(n)).getPrefix()) + ":";
			}
		}
		return prefix;
	}

	private String buildPropFindBody() throws CryptoException
	{
		StringBuffer body = new StringBuffer();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		String prefix = davPrefix();
		body.append("<" + prefix + "propfind" + namespaceDeclarations() + ">");
		// An empty properties vector asks for allprop. Otherwise each property becomes an empty
		// element named with its own namespace prefix, or the DAV prefix when it has no namespace.
		if (properties.size() == 0) {
			body.append("<" + prefix + "allprop" + "/>");
		} else {
			body.append("<" + prefix + "prop" + ">");
			for (int n = 0; n < properties.size(); n++)
			{
				DavProperty p = getProperty(n);
				body.append("<").append(p.getNamespace().length() > 0 ? namespacePrefix(p.getNamespace()) : prefix).append(String.valueOf(p.getName()) + "/>");
			}
			body.append("</" + prefix + "prop" + ">");
		}
		body.append("</" + prefix + "propfind" + ">");
		return body.toString();
	}

	/**
	 * Returns the first non-"xmlns" prefix registered for ns plus a colon, or "" when none is
	 * registered, so the element falls under the default namespace.
	 */
	private String namespacePrefix(String ns)
	{
		for (int n = 0; n < namespaces.size(); n++)
		{
			XmlNamespace pair = (XmlNamespace) namespaces.get(n);
			if ((pair.getNamespaceUri().equals(ns)) && (!pair.getPrefix().equals("xmlns"))) {
				return String.valueOf(pair.getPrefix()) + ":";
			}
		}
		return "";
	}

	private String buildPropertyUpdateBody() throws CryptoException
	{
		StringBuffer body = new StringBuffer();
		String nsDav = davPrefix();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		body.append("<" + nsDav + "propertyupdate" + namespaceDeclarations() + ">");
		boolean hasPropertyOps = false;
		for (int n = 0; n < properties.size(); n++)
		{
			// The operation indexes propertyUpdateVerbs: 1 means set, 2 means remove, and 0 is
			// skipped.
			int ua = getProperty(n).getOperation();
			if (ua != 0)
			{
				hasPropertyOps = true;
				DavProperty p = getProperty(n);
				body.append("<" + nsDav + propertyUpdateVerbs[ua] + ">").append("<" + nsDav + "prop" + ">").append("<");
				body.append(p.getNamespace().length() > 0 ? namespacePrefix(p.getNamespace()) : nsDav).append(p.getName());
				// For example, operation 1, name "author", value "x" and prefix "D:" give
				// <D:set><D:prop><D:author>x</D:author></D:prop></D:set>. An empty value gives a
				// self-closing element.
				if (p.getValue().length() > 0) {
					body.append((new StringBuffer(">")).append(p.getValue()).append("</").toString()).append(p.getNamespace().length() > 0 ? namespacePrefix(p.getNamespace()) : nsDav).append(String.valueOf(p.getName()) + ">");
				} else {
					body.append("/>");
				}
				body.append("</" + nsDav + "prop" + ">").append("</" + nsDav + propertyUpdateVerbs[ua] + ">");
			}
		}
		// If no property has a non-zero operation, code 477 is thrown before any request is sent.
		if (!hasPropertyOps) {
			throw new CryptoException(477, "PatchProperties cannot be performed when no property operations are specified.");
		}
		body.append("</" + nsDav + "propertyupdate" + ">");
		return body.toString();
	}

	/**
	 * Callers build body before calling this, so emptying properties and namespaces here does not
	 * change the request. Both then start empty while the response is handled.
	 */
	protected void sendRequest(String path, String method, String body) throws CryptoException
	{
		resetRequest();
		StringBuffer headers = newRequestHeaders();
		appendDepthHeader(headers);
		super.setHeaders(headers.toString());
		setContentType("text/xml; charset=\"utf-8\"");
		setMethod(method);
		super.setUrl(path);
		setPostData(StringUtil.toBytes(body));
		requestState = 1;
		properties.setSize(0);
		namespaces.clear();
		// The parser is reset before the transfer so it starts with no input from the previous
		// response.
		lockHandler.reset();
		try
		{
			super.performAction(2);
		} finally {
			setPostData(Constants.EMPTY_BYTES);
			setMethod("");
			requestState = 0;
		}
	}

	/**
	 * Indexed by a DavProperty's operation, with index 0 unused.
	 */
	private static final String[] propertyUpdateVerbs = { "", "set", "remove" };

	/**
	 * The proxy settings are cloned before clearState and put back afterwards, so they survive the
	 * reset; username and password are applied again. If cloning fails, the proxy is left as
	 * clearState leaves it.
	 */
	protected void resetRequest()
	{
		ProxyConfig ps = null;
		try
		{
			ps = (ProxyConfig) getProxyConfig().clone();
		} catch (Exception e) {
		}
		super.clearState();
		super.setUsername(username);
		super.setPassword(password);
		if (ps != null) {
			setProxyConfig(ps);
		}
	}

	public void onTransfer(int index, long id, byte[] bytes)
	{
		// All of this sits inside the listener check, so the parser receives data only when a
		// listener exists.
		if (listener != null)
		{
			listener.onData(index, id, transfers[index].percentOf(id), bytes);
			try
			{
				// Only index 1 bytes received during sendRequest with a 2xx status line go to the
				// parser, one chunk at a time.
				if ((index == 1) && (requestState == 1) && (statusCode(getStatusLine()).startsWith("2"))) {
					try
					{
						String str = StringUtil.fromBytes(bytes);
						lockHandler.input(str);
					} catch (CryptoException e) {
						// A parse error is reported through reportError and is not thrown from the
						// callback.
						reportError(e);
					}
				}
			} catch (CryptoException cryptoException) {
			}
		}
	}

	public void onStatus(String status, int bytes, String sizeStr, String sizeLong)
	{
		if (listener != null) {
			listener.onStatus(status, bytes, sizeStr);
		}
	}

	public void onConnectionStatus(int index, String header)
	{
		if (listener != null) {
			listener.onHeader(index, header);
		}
	}

	public void onTrail(int index, String text)
	{
		super.onTrail(index, text);
		if (listener != null) {
			listener.onMessage(index, text);
		}
	}

	public void onHeader(String name, String value)
	{
		// Forwarded only when there is no parentRequest.
		if ((listener != null) && (parentRequest == null)) {
			listener.onValue(name, value);
		}
	}

	public void onVerify(String name, boolean[] value)
	{
		if (listener != null) {
			listener.onFlags(name, value);
		}
	}

	public void onNotice(String msg, int progress1, String progress2)
	{
		if (listener != null) {
			listener.onProgress(msg, progress1, progress2);
		}
	}

	public void onTransferStart(int index)
	{
		if (listener != null) {
			listener.onStart(index);
		}
	}

	public void onTransferEnd(int index)
	{
		if (listener != null) {
			listener.onEnd(index);
		}
	}

	public void onError(int code, String message)
	{
		if (listener != null) {
			listener.onError(code, message);
		}
	}

	public void onSetCookie(String url, String quotaUsed, String quotaAvailable, String lastModified, String content_type, boolean isCollection)
	{
		if ((listener != null) && (parentRequest == null)) {
			listener.onResource(url, quotaUsed, quotaAvailable, lastModified, content_type, isCollection);
		}
	}

	public void onPair(String options, String index)
	{
		if (listener != null) {
			listener.onPair(options, index);
		}
	}

	public void onEntry(String path, String status, String address, String date, String user, String lastModified)
	{
		// For example, with maxResources 2 the first two entries are stored and later ones are
		// dropped from results. The listener still receives every entry.
		if ((maxResources == -1) || ((maxResources > 0) && (results.size() < maxResources)))
		{
			FieldSet p = new FieldSet(path, status, address, date, user, lastModified);
			results.addElement(p);
		}
		if (listener != null) {
			listener.onEntry(path, status, address, date, user, lastModified);
		}
	}
}
