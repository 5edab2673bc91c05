/*
 * Holds the entries of a package's [Content_Types].xml. load hands the XML to a ParserWrapper that
 * calls back into this handler, where onStartElement turns each Default and Override element into
 * an entry. addEntry appends more, and toXml writes them all inside a Types root. reset empties
 * the list and closes the parser before reuse.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.List;

/**
 * The package's [Content_Types].xml: its Default and Override entries, in the order read.
 */
class ContentTypesWriter implements ContentHandler, SheetHandler {
	private ParserWrapper parser = new ParserWrapper(this);
	private List<ContentTypePart> entries = new ArrayList<ContentTypePart>();

	public ContentTypesWriter() {
		// Sets the parser's CacheContent setting to false before anything is loaded.
		parser.formatValue("CacheContent=false");
	}

	public void reset() {
		parser.finish();
		parser.setOpen(false);
		entries.clear();
	}

	public void load(String xml) {
		parser.addField(xml);
	}

	public void addEntry(ContentTypePart entry) {
		entries.add(entry);
	}

	public String toXml() {
		XmlBuilder builder = new XmlBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n");
		builder.startElement("Types");
		builder.addAttribute("xmlns", "http://schemas.openxmlformats.org/package/2006/content-types");
		// Entries are written in the order they were loaded or added.
		for (ContentTypePart entry : entries)
			builder.append(entry.toXml());
		builder.endElement();
		return builder.toString();
	}

	public void onStartElement(String uri, String name, String qualifiedName, boolean empty) {
		// Attributes are looked up while this element's start event is handled, so they belong to
		// it; any other element, such as Types, adds nothing.
		if (name.equals("Default"))
			entries.add(ContentTypeFactory.createDefault(parser.lookupValue("Extension"), parser.lookupValue("ContentType")));
		else if (name.equals("Override"))
			entries.add(ContentTypeFactory.createOverride(parser.lookupValue("PartName"), parser.lookupValue("ContentType"), null));
	}

	public void onEndElement(String uri, String name, String qualifiedName, boolean empty) { }
	public void onCharacters(byte[] text) { }
	public void onComment(String text) { }
	public void onEndPrefixMapping(String uri) { }
	public void onError(int code, String text) { }
	public void onEvalEntity(String name, String[] value) { }
	public void onIgnorableWhitespace(String text) { }
	public void onDeclaration(String text) { }
	public void onProcessingInstruction(String text) { }
	public void onSpecialSection(String sectionId, String text) { }
	public void onStartPrefixMapping(String prefix, String uri) { }
}
