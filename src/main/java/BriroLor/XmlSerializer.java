/*
 * Turns an XmlNode tree into XML text by walking it depth-first and driving a streaming handler.
 * Each node produces a start tag, its attributes, its children, its text and an end tag, in that
 * order. The writer handler keeps a stack of open elements, so it can end a pending start tag with
 * '>' when content follows or close it as '/>' when none did. A namespace is declared with an
 * xmlns attribute only where no enclosing element already uses the same URI with the same prefix.
 */
package BriroLor;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Stack;
import java.util.Vector;

public class XmlSerializer {
	
	/**
	 * finish runs even when serialization fails, closing any elements left open and flushing the
	 * writer before the text is returned.
	 */
	public static String toXml(XmlNode node) throws IOException {
		StringWriter sw = new StringWriter();
		XmlSerializer.XmlHandler handler = createHandler(sw);
		try {
			serialize(node, handler);
		} finally {
			handler.finish();
		}
		return sw.toString();
	}

	private static XmlHandler createHandler(Writer writer) throws IOException {
		XmlSerializer.XmlHandler handler = null;		
		handler = new XmlWriterHandler(writer);
		return handler;
	}

	private static void serialize(XmlNode node, XmlHandler handler) throws IOException {
		
		handler.startElement(node.getPrefix(), node.getName(), node.getNamespaceUri());
		
		// Attributes must be sent before children and text, because the handler writes them
		// straight into the still-open start tag.
		for(int i=0; i<node.attributes.size(); i++) {
			XmlAttribute nvp = (XmlAttribute)node.attributes.get(i);
			handler.attribute(nvp.name, nvp.value);
		}
		
		for(XmlNode child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			serialize(child, handler);
		}
		
		// Text is written after all children, so a node with both gets its children first.
		handler.text(node.getText());
		
		handler.endElement();
	}

	public abstract static class XmlHandler {
		abstract public void startElement(String prefix, String elementName, String namespaceUri) throws IOException;
		abstract public void endElement() throws IOException;
		abstract public void attribute(String name, String value) throws IOException;
		abstract public void text(String escapedContent) throws IOException;
		abstract public void finish() throws IOException;
	}
	
	static class XmlWriterHandler extends XmlHandler{
		private Writer writer;
		/**
		 * Holds elements whose start tag has been written but whose end tag has not; the top is
		 * the element currently being filled.
		 */
		private Stack elements= new Stack();
		private int depth= 0;
		
		private XmlWriterHandler(Writer writer) throws IOException{
			this.writer=writer;
		}
		
		/**
		 * Emits end tags for every element still on the stack, innermost first.
		 */
		public void finish() throws IOException{
			if(writer != null){
				while(elements.size() > 0){
					endElement();
				}
				
				writer.flush();
			}
		}
	
		public void startElement(String prefix, String elementName, String elementNamespace) throws IOException
		{
			boolean definingNamespace= false;
			// Reusing a namespace found on an open element avoids declaring it again; e.g. after
			// <a:r xmlns:a="u">, a child with prefix a and URI u prints as <a:c>, while a child
			// with prefix b and URI u gets its own xmlns:b.
			Namespace ns= findNamespace(elementNamespace);
	
			if(ns == null || !ns.prefix.equals(prefix))
			{
				ns= new Namespace(prefix, elementNamespace);
				definingNamespace= true;
			}
	
			Element el= new Element(elementName, ns);
			if(definingNamespace)
			{
				el.namespaces.add(ns);
			}
			openElement(el, definingNamespace);
		}
		
		public void endElement() throws IOException
		{
			// An element that is still open received no text or children, so it is closed inside
			// its start tag as '/>'.
			Element el= (Element)elements.pop();
			if(el.open)
			{
				writer.write("/>");
			}
			else
			{
				writer.write("</");
				writer.write(el.qualifiedName());
				writer.write('>');
			}
		}
	
		/**
		 * Valid only while the current start tag is open, before any text or child, since the
		 * attribute goes straight to the writer.
		 */
		public void attribute(String name, String value) throws IOException
		{
			writer.write(' ');
			writer.write(name);
			writer.write("=\"");
			escape(value);
			writer.write('"');
		}
	
		public void text(String escapedContent) throws IOException
		{
			// Even an empty string closes the start tag, so the element then ends with a separate
			// closing tag rather than '/>'. The content is escaped here, so "&amp;" passed in
			// comes out as "&amp;amp;".
			Element el= (Element)elements.peek();
			if(el.open)
			{
				closeStartTag(el);
			}
	
			escape(escapedContent);
		}
		
		private void openElement(Element el, boolean definingNamespace) throws IOException
		{
			Element currentEl= null;
			if(elements.size() > 0)
			{
				currentEl= (Element)elements.peek();
			}
	
			// A new child ends the parent's pending start tag first.
			if(currentEl != null && currentEl.open)
			{
				closeStartTag(currentEl);
			}
	
			writer.write('<');
			writer.write(el.qualifiedName());
		
			Namespace ns = el.namespace;
			if(ns != null && definingNamespace)
			{
				// An empty or null prefix declares the default namespace with a plain xmlns
				// attribute.
				attribute((ns.prefix == null || ns.prefix.length() == 0) ? "xmlns" : "xmlns:" + ns.prefix, ns.uri);
			}
			elements.push(el);
		}
	
		private void closeStartTag(Element el) throws IOException
		{
			el.open= false;
			writer.write('>');
		}
	
		/**
		 * CR and LF pass through unchanged; other control characters become numeric references, so
		 * a tab (9) becomes "&#9;".
		 */
		private void escape(String s) throws IOException
		{
			// Quotes and apostrophes are escaped as well, so the same routine serves attribute
			// values and text.
			for(int i= 0; i < s.length(); i++)
			{
				char ch= s.charAt(i);
	
				if(ch == '\"')
				{
					writer.write("&quot;");
				}
				else if(ch == '<')
				{
					writer.write("&lt;");
				}
				else if(ch == '>')
				{
					writer.write("&gt;");
				}
				else if(ch  == '&')
				{
					writer.write("&amp;");
				}
				else if(ch == '\'')
				{
					writer.write("&apos;");
				}
				else if(Character.isISOControl(ch))
				{
					if(ch == '\r' || ch == '\n')
					{
						writer.write(ch);
					}
					else
					{
						writer.write("&#" + ((int)ch) + ";");
					}
				}
				else
				{
					writer.write(ch);
				}
			}
		}
	
		private Namespace findNamespace(String uri)
		{
			// Searches from the innermost element outward, so the nearest use of a URI wins; a
			// null URI matches only an element whose URI is also null.
			for(int i= elements.size() - 1; i >= 0; i--)
			{
				Element el= (Element)elements.elementAt(i);
				if(uri == null ? el.namespace.uri == null : uri.equals(el.namespace.uri))
				{
					return el.namespace;
				}
			}
	
			// With no match, a null or empty URI maps to the default namespace with an empty
			// prefix, so an unprefixed element outside any namespace declares nothing.
			if(uri == null || uri.length() == 0)
			{
				return new Namespace("", "");
			}
	
			return null;
		}
	
		private class Element
		{
			public String name;
			public Namespace namespace;
			public Vector namespaces= new Vector();
	
			public boolean open= true;
	
			public Element(String name, Namespace namespace)
			{
				this.name= name;
				this.namespace= namespace;
			}
	
			public String qualifiedName()
			{
				// Adds the prefix only when it is non-empty, so prefix a with name r gives a:r.
				if(namespace != null && namespace.prefix != null && namespace.prefix.length() > 0)
				{
					return namespace.prefix + ":" + this.name;
				}
				else
				{
					return this.name;
				}
			}
		}
	
		private class Namespace
		{
			public String prefix;
			public String uri;
	
			public Namespace(String prefix, String uri)
			{
				this.prefix= prefix;
				this.uri= uri;
			}
		}	
	}
}
