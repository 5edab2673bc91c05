package BriroLor;

import java.util.Vector;

/*
  Parses OPML documents.
  Typically callers of this class subclass OpmlParser and override the
  notification functions.
 */

public class OpmlParser extends SocketBase {
	private XmlParser xmlWriter = null;  // Underlying XML parser.
	private OpmlHandler callback = null;  // Parse callback.

	/**
	 * The callback is used only if it implements OpmlHandler; otherwise the notify methods do
	 * nothing unless a subclass overrides them.
	 */
	public OpmlParser(Object callback, Object debugListener) {
		super(debugListener);

		if (callback instanceof OpmlHandler) {
			this.callback = (OpmlHandler)callback;
		}
		xmlWriter = new XmlParser(null, debugListener);
	}

	//===========================================================================
	//
	// Public API
	//
	//===========================================================================
	/*
	  Enable/disable debug mode.
	 */
	public void setDebug(boolean enable) {
		if (xmlWriter != null) {
			xmlWriter.reset();
		}
		super.setDebug(enable);
	}

	/*
	  Parse the OPML in data.
	 */
	public void parseString(String data) throws CryptoException {
		reset();
		xmlWriter.config("PreserveWhitespace=false");  // Strip white space.
		xmlWriter.parse(data);
		parseDocument();
	}

	/*
	  Read the value of the specified path.
	 */
	public String readValue(String path) throws CryptoException {
		return xmlWriter.getValue(path);
	}


	//===========================================================================
	//
	// Parsing
	//
	//===========================================================================
	/*
	  Begin processing.
	 */
	public void begin() throws CryptoException {
		reset();
	}

	/*
	  Reset everything for a new parse operation.
	 */
	private void reset() throws CryptoException {
		xmlWriter.reset();
		xmlWriter.config("PreserveWhitespace=false");   // Strip white space.
		xmlWriter.setBuildDom(true);
	}

	/*
	  Parse the specified XML.
	 */
	private void parseDocument() throws CryptoException {
		// Navigation is relative: every setXPath into a child must be matched by setXPath("..") so
		// the parser stays at the right node.
		xmlWriter.setXPath("/");

		// The root element must be <opml>

		if (!isElement("opml")) {
			throw new CryptoException(800, "Missing OPML root element.");
		}

		// Parse the headers

		if (xmlWriter.hasXPath("head")) {
			xmlWriter.setXPath("head");           // Go into the header
			Vector v = xmlWriter.getChildren();    // Header entries

			for (int i = 0; i < v.size(); i++) {
				XmlNode vmd = (XmlNode)v.get(i);
				notifyHeader(vmd.getName(), vmd.getText());
			}

			xmlWriter.setXPath("..");             // Pop out of the header
		}

		// Parse the outlines

		if (xmlWriter.hasXPath("body")) {
			xmlWriter.setXPath("body");

			// XPath child indices here start at 1, so the loop runs from 1 up to the child count
			// inclusive.
			for (int i = 1; i <= xmlWriter.getChildren().size(); i++) {
				xmlWriter.setXPath("[" + i + "]");

				if (isElement("outline")) {
					parseOutline(0);
				}

				xmlWriter.setXPath("..");
			}

			xmlWriter.setXPath("..");
		}
	}

	/*
	  Parse an outline.  This routine is called for each outline we encounter in
	  the document.  Each time we come into this routine, we assume that we've
	  been moved WITHIN the outline node.  Thus we're ready to read the attributes
	  and start processing the children.
	 */
	private void parseOutline(int level) throws CryptoException {
		//******
		//Pull all of the outline attributes out...
		//******
		String text = "";
		StringBuffer other = new StringBuffer();
		String type = "";
		String title = "";
		String url = "";
		String xmlUrl = "";
		String htmlUrl = "";
		String created = "";
		String description = "";

		for (int i = 0; i < xmlWriter.attributes.size(); i++) {
			XmlAttribute attr = (XmlAttribute)xmlWriter.attributes.elementAt(i);
			if (attr.getName().equals("text")) {
				text = attr.getValue();
			} else if (attr.getName().equals("type")) {
				type = attr.getValue();
			} else if (attr.getName().equals("title")) {
				title = attr.getValue();
			} else if (attr.getName().equals("url")) {
				url = attr.getValue();
			} else if (attr.getName().equals("xmlUrl")) {
				xmlUrl = attr.getValue();
			} else if (attr.getName().equals("htmlUrl")) {
				htmlUrl = attr.getValue();
			} else if (attr.getName().equals("created")) {
				created = attr.getValue();
			} else if (attr.getName().equals("description")) {
				description = attr.getValue();
			} else {
				if (other.length() > 0) other.append(",");
				other.append(attr.getName());
			}
		}

		// Report this outline
		notifyOutline(level, text, type, title, url, xmlUrl, htmlUrl, created, description, other.toString());

		// Visit the child outlines

		for (int i = 1; i <= xmlWriter.getChildren().size(); i++) {
			xmlWriter.setXPath("[" + i + "]");

			if (isElement("outline")) {
				// Nesting depth grows by one for each level of outline nesting, starting from 0
				// for top-level outlines under body.
				parseOutline(level + 1);
			}

			xmlWriter.setXPath("..");
		}
	}

	/*
	  Return true if the current node is of the specified type.
	 */
	private boolean isElement(String element) throws CryptoException {
		return xmlWriter.getNodeName().equals(element);
	}

	//===========================================================================
	//
	// Callbacks
	//
	//===========================================================================
	/*
	  Called for each header we come across.
	 */
	protected void notifyHeader(String key, String value) {
		if (callback != null) {
			callback.onHeader(key, value);
		}
	}

	/*
	  Called for each outline we come across.
	 */
	protected void notifyOutline(int level, String text, String type, String title, String url, String xmlUrl, String htmlUrl, String created, String description, String other) {
		if (callback != null) {
			callback.onOutline(level, text, type, title, url, xmlUrl, htmlUrl, created, description, other);
		}
	}
}
