package BriroLor;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands XML text to a parser one tag at a time (each chunk is the text before a tag and the tag),
 * so that the parser's callbacks come while their tag is the last one handed out. flush returns
 * the raw text of the element that tag just closed, or, after any other tag, the text handed out
 * since the last flush. Either way the text is consumed.
 */
class XmlChunkReader {
	private String xml;
	private int position = 0;
	private int flushed = 0;
	private boolean closed = false;
	private List<Integer> openElements = new ArrayList<Integer>();
	private int closedElementStart = -1;

	public XmlChunkReader(String xml) {
		// Null reads as empty text, so hasNext is false at once.
		this.xml = xml == null ? "" : xml;
	}

	public boolean hasNext() {
		return !closed && position < xml.length();
	}

	public String next() {
		int start = position;
		int tagStart = xml.indexOf('<', start);
		// This is reset for each chunk, so flush only sees an element closed by the last tag
		// handed out.
		closedElementStart = -1;
		// With no tag left, the rest of the text is the final chunk.
		if (tagStart < 0) {
			position = xml.length();
			return xml.substring(start);
		}
		position = endOfTag(tagStart);
		if (xml.startsWith("</", tagStart)) {
			// End tags are matched by nesting, not by name; a stray end tag with nothing open
			// closes nothing.
			if (openElements.size() > 0)
				closedElementStart = openElements.remove(openElements.size() - 1);
		} else if (xml.startsWith("<?", tagStart) || xml.startsWith("<!", tagStart)) {
			// Declarations, comments and CDATA open no element.
		} else if (xml.startsWith("/>", position - 2)) {
			closedElementStart = tagStart;
		} else {
			openElements.add(tagStart);
		}
		return xml.substring(start, position);
	}

	/**
	 * Returns the index after the tag that starts at tagStart. A '>' inside a quoted attribute
	 * value does not end the tag.
	 */
	private int endOfTag(int tagStart) {
		int end;
		if (xml.startsWith("<!--", tagStart)) {
			// A comment or CDATA section without its terminator runs to the end of the text.
			end = xml.indexOf("-->", tagStart + 4);
			return end < 0 ? xml.length() : end + 3;
		}
		if (xml.startsWith("<![CDATA[", tagStart)) {
			end = xml.indexOf("]]>", tagStart + 9);
			return end < 0 ? xml.length() : end + 3;
		}
		// Tracks an open quote so that '>' inside an attribute value is skipped.
		char quote = 0;
		for (int i = tagStart + 1; i < xml.length(); i++) {
			char c = xml.charAt(i);
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return i + 1;
			}
		}
		return xml.length();
	}

	public String flush() {
		int from = flushed;
		// The element's start is used only if no flush has passed it. Text before it that was
		// never flushed is dropped: after "x<a>y</a>", flush returns "<a>y</a>".
		if (closedElementStart >= flushed)
			from = closedElementStart;
		flushed = position;
		return xml.substring(from, position);
	}

	/**
	 * Stops the reading: hasNext answers false from now on.
	 */
	public void close() {
		closed = true;
	}
}
