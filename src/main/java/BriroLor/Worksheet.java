/*
 * Represents one sheet: a RowStore of cells addressed by zero-based row and column or by reference
 * string, plus parse and serialize logic for the sheet's XML. load feeds chunks to a
 * ParserWrapper, which calls back onStartElement, onCharacters and onEndElement. These callbacks
 * fill cells, resolve shared strings, dates, numbers and shared formulas, and keep other known
 * elements in elements. toXml replays those elements in order, regenerating sheetData from the
 * cell table and dimension from the occupied range. Edits reach workbook options through the fire
 * methods, and reach an optional SheetListener through notifyCell.
 */
package BriroLor;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class Worksheet implements CellLike, ContentHandler, SheetHandler {
	
	/**
	 * Maps a cell's t attribute to a value type. Codes not in the map yield null from get.
	 */
	private final static Hashtable<String, CellValueType> cellTypes;
	
	static {
		cellTypes = new Hashtable<String, CellValueType>();
	
		cellTypes.put("b",		CellValueType.Boolean);
		cellTypes.put("d",		CellValueType.DateTime);
		cellTypes.put("e",		CellValueType.Error);
		cellTypes.put("inlineStr",	CellValueType.InlineString);
		cellTypes.put("n",		CellValueType.Number);
		cellTypes.put("s",		CellValueType.SharedString);
		cellTypes.put("str",	CellValueType.Str);
		
	}
	
	/**
	 * These are the largest zero-based indices: 0xFFFFF is 1,048,575 and 0x3FFF is 16,383.
	 */
	public static int maxRowIndex = 0xFFFFF;
	public static int maxColumnIndex = 0x3FFF;
	
	private RowStore cellTable;
	private ExcelWorkbook workbook;
	private String name;
	private int sheetIndex;
	private SheetListener listener;
	private ParserWrapper xmlWriter = null;
	private List<XmlElement> elements = new ArrayList<>();
	private Cell currentCell = null;
	private Row currentRow = null;
	private String relationId;
	/**
	 * readingValue, valueBuffer and pendingBytes carry the text of the current v, is or f element
	 * across onCharacters calls.
	 */
	private boolean readingValue;
	private StringBuffer valueBuffer = new StringBuffer();
	/**
	 * Malformed or unmappable bytes decode to a replacement character instead of throwing.
	 */
	private final CharsetDecoder valueDecoder = StandardCharsets.UTF_8.newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
	/**
	 * Holds the bytes of an incomplete UTF-8 sequence at the end of one chunk until the next chunk
	 * completes it.
	 */
	private byte[] pendingBytes = new byte[0];
	/**
	 * This is the si value of the current shared f element, or -1 when the formula is not shared.
	 */
	private int sharedIndex;
	/**
	 * Stores formula trees by shared index, filled when the defining cell is read and consulted by
	 * later cells.
	 */
	private DependencyMap<Integer, AbstractNode> sharedFormulas = new DependencyMap<Integer, AbstractNode>();
	private XmlChunkReader xmlReader;
	boolean parsing = true;
	
	public boolean rowListenerEnabled = false;
	
	public Area dimension;
	
	public Worksheet(ExcelWorkbook book) {
		this.cellTable = new RowStore(this);
		workbook = book;
		// The parser is given this sheet, and onStartElement reads the current element's
		// attributes from it via lookupValue.
		xmlWriter = new ParserWrapper(this);
		xmlWriter.formatValue("CacheContent=false");
		xmlWriter.setOpen(false);
	}
	
	/**
	 * Returns null when no cell exists. The false argument stops the lookup from creating one.
	 */
	public String getStringValue(int rowIndex, int colIndex) throws FormulaException {
		if (!ValueConverter.isValidCell(rowIndex, colIndex))
			throw new FormulaException(CellChangeManager.CODE_105, "Index out of range.");
		Cell cell = this.cellTable.getCell(rowIndex, colIndex, false);
		if (cell == null)
			return null;
		return cell.getFormulaString();
	}
	
	public String getFormula(int rowIndex, int colIndex) throws FormulaException {
		if (!ValueConverter.isValidCell(rowIndex, colIndex))
			throw new FormulaException(CellChangeManager.CODE_105, "Index out of range.");
		Cell cell = this.cellTable.getCell(rowIndex, colIndex, false);
		if (cell == null)
			return null;
		return cell.getArrayFormulaText();
	}
	
	public String getStringValueByRef(String ref) throws FormulaException {
		// parseCellRef fills these one-element arrays as out-parameters.
		int[] row = new int[1];
		int[] col = new int[1];
		ValueConverter.parseCellRef(ref, row, col);
		return getStringValue(row[0], col[0]);
	}
	
	public String getFormulaByRef(String ref) throws FormulaException {
		int[] row = new int[1];
		int[] col = new int[1];
		ValueConverter.parseCellRef(ref, row, col);
		return getFormula(row[0], col[0]);
	}
	
	public Object getValue(int rowIndex, int colIndex) throws FormulaException {
		if (!ValueConverter.isValidCell(rowIndex, colIndex))
			throw new FormulaException(CellChangeManager.CODE_105, "Index out of range.");
		Cell cell = this.cellTable.getCell(rowIndex, colIndex, false);
		if (cell == null)
			return null;
		return cell.getValue();
	}
	
	public Object getValueByRef(String ref) throws FormulaException {
		int[] row = new int[1];
		int[] col = new int[1];
		ValueConverter.parseCellRef(ref, row, col);
		return getValue(row[0], col[0]);
	}
	
	public void setValue(int rowIndex, int colIndex, Object value) throws FormulaException {
		if (!ValueConverter.isValidCell(rowIndex, colIndex))
			throw new FormulaException(CellChangeManager.CODE_105, "Index out of range.");
		Cell cell = cellTable.getCell(rowIndex, colIndex, true);
		cell.setValue(value, true);
	}
	
	public void setValueByRef(String ref, Object value) throws FormulaException {
		int[] row = new int[1];
		int[] col = new int[1];
		ValueConverter.parseCellRef(ref, row, col);
		setValue(row[0], col[0], value);
	}
	
	/**
	 * The value is trimmed. Unlike setValue, no range check runs before the cell is created.
	 */
	public void setStringValue(int rowIndex, int colIndex, String value) throws FormulaException {
		if (value != null)
			value = value.trim();
		Cell cell = this.cellTable.getCell(rowIndex, colIndex, true);
		cell.setFormulaText(value, true);
	}
	
	public void setStringValueByRef(String ref, String value) throws FormulaException {
		int[] row = new int[1];
		int[] col = new int[1];
		ValueConverter.parseCellRef(ref, row, col);
		setStringValue(row[0], col[0], value);
	}
	
	public void setFormula(int rowIndex, int colIndex, String value) throws FormulaException {
		if (value != null)
			value = value.trim();
		Cell cell = this.cellTable.getCell(rowIndex, colIndex, true);
		cell.setFormulaTextRaw(value);
	}
	
	public void setFormulaByRef(String ref, String value) throws FormulaException {
		int[] row = new int[1];
		int[] col = new int[1];
		ValueConverter.parseCellRef(ref, row, col);
		setFormula(row[0], col[0], value);
	}
	
	public void fireInsert(int row, int col) throws FormulaException {
		workbook.getOptions().insertRange(this, row, col);
	}
	
	public void fireDelete(int row, int col) throws FormulaException {
		workbook.getOptions().deleteRange(this, row, col);
	}
	
	public void fireUpdate(int row, int col) throws FormulaException {
		workbook.getOptions().mergeRange(this, row, col);
	}

	public void fireChange(int row, int col) throws FormulaException {
		workbook.getOptions().clearRange(this, row, col);
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) throws FormulaException {
		if (ValueConverter.isNullOrEmpty(name))
			throw new FormulaException(CellChangeManager.CODE_116, "The name cannot be null or empty.");
		this.name = name;
	}

	public ExcelWorkbook getWorkbook() {
		return this.workbook;
	}
	
	/**
	 * xmlReader must be set before the loop, because the callbacks triggered by each chunk call
	 * flush on it.
	 */
	public void load(String xml) {
		parsing = false;
		xmlReader = new XmlChunkReader(xml);
		
		while (xmlReader.hasNext()) {
			xmlWriter.addField(xmlReader.next());
		}
		parsing = true;
	}
	
	/**
	 * elements holds the kept elements in document order. sheetData and dimension are regenerated
	 * here, so cell edits made after loading appear in the output.
	 */
	public String toXml() {
		XmlBuilder builder = new XmlBuilder("worksheet");
		for (XmlElement element : elements) {
			if (element.name.equals("sheetData")) {
				builder.startElement("sheetData");
				builder.append(cellTable.serialize());
				builder.endElement();
			} else if (element.name.equals("dimension")) {
				// The range spans the first and last non-blank rows and the min and max columns of
				// non-empty cells. On a sheet with no non-empty cell, all four are -1.
				dimension = new Area(this, getFirstRowIndex(), getMinColumn(), getLastRowIndex(), getMaxColumn());
				builder.startElement("dimension");
				builder.addAttribute("ref", dimension.toString());
				builder.endEmptyElement();
			} else {
				builder.append(element.toXml());
			}
		}
		builder.endElement();
		return builder.toString();
	}
	
	public void delete() throws FormulaException {
		this.workbook.writeSheet(this.name);
	}

	public void setListener(SheetListener listener) {
		this.listener = listener;
	}
	
	public Cell getOrCreateCell(int rowIndex, int colIndex) throws FormulaException {
		if (!ValueConverter.isValidCell(rowIndex, colIndex))
			throw new FormulaException(CellChangeManager.CODE_105, "Index out of range.");
		return cellTable.getCell(rowIndex, colIndex, true);
	}
	
	/**
	 * Unlike getOrCreateCell(int, int), this performs no ValueConverter.isValidCell check before creating
	 * the cell.
	 */
	public Cell getOrCreateCellByRef(String ref) throws FormulaException {
		int[] row = new int[1];
		int[] col = new int[1];
		ValueConverter.parseCellRef(ref, row, col);
		return cellTable.getCell(row[0], col[0], true);
	}
	
	public Cell getFirstCellOfRow(int rowIndex) {
		Row r = cellTable.getOrCreateRow(rowIndex, false);
		if (r == null)
			return null;
		return r.getFirstCell();
	}
	
	public Cell getLastCellOfRow(int rowIndex) {
		Row r = cellTable.getOrCreateRow(rowIndex, false);
		if (r == null)
			return null;
		return r.getLastCell();
	}

	public RowStore getCellTable() {
		return this.cellTable;
	}

	@Override
	public void finishReading() {
		// This needs a prior load, which is what creates xmlReader.
		this.xmlReader.close();
	}
	
	void notifyCell(int row, int col) {
		if (listener != null)
			listener.onCellChanged(row, col);
	}

	int getSheetIndex() {
		return sheetIndex;
	}

	void setSheetIndex(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}
	
	void setRelationId(String relationId) {
		this.relationId = relationId;
	}
	
	String getRelationId() {
		return this.relationId;
	}
	
	/**
	 * Every cell is scanned and empty ones are skipped. -1 means no column seen yet, so the first
	 * non-empty cell replaces it, and -1 is returned when there is none.
	 */
	public int getMinColumn() {
		short minCol = -1;
		for (int r = 0; r < cellTable.getRowCount(); r++) {
			Row row = cellTable.getRow(r);
			for (int c = 0; c < row.getCellCount(); c++) {
				Cell cell = row.getCell(c);
				if (cell.isEmpty())
					continue;
				if (cell.column < minCol || minCol < 0)
					minCol = cell.column;
			}
		}
		return minCol;
	}

	public int getMaxColumn() {
		// Columns are non-negative, so starting at -1 lets any non-empty cell's column replace it.
		short maxCol = -1;
		for (int r = 0; r < cellTable.getRowCount(); r++) {
			Row row = cellTable.getRow(r);
			for (int c = 0; c < row.getCellCount(); c++) {
				Cell cell = row.getCell(c);
				if (cell.isEmpty())
					continue;
				if (cell.column > maxCol)
					maxCol = cell.column;
			}
		}
		return maxCol;
	}
	
	public int getFirstRowIndex() {
		// Rows are walked in the store's order, and the rowIndex of the first non-blank one is
		// taken, or -1.
		int first = -1;
		for (int i = 0; i < cellTable.getRowCount(); i++) {
			Row row = cellTable.getRow(i);
			if (!row.isBlank()) {
				first = row.rowIndex;
				break;
			}
		}
		return first;
	}
	
	public int getLastRowIndex() {
		int last = -1;
		// Rows are walked from the store's end, giving the rowIndex of the last non-blank row, or
		// -1.
		for (int i = cellTable.getRowCount() - 1; i >= 0; i--) {
			Row row = cellTable.getRow(i);
			if (!row.isBlank()) {
				last = row.rowIndex;
				break;
			}
		}
		return last;
	}
	
	/**
	 * Text is collected only between the start and end of a v, is or f element. Bytes arriving
	 * elsewhere are dropped.
	 */
	public void onCharacters(byte[] data) {
		// Bytes left from the previous call are prepended. Decoding with endOfInput false leaves
		// an incomplete trailing sequence unread, and those bytes are kept for the next call. For
		// example, a three-byte character split two and one across calls decodes once the third
		// byte arrives.
		if (readingValue) {
			byte[] all = new byte[pendingBytes.length + data.length];
			System.arraycopy(pendingBytes, 0, all, 0, pendingBytes.length);
			System.arraycopy(data, 0, all, pendingBytes.length, data.length);
			ByteBuffer in = ByteBuffer.wrap(all);
			// all.length chars is always enough, since UTF-8 never produces more chars than bytes.
			CharBuffer out = CharBuffer.allocate(all.length);
			valueDecoder.reset();
			valueDecoder.decode(in, out, false);
			out.flip();
			valueBuffer.append(out);
			pendingBytes = new byte[in.remaining()];
			in.get(pendingBytes);
		}
	}
	
	public void onComment(String comment) { }
	public void onProcessingInstruction(String text) { }
	public void onError(int i, String str) { }
	public void onEvalEntity(String name, String[] vals) { XmlBuilder.resolveEntity(name, vals); }
	public void onDeclaration(String elem) { }
	public void onEndPrefixMapping(String elem) { }
	
	public void onIgnorableWhitespace(String whitespace) { }

	public void onStartPrefixMapping(String name, String text) { }
	
	public void onEndElement(String uri, String name, String type, boolean hasAttr) {
		if (name.equals("c")) {
			// The flushed text is dropped here. Only the element kinds listed at the end of this
			// method keep their flushed text in elements.
			xmlReader.flush();
		} else if (name.equals("v")) {			
			readingValue = false;
			String value = valueBuffer.toString();
			// The type used here was set from the t attribute when the c element started.
			switch (currentCell.getValueType()) {
			case Boolean:
				// Only the text 1 gives true; any other text gives false.
				currentCell.setValue(Boolean.valueOf("1".equals(value)), false);
				break;
			// Error cells keep no value from v.
			case Error:
				break;
			case InlineString:
				currentCell.setValue(value, false);
				break;
			case SharedString:
				// The text is an index into the workbook's shared strings, and it is also kept as
				// the cell's string value. Non-numeric text throws NumberFormatException.
				int index = Integer.parseInt(value);
				currentCell.setStringValue(value);
				currentCell.setValue(workbook.getSharedString(index), false);
				break;
			case DateTime: case General: case Number:
			default:
				int styleIndex = currentCell.getStyleIndex();
				CellValueType valueType = currentCell.getValueType();
				boolean shouldBeDate = valueType == CellValueType.DateTime;
				boolean shouldBeNumber = valueType == CellValueType.Number || valueType == CellValueType.General;
				CellFormat format = null;
				if (styleIndex > -1) {
					format = workbook.getStyles().getCellFormat(styleIndex);
				}
				// A cell counts as a date when typed d, or when its style's number format is a
				// date format. It counts as a number when typed n or General, or when its style
				// has any number format.
				boolean isDate = shouldBeDate || (format != null && format.hasNumberFormat && format.numberFormat != null && format.numberFormat.isDateFormat());
				boolean isNumber = shouldBeNumber || (format != null && format.hasNumberFormat);
				boolean set = false;
				if (isDate) {
					Date[] date = new Date[1];
					// Numeric text is converted to a serial number first and then to a date. Other
					// text is parsed as a date directly.
					if (ValueConverter.isNumeric(value)) {
						double[] number = new double[1];
						ValueConverter.toDouble(value, number, workbook.getEvalContext().isRecalcOnOpen());
						set = ValueConverter.toDate(number[0], date, workbook.getEvalContext().isRecalcOnOpen(), false);
					} else
						set = ValueConverter.toDate(value, date, workbook.getEvalContext().isRecalcOnOpen(), true);
					if (set) {
						currentCell.setValue(date[0], false);
						currentCell.setStringValue(value);
						currentCell.isDate = true;
					}
				} else if (isNumber) {
					double[] number = new double[1];
					set = ValueConverter.toDouble(value, number, workbook.getEvalContext().isRecalcOnOpen());
					if (set) {
						currentCell.setValue(number[0], false);
						currentCell.setStringValue(value);
						currentCell.parseNumbers = true;
					}
				}
				// Text that converts to neither a date nor a number is stored as a raw string, as
				// are all other value types that reach this default branch.
				if (!set) {
					currentCell.setValue(value, false);
				}
			}
			xmlReader.flush();
		} else if (name.equals("is")) {
			// The text of an inline string is the value; the raw element is kept for writing back.
			readingValue = false;
			currentCell.setValue(valueBuffer.toString(), false);
			currentCell.setStringValue(xmlReader.flush());
		} else if (name.equals("f")) {
			// The f text becomes the formula. Parse failures are swallowed so loading goes on with
			// the cell's other data.
			String value = valueBuffer.toString();
			if (value.length() > 0) {
				try {
					currentCell.setFormulaTextRaw(value);
				} catch (Exception ex) { }
			}
			// Shared formulas: the defining cell stores the formula, later cells reuse it by index
			if (sharedIndex > -1) {
				if (value.length() > 0) {
					try {
						AbstractNode expr = currentCell.getFormula();
						this.sharedFormulas.put(sharedIndex, expr);
					} catch (Exception ignored) { }
				} else {
					// A later cell with empty f text reuses the tree stored under its index. If
					// the defining cell was not seen, nothing is set.
					AbstractNode expr = sharedFormulas.get(sharedIndex);
					if (expr != null) {
						try {
							currentCell.setFormulaInternal(expr);
						} catch (Exception ignored) { }
					}
				}
			}
			xmlReader.flush();
		} else if (name.equals("row")) {
			xmlReader.flush();
			// The per-row callback fires only when rowListenerEnabled is true and a listener is
			// set.
			if (this.rowListenerEnabled && listener != null)
				listener.onRowProcessed(currentRow.rowIndex);
		} else if (name.equals("sheetData")) {
			xmlReader.flush();
		} else if (name.equals("autoFilter") ||
				name.equals("dimension") ||
				name.equals("cellWatches") ||
				name.equals("colBreaks") ||
				name.equals("cols") ||
				name.equals("conditionalFormatting") ||
				name.equals("controls") ||
				name.equals("customProperties") ||
				name.equals("customSheetViews") ||
				name.equals("dataConsolidate") ||
				name.equals("dataValidations") ||
				name.equals("drawing") ||
				name.equals("drawingHF") ||
				name.equals("headerFooter") ||
				name.equals("hyperlinks") ||
				name.equals("ignoredErrors") ||
				name.equals("legacyDrawing") ||
				name.equals("legacyDrawingHF") ||
				name.equals("mergeCells") ||
				name.equals("oleObjects") ||
				name.equals("pageMargins") ||
				name.equals("pageSetup") ||
				name.equals("phoneticPr") ||
				name.equals("picture") ||
				name.equals("printOptions") ||
				name.equals("protectedRanges") ||
				name.equals("rowBreaks") ||
				name.equals("scenarios") ||
				name.equals("sheetCalcPr") ||
				name.equals("sheetFormatPr") ||
				name.equals("sheetPr") ||
				name.equals("sheetProtection") ||
				name.equals("sheetViews") ||
				name.equals("sortState") ||
				name.equals("tableParts") ||
				name.equals("webPublishItems")) {
			// Known sheet elements are kept with their flushed text, in order, so toXml can write
			// them back unchanged.
			elements.add(XmlElement.create(name, xmlReader.flush()));
		}
	}

	public void onStartElement(String uri, String name, String type, boolean hasAttr) {
		// Absent attributes are tested with length() > 0, so the code expects lookupValue to
		// return an empty string for them.
		if (name.equals("c")) {
			String cellRef = xmlWriter.lookupValue("r");
			String cellType = xmlWriter.lookupValue("t");
			String cellStyle = xmlWriter.lookupValue("s");
			// Any failure in this block, such as a non-numeric s value, is swallowed, and the cell
			// keeps whatever was set before it.
			try {
				// A cell without r follows the previous cell of its row.
				currentCell = cellRef.length() > 0 ? getOrCreateCellByRef(cellRef) : getOrCreateCell(currentRow.rowIndex,
						currentRow.getLastCell() == null ? 0 : currentRow.getLastCell().column + 1);
				// Type and style are set before any v text arrives, so onEndElement can choose the
				// conversion.
				if (cellType.length() > 0)
					currentCell.setValueType(cellTypes.get(cellType));
				if (cellStyle.length() > 0)
					currentCell.setStyleIndex(Integer.parseInt(cellStyle));
				XmlElement elem = XmlElement.createWithName("c");
				elem.loadAttributes(xmlWriter);
				currentCell.setXmlAttributes(elem);
			} catch (Exception e) { }
		} else if (name.equals("v") || name.equals("is")) {
			// Text collection starts afresh. Clearing pendingBytes keeps leftover bytes from a
			// previous value out of this one.
			this.readingValue = true;
			this.valueBuffer.setLength(0);
			this.pendingBytes = new byte[0];
		} else if (name.equals("f")) {
			this.readingValue = true;
			this.valueBuffer.setLength(0);
			this.pendingBytes = new byte[0];
			String type1 = xmlWriter.lookupValue("t");
			String si = xmlWriter.lookupValue("si");
			// The index is reset for each f element, so a non-shared formula never picks up the
			// previous shared index.
			this.sharedIndex = -1;
			if (type1.equals("shared") && si.length() > 0) {
				this.sharedIndex = Integer.parseInt(si);
			}
		} else if (name.equals("worksheet")) {
			elements.add(XmlElement.create("worksheet", xmlReader.flush()));
		} else if (name.equals("sheetData")) {
			// This is a placeholder: toXml writes fresh cell content in its place.
			elements.add(XmlElement.create("sheetData", xmlReader.flush()));
		} else if (name.equals("dimension")) {
			try {
				// A malformed ref is ignored, and toXml recomputes dimension on output anyway.
				dimension = new Area(this, xmlWriter.lookupValue("ref"));
			} catch (Exception ignored) { }
		} else if (name.equals("row")) {
			// r is one-based in the XML, so r=5 becomes row index 4, and Row.toXml adds the 1
			// back. A row without r throws NumberFormatException, because this is outside any try.
			int rowIndex = Integer.parseInt(xmlWriter.lookupValue("r")) - 1;
			currentRow = cellTable.getOrCreateRow(rowIndex, true);
			XmlElement rowElement = XmlElement.createWithName("row");
			rowElement.loadAttributes(xmlWriter);
			currentRow.setRowElement(rowElement);
		}
	}

	@Override
	public void onSpecialSection(String text, String type) {
		
	}
}
