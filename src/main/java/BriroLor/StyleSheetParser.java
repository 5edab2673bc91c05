package BriroLor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import belvomex.RSBUtils;

class StyleSheetParser implements ContentHandler, SheetHandler {
	
	// Parser instance.
	private ParserWrapper parser = null;
	
	// Number formats.
	private Hashtable<Integer, NumberFormat2> formats = new Hashtable<Integer, NumberFormat2>();
	
	// Cell styles.
	private List<CellFormat> cellFormats = new ArrayList<CellFormat>();
	
	// Set once the cellXfs element has been seen.
	private boolean inCellXfs;
	
	/**
	 * Creates a new StyleSheetParser instance.
	 */
	public StyleSheetParser() {
		// Create parser instance.
		parser = new ParserWrapper(this);
		
		// Clear lists.
		reset();
	}
	
	/**
	 * Gets the number of cell formats.
	 * @return The number of cell formats.
	 */
	public int getCellFormatCount() {
		return cellFormats.size();
	}
	
	/**
	 * Gets an indexed cell format.
	 * @param i The index of the cell format to get.
	 * @return The cell format, or null if the index is too large.
	 */
	public CellFormat getCellFormat(int i) {
		if (i < cellFormats.size())
			return cellFormats.get(i);
		return null;
	}
	
	/**
	 * Clears all lists.
	 */
	public void reset() {
		parser.finish();
		parser.setOpen(false);
		formats.clear();
		cellFormats.clear();
		inCellXfs = false;
	}
	
	/**
	 * Passes input to the parser.
	 */
	public void load(String root) {
		parser.addField(root);
	}
	
	public void onProcessingInstruction(String name) {
	}
	
	/**
	 * Reads number formats and cell formats from the opened element.
	 */
	public void onStartElement(String name, String localName, String qName, boolean hasAttributes) {
		// numFmt entries must come before cellXfs, or an xf falls back to a format created with no
		// code.
		if (localName.equals("numFmt")) {
			// Add the new number format.
			int numFmtId = Integer.parseInt(parser.lookupValue("numFmtId"));
			String formatCode = parser.lookupValue("formatCode");
			formats.put(numFmtId, NumberFormat2.of(numFmtId, formatCode));
		} else if (localName.equals("cellXfs")) {
			// Start of cell styles.
			inCellXfs = true;
		} else if (localName.equals("xf") && inCellXfs) {
			// Add the new cell format.
			int numFmtId = Integer.parseInt(parser.lookupValue("numFmtId"));
			boolean applyNumberFormat = false;
			String applyValue = parser.lookupValue("applyNumberFormat");
			try {
				// An absent or unparsable applyNumberFormat value leaves the flag false.
				if (applyValue.length() > 0) {
					applyNumberFormat = RSBUtils.getAsBool(applyValue);
				}
			} catch (Exception ex) {
			}
			
			NumberFormat2 nf = formats.get(numFmtId);
			// An xf can name an id with no numFmt entry. A format without a code is created once
			// and then reused for later references.
			if (nf == null) {
				nf = NumberFormat2.of(numFmtId, null);
				formats.put(numFmtId, nf);
			}
			// The index in cellFormats matches the xf order, which is what getCellFormat(i) looks
			// up.
			cellFormats.add(CellFormat.create(nf, applyNumberFormat));
		}
	}
	
	public void onCharacters(byte[] text) {
	}
	
	public void onError(int code, String msg) {
	}
	
	public void onEvalEntity(String name, String[] values) {
		XmlBuilder.resolveEntity(name, values);
	}
	
	public void onStartPrefixMapping(String name, String value) {
	}
	
	public void onEndElement(String element, String lowname, String qname, boolean empty) {
	}
	
	public void onDeclaration(String location) {
	}
	
	public void onEndPrefixMapping(String data) {
	}
	
	public void onIgnorableWhitespace(String data) {
	}
	
	public void onComment(String comment) {
	}
	
	public void onSpecialSection(String target, String data) {
	}
	
}
