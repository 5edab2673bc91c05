package BriroLor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The shared string table (sharedStrings.xml). A string item is the text of its t elements, so the
 * runs of rich text are joined; phonetic runs (rPh) are left out.
 */
class SharedStrings implements ContentHandler, SheetHandler {
	private ParserWrapper parser = new ParserWrapper(this);
	private List<String> strings = new ArrayList<String>();
	private ByteArrayOutputStream item = new ByteArrayOutputStream();
	private boolean readingText;
	private boolean inPhonetic;

	public SharedStrings() {
		// Each si starts a new string item, so the byte buffer is emptied here and read when that
		// si ends.
		parser.formatValue("CacheContent=false");
	}

	public void clear() {
		parser.finish();
		parser.setOpen(false);
		strings.clear();
	}

	public int count() {
		return strings.size();
	}

	public String get(int index) {
		return strings.get(index);
	}

	public void load(String xml) {
		parser.addField(xml);
	}

	public void onStartElement(String uri, String name, String qualifiedName, boolean empty) {
		if (name.equals("si"))
			item.reset();
		else if (name.equals("rPh"))
			inPhonetic = true;
		else if (name.equals("t"))
			readingText = !inPhonetic;
	}

	public void onEndElement(String uri, String name, String qualifiedName, boolean empty) {
		if (name.equals("si"))
			strings.add(new String(item.toByteArray(), StandardCharsets.UTF_8));
		else if (name.equals("rPh"))
			inPhonetic = false;
		else if (name.equals("t"))
			readingText = false;
	}

	/**
	 * The bytes are kept until the item ends, so a character split between two calls is decoded
	 * whole.
	 */
	public void onCharacters(byte[] text) {
		if (readingText)
			item.write(text, 0, text.length);
	}

	public void onEvalEntity(String name, String[] value) {
		// Entity references in the text are resolved by XmlBuilder.
		XmlBuilder.resolveEntity(name, value);
	}

	public void onComment(String text) { }
	public void onEndPrefixMapping(String uri) { }
	public void onError(int code, String text) { }
	public void onIgnorableWhitespace(String text) { }
	public void onDeclaration(String text) { }
	public void onProcessingInstruction(String text) { }
	public void onSpecialSection(String sectionId, String text) { }
	public void onStartPrefixMapping(String prefix, String uri) { }
}
