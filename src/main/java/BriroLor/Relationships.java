/*
 * Holds the relationship entries of the workbook part. load hands XML to a parser that was built
 * with this object as its handler, and onStartElement records the Id, Type and Target of each
 * Relationship element into the list. Callers then look entries up, add new ones under ids from
 * nextId, and write the whole list back with toXml. clear finishes and closes the parser before it
 * empties the list, so the next load starts from nothing.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.List;

/**
 * The relationships of the workbook part (xl/_rels/workbook.xml.rels).
 */
class Relationships implements ContentHandler, SheetHandler {
	private ParserWrapper parser = new ParserWrapper(this);
	private List<Relationship> relationships = new ArrayList<Relationship>();

	public Relationships() {
		parser.formatValue("CacheContent=false");
	}

	public void clear() {
		parser.finish();
		parser.setOpen(false);
		relationships.clear();
	}

	public void load(String xml) {
		parser.addField(xml);
	}

	/**
	 * One more than the largest number among the "rIdN" ids.
	 */
	public String nextId() {
		int largest = 0;
		for (Relationship relationship : relationships) {
			if (relationship.id != null && relationship.id.startsWith("rId")) {
				try {
					// Example: with ids rId1, rId3 and rIdX, "X" fails to parse and is skipped, so
					// the largest is 3 and the result is "rId4". An id of just "rId" is skipped
					// too, and an empty list gives "rId1".
					largest = Math.max(largest, Integer.parseInt(relationship.id.substring(3)));
				} catch (NumberFormatException e) {
				}
			}
		}
		return "rId" + (largest + 1);
	}

	public void add(Relationship relationship) {
		relationships.add(relationship);
	}

	/**
	 * Returns the first entry whose id matches, so a duplicate id hides later entries. Entries
	 * without an id are skipped, and null is returned when none matches.
	 */
	public Relationship findById(String id) {
		for (Relationship relationship : relationships)
			if (relationship.id != null && relationship.id.equals(id))
				return relationship;
		return null;
	}

	public Relationship findByType(String type) {
		for (Relationship relationship : relationships)
			if (relationship.type != null && relationship.type.equals(type))
				return relationship;
		return null;
	}

	public String toXml() {
		XmlBuilder builder = new XmlBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n");
		builder.startElement("Relationships");
		builder.addAttribute("xmlns", "http://schemas.openxmlformats.org/package/2006/relationships");
		// Each entry writes its own element, in list order, inside the Relationships root.
		for (Relationship relationship : relationships)
			builder.append(relationship.toXml());
		builder.endElement();
		return builder.toString();
	}

	public void onStartElement(String uri, String name, String qualifiedName, boolean empty) {
		// The attributes are read from the parser while this start event is being handled.
		// Elements with any other name are ignored.
		if (name.equals("Relationship"))
			relationships.add(Relationship.create(parser.lookupValue("Id"), parser.lookupValue("Type"), parser.lookupValue("Target"), null));
	}

	/**
	 * The other callbacks do nothing, because all the data comes from start elements.
	 */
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
