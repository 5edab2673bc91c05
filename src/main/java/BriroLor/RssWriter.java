/*
 * Writes an RSS 2.0 feed incrementally: text collects in a StringBuffer and is flushed as bytes
 * after each item, error and finish. The bytes go to output or else to the request context's
 * stream. The first of writeItem, writeError or finish emits the XML declaration, the rss element
 * with its namespace declarations and the channel header; headerWritten keeps this to once. Items
 * follow, and finish closes channel and rss. channelInfo is taken from ctx.getMeta() when not
 * already set. setOperation picks the operation whose info is written into the channel header.
 */
package BriroLor;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvomex.RSBException;

public class RssWriter implements FeedWriter {
	
	public static final int ERROR_CODE = 501;
	public static final String GENERATOR_NAME = "FeedHub - http://www.feedhub.example";
	public static final String CONTENT_TYPE = "application/xml";
	/**
	 * Set by writeHeader itself, so the opening elements are written at most once per writer.
	 */
	private boolean headerWritten = false;
	public NamespaceAttributes channelInfo = null;
	public OutputStream output = null;
	private StringBuffer buffer = new StringBuffer();
	private OperationInfo currentOp = null;
	private ExecutionScope attributes = new ExecutionScope();
	/**
	 * Maps a prefix to its declaration. Prefixes already here are not declared again, and the map
	 * is handed to XmlWriter and formatAttributes when writing prefixed names.
	 */
	private Hashtable namespaces = new Hashtable();
	
	
	private void writeListInfo(NamespaceAttributes scriptData) {
		if (scriptData == null)
			return;

		buffer.append("<ls:treatAs>list</ls:treatAs>\n");
		buffer.append("<ls:listinfo>\n");
		// Each entry is read as a prefixed name. Those whose prefix resolves to a namespace URI
		// become an ls:sort element with the local part as label and element name; for example,
		// dc:creator gives label creator. Unprefixed names are skipped.
		Vector v = scriptData.findAllValues("*");
		
		for (int i = 0; i < v.size(); i++) {
			String name = (String)v.elementAt(i);
			int index = name.indexOf(":");
			if (index != -1) {
				String namespacePrefix = name.substring(0, index);
				String ns = scriptData.getNamespaceUri(namespacePrefix);
				if (ns != null) {
					String elementName = name.substring(index + 1);
					buffer.append("<ls:sort ns=\"" + ns + "\" label=\"" + elementName + "\" CXMLElement=\"" + elementName + "\"/>\n");
				}

			}
		}
		buffer.append("</ls:listinfo>\n");	
	}
	
	private void writeHeader(RequestContext ctx, NamespaceAttributes itemAttributes) {
		headerWritten = true;
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buffer.append("<rss version=\"2.0\" ");
		buffer.append("xmlns:rsb=\"http://www.feedhub.example/ns?RsbOps/v2/\" ");
		buffer.append("xmlns:ls=\"http://www.microsoft.com/schemas/rss/core/2005\" ");
		buffer.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");
		// All four prefixes are written on the rss element above. Recording them stops channel
		// namespaces with the same prefix from being declared a second time.
		namespaces.put("rsb", "xmlns:rsb=\"http://www.feedhub.example/ns?RsbOps/v2/\"");
		buffer.append("xmlns:x=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\" ");
		namespaces.put("x", "xmlns:x=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\"");
		namespaces.put("ls", "xmlns:ls=\"http://www.microsoft.com/schemas/rss/core/2005");
		namespaces.put("dc", "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
		
		if (ctx != null && channelInfo == null) {
			channelInfo = ctx.getMeta();
		}

		if (channelInfo != null) {
			channelInfo.trySetValue("rss:generator", XmlUtil.escape(GENERATOR_NAME));

			//generate the namespace attributes
			Hashtable nsAttrs = channelInfo.getNamespaces();
			Enumeration e = nsAttrs.keys();
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				String value = (String)nsAttrs.get(key);
				// attributes.declaration is read right after setNamespace for the same key and
				// appended only for a prefix not yet declared.
				attributes.setNamespace(key, value);
				if (namespaces.get(key) == null) {
					namespaces.put(key, attributes.declaration);
					buffer.append(" " + attributes.declaration);
				}
			}
			buffer.append(XmlUtil.formatAttributes(channelInfo, namespaces, false));
		}
		
		if (itemAttributes != null)
			buffer.append(XmlUtil.formatAttributes(itemAttributes, namespaces, false));
		buffer.append(">");
		
		buffer.append("<channel>\n");
		
		if (channelInfo != null) {
			// rss:treatas controls the list info. When absent, list info is always written; "list"
			// writes it, and any other value skips it. When present, the value is replaced with
			// null before the remaining channel values are written. writeListInfo writes nothing
			// when itemAttributes is null, as in finish and writeError.
			if (channelInfo.findValues("rss:treatas", false) != null) {
				if (channelInfo.getFirstValue("rss:treatas", false).equals("list")) {
					writeListInfo(itemAttributes);
				}
				channelInfo.replaceValue("rss:treatas", (String)null);
			} else {
				writeListInfo(itemAttributes);
			}
		} else {
			writeListInfo(itemAttributes);
		}
		
		// The operation info chosen by setOperation goes after the list info and before the other
		// channel values.
		if (currentOp != null) {
			String resExpr = currentOp.getInfo();
			buffer.append(resExpr);
		}
		
		if (channelInfo != null) {
			//write out all of the other values
			XmlWriter w = new XmlWriter(namespaces, true, channelInfo);
			w.formatted = false;
			buffer.append(w.toXml());
		} else {
			// Without channel metadata, only a generator element describes the channel.
			buffer.append("<generator>" + XmlUtil.escape(GENERATOR_NAME)
					+ "</generator>");
		}
	}
	
	//write one item, emitting the header first if needed
	public void writeItem(RequestContext ctx, NamespaceAttributes attributes) throws RSBException {		
		if (!headerWritten) {
			writeHeader(ctx, attributes);
			headerWritten = true;
		}

		//now write all the attributes
		XmlWriter w = new XmlWriter(namespaces, false, attributes);		
		// Items are formatted unless the context's options turn formatting off. The channel values
		// in the header are always written unformatted.
		if (ctx != null && !ctx.options.formatOutput)
			w.formatted = false;
		buffer.append(w.toXml());
		// Each item is flushed immediately, so the buffer only holds text written since the last
		// flush.
		flushBuffer(ctx);
	}

	public void finish(RequestContext ctx) throws RSBException {
		// An empty feed still gets a complete header. No list info is written because no item
		// attributes are passed.
		if (!headerWritten) {
			writeHeader(ctx, null);
			headerWritten = true;
		}
		buffer.append("</channel>\n");
		buffer.append("</rss>\n");
		flushBuffer(ctx);
	}
	
	private void flushBuffer(RequestContext ctx) throws RSBException {
		try {
			Object inputstream = null;
			OutputStream outputstream = output;
			byte[] bytestream = StringBytes.toBytes(buffer.toString());

			//if no output stream was set, fall back to the context's output stream
			if (outputstream == null && ctx != null && ctx.getOutputStream() != null)
				outputstream = ctx.getOutputStream();

			if (outputstream != null) {
				outputstream.write(bytestream);
				outputstream.flush();
			}
			
			// The buffer is replaced only after a successful write. On failure its text is kept,
			// and the exception is rethrown as an RSBException.
			buffer = new StringBuffer();
		} catch (Exception e) {
			throw new RSBException("rsb:rss_repsonse", "Unable to write RSS to the response."
					+ "The write failed because of the following error."
					+ CryptoException2.describe(e));
		}
	}
	
	public void writeError(RequestContext ctx, RSBException e) throws RSBException {
		// Concatenating with an empty string turns a null message into the text "null" instead of
		// failing.
		String emessage = "" + e.getMessage();

		//write out an error code
		if (!headerWritten) {
			boolean setSessionError = false;

			// optionally report the error to the current data source's connection
			DataSourceConfig dsc = ContextHolder.current();
			if(dsc != null && setSessionError){
				try{
					dsc.getLogger().setStatus(ERROR_CODE, emessage);
				} catch(Exception ex) {
					//ignored; the error is still written to the feed
				}
			}

			// If the error comes before any item, the channel title and description carry the
			// error text. Once items have been written, only the ecode and emessage elements are
			// appended.
			if (ctx != null && channelInfo == null) {
				channelInfo = ctx.getMeta();
			}
			if (channelInfo != null) {
				channelInfo.setValue("rss:title", "Error: " + emessage);
				channelInfo.setValue("rss:description",
						"Error Code: " + e.getCode() + " -- " + "Error Description: " + emessage);
			}
			writeHeader(ctx, null);
			headerWritten = true;
		}
		buffer.append("<rsb:ecode>" + XmlUtil.escape(e.getCode())
				+ "</rsb:ecode>");
		buffer.append("<rsb:emessage>" + XmlUtil.escape(emessage)
				+ "</rsb:emessage>");
		flushBuffer(ctx);
	}
	
	public void setOperation(RequestContext ctx) throws RSBException {
		// Unlike the other methods, this one reads ctx without a null check, so ctx must be
		// non-null.
		if (channelInfo == null) {
			channelInfo = ctx.getMeta();
		}
			
		// The top response section's operation info is used; the _opname channel value is
		// consulted only when no sections exist.
		if (ctx.getResponse().sections.size() > 0) {
			ScriptSection s = (ScriptSection)ctx.getResponse().sections.peek();
			if (s != null) {
				currentOp = s.getInfo();
			}
		} else {
			String opName = channelInfo.getFirstValue("_opname", false);
			if (opName != null) {
				currentOp = (OperationInfo)ctx.script.operations.get(opName);
			}
		}
	}
}
