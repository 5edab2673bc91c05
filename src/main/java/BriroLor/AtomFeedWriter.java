/*
 * Builds an Atom feed as text in a buffer and sends it in pieces. The first call to writeItem,
 * finish or writeError emits the XML declaration and the opening feed element with its namespace
 * declarations and feed metadata. Each of those calls then flushes the buffer to a stream.
 * namespaceMap records every prefix already declared, and it is handed to each XmlWriter so that
 * entries and the header share one view of the prefixes in scope. setOperation must run before the
 * header is written for its operation info to appear, and finish closes the feed element.
 */
package BriroLor;

import java.io.OutputStream;
import java.util.Hashtable;

import belvomex.RSBException;

public class AtomFeedWriter implements FeedWriter {
	public static final String CONTENT_TYPE = "application/atom+xml";
	public static final int STATUS_NOT_IMPLEMENTED = 501;

	public static final String GENERATOR_NAME = "FeedHub - http://www.feedhub.example";

	/**
	 * Holds text not yet sent; flush swaps in an empty buffer after writing, so each flush sends
	 * only what was appended since the last one.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Keeps the header to a single write; each public write method checks it before appending
	 * anything else.
	 */
	private boolean headerWritten = false;
	/**
	 * Feed-level metadata, taken from context.getMeta() by whichever of writeHeader, writeError or
	 * setOperation first finds it null, and never replaced after that.
	 */
	private NamespaceAttributes feed = null;
	/**
	 * When set, flush writes here instead of to the context's output stream.
	 */
	public OutputStream outputStream = null;
	public boolean autoFlush = true;
	private ExecutionScope namespaceRegistry = new ExecutionScope();
	/**
	 * Maps each declared prefix to its full xmlns declaration text; a null lookup means the prefix
	 * still has to be declared on the feed element.
	 */
	private Hashtable namespaceMap = new Hashtable();
	private OperationInfo operation = null;



	private void writeHeader(RequestContext context, NamespaceAttributes feedInfo) {
		headerWritten = true;
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buffer.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" ");
		buffer.append("xmlns:rsb=\"http://www.feedhub.example/ns?RsbOps/v2/\" ");
		buffer.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");
		// The fixed prefixes are recorded so that the loops below and writeNamespaces do not
		// declare them a second time.
		namespaceMap.put("rsb", "xmlns:rsb=\"http://www.feedhub.example/ns?RsbOps/v2/\"");
		buffer.append(
				"xmlns:x=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\" ");
		namespaceMap.put("x",
				"xmlns:x=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\"");
		namespaceMap.put("dc", "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");

		if (context != null) {
			if (feed == null) {
				feed = context.getMeta();
			}
		}

		if (feed != null) {
			// The generator value is escaped here because it becomes element text when XmlWriter
			// serializes the feed below.
			feed.trySetValue("rss:generator", XmlUtil.escape(GENERATOR_NAME));
			Hashtable atts = feed.getNamespaces();

			java.util.Enumeration en = atts.keys();
			while (en.hasMoreElements()) {
				String name = (String) en.nextElement();
				String value = (String) atts.get(name);

				// setNamespace builds the declaration text that is then read back from the
				// declaration field, so both calls must stay paired.
				namespaceRegistry.setNamespace(name, value);
				if (namespaceMap.get(name) == null) {
					namespaceMap.put(name, namespaceRegistry.declaration);
					buffer.append(" " + namespaceRegistry.declaration);
				}
			}

			writeNamespaces(feed);
		}

		if (feedInfo != null) {
			writeNamespaces(feedInfo);
		}

		// Closes the start tag, so every namespace declaration, including those added by
		// writeNamespaces, must be appended before this point.
		buffer.append(">");
		if(operation != null){
			buffer.append(operation.getInfo());	
		}

		if (feed != null) {
			XmlWriter writer = new XmlWriter(namespaceMap, true, feed);
			writer.formatted = false;
			writer.standalone = false;
			buffer.append(writer.toXml());
		} else {
			buffer.append("<generator uri=\"http://www.feedhub.example\" version=\"v2\">"
					+ XmlUtil.escape(GENERATOR_NAME) + "</generator>");
		}
	}

	// declares a namespace for every attribute prefix not yet declared on the feed
	private void writeNamespaces(NamespaceAttributes feedInfo) {
		java.util.Vector v = feedInfo.findValuesMatching(null, false);
		for (int i = 0; i < v.size(); i++) {
			String item = (String) v.elementAt(i);
			int n, m;
			n = 0;
			// A value such as "media:thumb" gives the prefix "media", while a value with no colon
			// only makes sure the x prefix is declared.
			if ((n = item.indexOf(":")) != -1) {
				String name = item.substring(0, n);
				if (name.equals("rss")) {
					continue;
				}
				m = 0;
				if (namespaceMap.get(name) == null) {
					String value = feedInfo.getNamespaceUri(name);
					if (value != null) {
						namespaceRegistry.setNamespace(name, value);
						namespaceMap.put(name, namespaceRegistry.declaration);
						buffer.append(" " + namespaceRegistry.declaration);
					} else {
						namespaceMap.put(name, "xmlns:" + name + "=\""
								+ "http://www.feedhub.example/ns?RsbOps/v2/anonymous/" + "\"");
						buffer.append(" xmlns:" + name + "=\""
								+ "http://www.feedhub.example/ns?RsbOps/v2/anonymous/" + "\"");
					}
				}
			} else {
				if (namespaceMap.get("x") == null) {
					namespaceMap.put("x", "xmlns:x=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\"");
					buffer.append(" xmlns:x=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\"");
				}
			}
		}
	}


	/**
	 * The first item is passed to writeHeader so that the prefixes it uses are declared on the
	 * feed element before the entry is written with the shared namespaceMap.
	 */
	public void writeItem(RequestContext context, NamespaceAttributes entry)
			throws RSBException {
		if (!headerWritten) {
			writeHeader(context,entry);
			headerWritten = true;
		}

		XmlWriter writer = new XmlWriter(namespaceMap, false, entry);
		writer.elementName = "entry";
		writer.formatted = false;
		buffer.append(writer.toXml());
		flush(context);
	}

	/**
	 * A feed with no items still gets a full header before the closing tag.
	 */
	public void finish(RequestContext context) throws RSBException {
		if (!headerWritten) {
			writeHeader(context, null);
			headerWritten = true;
		}

		buffer.append("</feed>\n");
		flush(context);
	}

	/**
	 * The outputStream field takes precedence, and context is only dereferenced when that field is
	 * null. Any failure, including an encoding error, is wrapped in an RSBException.
	 */
	private void flush(RequestContext context) throws RSBException {
		try {
			byte[] data = null;
			OutputStream outStream = this.outputStream;
			data = StringBytes.toBytes(buffer.toString());
			if (outStream == null) {
				if (context.getOutputStream() != null) {
					outStream = context.getOutputStream();
				}
			}
			if (outStream != null) {
				outStream.write(data);
				outStream.flush();
			}
			buffer = new StringBuffer();
		} catch (Exception ie) {
			throw new RSBException(
					"rsb:atom_repsonse",
					"Unable to write an ATOM feed to the response stream.The write failed because of the following error."
							+ CryptoException2.describe(ie));
		}
	}

	public void writeError(RequestContext context, RSBException ex) throws RSBException {
		// Appending "" turns a null message into the text "null" rather than throwing later.
		String message = ex.getMessage() + "";

		if (!headerWritten) {
			boolean sendErrorCode = false;
			DataSourceConfig dc = ContextHolder.current();
			if (dc != null) {
				if (sendErrorCode) {
					try {
						dc.getLogger().setStatus(STATUS_NOT_IMPLEMENTED, message);
					} catch (Exception ee) {
					}
				}
			}

			if (context != null) {
				if (feed == null) {
					feed = context.getMeta();
				}
			}

			// Error text replaces the title and description only when the header has not yet been
			// written, because these values are serialized into the header.
			if (feed != null) {
				feed.replaceValue("rss:title", "Error code: " + ex.getMessage());
				feed.replaceValue("rss:description", "Error : " + ex.getMessage());
			}

			writeHeader(context, null);
			headerWritten = true;
		}

		// The rsb prefix used here is always declared by writeHeader, which runs before this line
		// on every path.
		buffer.append("<rsb:ecode>" + XmlUtil.escape(ex.getCode()) + "</rsb:ecode>");
		buffer.append("<rsb:emessage>" + XmlUtil.escape(message)
				+ "</rsb:emessage>");
		flush(context);
	}

	/**
	 * Takes the operation from the top of the response's section stack when one exists, and
	 * otherwise looks up the feed's _opname value in the script's operations. context must be
	 * non-null.
	 */
	public void setOperation(RequestContext context) throws RSBException{
		if (feed == null) {
			feed = context.getMeta();
		}
		if (context.getResponse().sections.size() > 0) {
			ScriptSection currentSection = (ScriptSection) context.getResponse().sections.peek();
			if(currentSection != null){
				this.operation =  currentSection.getInfo();
			}
		} else {
			String action = feed.getFirstValue("_opname", false);
			if (action != null) {
				operation = (OperationInfo) context.script.operations.get(action);
			}
		}
	}

}
