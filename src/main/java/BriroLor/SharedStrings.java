package BriroLor;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared string table (sharedStrings.xml). A string item is the text of its t elements, so the
 * runs of rich text are joined; phonetic runs (rPh) are left out.
 */
class SharedStrings implements ContentHandler, SheetHandler {
	private ParserWrapper parser = new ParserWrapper(this);
	private List<String> strings = new ArrayList<String>();
	private StringBuffer item = new StringBuffer();
	private boolean readingText;
	private boolean inPhonetic;

	public SharedStrings() {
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

	public void startElement(String uri, String name, String qualifiedName, boolean empty) {
		if (name.equals("si"))
			item.setLength(0);
		else if (name.equals("rPh"))
			inPhonetic = true;
		else if (name.equals("t"))
			readingText = !inPhonetic;
	}

	public void endElement(String uri, String name, String qualifiedName, boolean empty) {
		if (name.equals("si"))
			strings.add(item.toString());
		else if (name.equals("rPh"))
			inPhonetic = false;
		else if (name.equals("t"))
			readingText = false;
	}

	public void appendText(String text) {
		if (readingText)
			item.append(text);
	}
}
