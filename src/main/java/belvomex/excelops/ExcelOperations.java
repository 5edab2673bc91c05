/*
 * Runs spreadsheet operations driven by named inputs on an RSBContext and reports results as
 * output items pushed back onto it. Reads and row edits all start in openSheet, which opens the
 * workbook and resolves the sheet spec through findSheet, either as a "sheet#range" string or as a
 * named range. It then clamps the requested area to the sheet's used dimension and returns a
 * configured SheetTable. selectRows either walks that table's row set directly or copies it into
 * an in-memory SQLite table and runs a query against it. Row writes translate column names into
 * cell references through resolveCells and resolveCell, according to the header position. Sheet
 * listing, named-range editing and workbook creation open the file themselves.
 */
package belvomex.excelops;

import BriroLor.ExcelException;
import BriroLor.Area;
import BriroLor.CalcLogger;
import BriroLor.CellValueType;
import BriroLor.DependencyMap;
import BriroLor.ExcelWorkbook;
import BriroLor.Formatter;
import BriroLor.NameValue;
import BriroLor.Row;
import BriroLor.SqliteDb;
import BriroLor.SqliteUtils;
import BriroLor.ValueConverter;
import BriroLor.Worksheet;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Pattern;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBUtils;

/**
 * Holds only static entry points and helpers. Each public method reads its own inputs from the
 * context and ends by pushing one or more output items, or by throwing an ExcelException.
 */
class ExcelOperations {
	
	/**
	 * Shared by selectRows and writeRows, so Date values are rendered as the same text whether
	 * they are output directly or stored in SQLite and queried.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
	private static final String EMPTY = "";
	
	
	
	/**
	 * A null SheetTable means the sheet, or the part of it requested, holds no cells, so no output
	 * is produced.
	 */
	public static void readInfo(RSBContext context) throws RSBException {
		SheetTable sht = openSheet(context, OpenMode.OpenRead);
		if (sht == null) return;
		sht.outputColumns(context);
	}
	
	/**
	 * Works in one of three modes: an explicit query, a query built from criteria, orderby and
	 * limit, or a plain walk over the row set when neither applies.
	 */
	public static void selectRows(RSBContext context) throws RSBException {
		SheetTable sht = openSheet(context, OpenMode.OpenRead);
		if (sht == null) return;
		String sql = context.getInput("query");
		
		// Example: criteria "Age > 30", orderby "Name" and limit "10" on sheet People build SELECT
		// * FROM [People] WHERE Age > 30 ORDER BY Name LIMIT 10. A limit alone builds no query and
		// is honoured by the direct walk instead.
		if (sql == null || sql.length() <=0) {
			// Simple query - use the other simple terms
			String where = context.getInput("criteria");
			String orderby = context.getInput("orderby");
			if (!Formatter.isNullOrEmpty(where) || !Formatter.isNullOrEmpty(orderby)) {
				// The bracketed table name matches the one createTable gives the in-memory table,
				// which is the worksheet's name.
				sql = "SELECT * FROM [" + sht.getWorksheet().getName() + "]"; 
				if (!Formatter.isNullOrEmpty(where)) sql += " WHERE " + where;
				if (!Formatter.isNullOrEmpty(orderby)) sql += " ORDER BY " + orderby;
				
				String limit = context.getInput("limit");
				if (!Formatter.isNullOrEmpty(limit)) sql += " LIMIT " + limit;
			}
		}
		
		
		if (sql != null && sql.length() > 0) {
			// Use the Sqlite engine to query the record set
			SqliteDb sqlite = null;
			try
			{
				// A fresh in-memory database is used for each call, so nothing survives after it
				// is closed in the finally block.
				sqlite = new SqliteDb(":memory:");
				sqlite.open();
				SqliteUtils.initialize(sqlite);
				
				// The table must exist and be filled before prepare, because the query names it.
				writeRows(sht, sqlite);
				sqlite.prepare(sql);
				// Each param# input is bound in attribute order after prepare, filling the query's
				// placeholders one by one.
				for (String param : getInputAttrs(context, "param")) sqlite.bind(param);
				sqlite.executeQuery();
				while (sqlite.next()) {
					// Clears the previous row's excel:* attributes. Null columns are skipped
					// below, so without this a null would show the earlier row's value.
					context.getOutputItem().clearAttrs("excel:*");
					int colCount = sqlite.getColumnCount();
					
					for(int i = 0; i < colCount; i++) {
						Object value = sqlite.getValue(i);
						if (value == null) continue;
						String name = Formatter.toAttrName(sqlite.getColumnName(i));
						context.setOutput(name, value.toString());
					}
					context.pushItem();
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
				throw new ExcelException(ex);
			}
			finally {
				try {
					// Errors from close are swallowed so they cannot replace the exception already
					// being thrown.
					if (sqlite != null && !sqlite.isClosed()) sqlite.close();
				} catch (Exception e) {
				}
			}
		}
		else {
			RowSet rst = sht.buildRowSet();
			String[] columns = rst.getColumnNames();
			
			// maxRow comes from the limit input parsed in openSheet. -1 means no limit; a limit of
			// 5 stops after i = 4. A skipped null row still uses up one of the limit's slots.
			int limit = sht.getMaxRow();
			for(int i = 0; i < rst.rowCount() && (limit == -1 || limit >= (i + 1)); i++) {
				Object[] row = rst.getRow(i);
				if (row == null) continue;
				context.getOutputItem().clearAttrs("excel:*");
				for(int j = 0; j < row.length; j++) {
					if (row[j] == null) continue;
					String value = row[j].toString();
					// Dates use the shared format and booleans are uppercased, so true is output
					// as "TRUE".
					if (row[j] instanceof Date) {
						value = dateFormat.format((Date)row[j]);
					}
					else if (row[j] instanceof Boolean) {
						value = value.toUpperCase();
					}
					context.setOutput(Formatter.toAttrName(columns[j]), value);
				}
				context.pushItem();
			}
		}
	}
	
	/**
	 * The ID is 1-based: "3" targets record index 2. An empty or non-integer ID is rejected before
	 * anything is written.
	 */
	public static void updateRow(RSBContext context) throws RSBException {
		SheetTable sht = openSheet(context, OpenMode.OpenUpdate);
		if (sht == null) return;
		String id = context.getInput("ID");
		
		if (id == null || id.length() <= 0) throw new ExcelException("The ID must be provided to update the record.");
		int row = -1;
		try {
			row = Integer.parseInt(id) - 1;
		}
		catch(Exception ft){
			throw new ExcelException("The ID must be an integer.");
		}
		
		// Update the record
		writeRow(context, sht, row);
	}
	

	/**
	 * Writes values either across a rectangular range or into individual cells. The cell# inputs
	 * are resolved to references for record pos even when range is given.
	 */
	private static void writeRow(RSBContext context, SheetTable sht, int pos) throws RSBException {
		boolean allowFormula = RSBUtils.getAsBool(context.getInput("allowformula"));
		String range = context.getInput("range");
		String[] cells = getInputAttrs(context, "cell");
		cells = resolveCells(sht, cells, pos);
		String[] values = getInputAttrs(context, "value");
		
		Worksheet wks = sht.getWorksheet();
		
		
		if (range != null && range.length() > 0) {
			try {
				Area rng = new Area(wks, range);
				// The value count must equal the area's cell count: B2:C3 needs 2 × 2 = 4 values.
				if (values.length != (rng.getRowCount() * rng.getColumnCount()))
					throw new ExcelException("The cells in the range and values must match.");
				
				// Values fill the range row by row, so for B2:C3 they go to B2, C2, B3 and C3 in
				// that order.
				int vpos = 0;
				for(int row = rng.getStartRow(); row <= rng.getEndRow(); row++) {
					for(int col = rng.getStartCol(); col <= rng.getEndCol(); col++) {
						String value = values[vpos++];
						// With allowformula, a leading '=' is removed and the remainder is stored
						// through setStringValue. Without it, the text goes to setValue unchanged,
						// '=' included.
						if (value != null && value.startsWith("=") && allowFormula)
							wks.setStringValue(row, col, value.substring(1));
						else wks.setValue(row, col, value);
					}
				}
			}
			catch(Exception e) {
				throw new ExcelException(e);
			}
		}	
		else {
			// In cell mode, cell# and value# pair up by index, so their counts must be equal and
			// at least one cell is required.
			if (cells.length == 0) throw new ExcelException("The attribute 'cell#' is required by 'excelUpdateRow'.");
			if (cells.length != values.length) throw new ExcelException("The cells and values must match.");
			try {
				for(int i = 0; i < cells.length; i++) {
					if (values[i] != null && values[i].startsWith("=") && allowFormula)
						wks.setStringValueByRef(cells[i], values[i].substring(1));
					else wks.setValueByRef(cells[i], values[i]);
				}
			}
			catch(Exception e) {
				throw new ExcelException(e);
			}
		}	
		
		if (RSBUtils.getAsBool(context.getInput("recalculate"))) {
			try {
				wks.getWorkbook().disableRecalc();
			}
			catch(Exception e) {
				throw new ExcelException(e);
			}
		}
		try {
			String file = context.getInput("file");
			wks.delete();
			// The output echoes the inputs; range is null in cell mode.
			context.setOutput("file", file);
			context.setOutput("sheet", wks.getName());
			context.setOutput("range", range);
			context.pushItem("Updated workbook: " + file, "Cell updated in " + wks.getName());
		}
		catch(Exception e) {
			throw new ExcelException(e);
		}
	}

	
	/**
	 * Pushes one item per sheet, then, when includecustomnames is set, one item per named range.
	 */
	public static void listSheets(RSBContext context) throws RSBException {
		boolean includeCustomNames = RSBUtils.getAsBool(context.getInput("includecustomnames"));
		// Make sure that the file exists
		String file = context.getInput("file");
		if (!Formatter.fileExists(file)) {
			throw new ExcelException("The file doesn't exist.");
		}
		
		try {
			ExcelWorkbook wb = new ExcelWorkbook();
			// Sheet contents are not loaded at open. Only the workbook's sheet list and names are
			// used here, while openSheet loads a sheet explicitly with loadSheet.
			wb.readLoadSheetOption("LoadSheet=false");
			wb.openWorkbook(file);
			
			for(int i = 0; i < wb.getSheetCount(); i++) {
				context.setOutput("sheet", wb.getSheetByIndex(i).getName());
				context.pushItem();
			}
			if (includeCustomNames) {
				for(NameValue nv : wb.getNamedRanges()) {
					// Clears the last row's sheet, prefixed or not: a nested call gives the names no prefix.
					context.getOutputItem().clearAttrs("*");
					context.setOutput("customname", nv.name);
					context.setOutput("value", nv.value);
					
					context.pushItem();
				}
			}
		}
		catch(Exception e) {
			throw new ExcelException(e);
		}
	}
	
	/**
	 * Requires file, sheet, range and name, checking each before the workbook is opened.
	 */
	public static void defineName(RSBContext context) throws RSBException {
		// Make sure that the file exists
		String file = context.getInput("file");
		if (!Formatter.fileExists(file)) {
			throw new ExcelException("The file doesn't exist.");
		}
		// Make sure that the sheet is defined
		String sht = context.getInput("sheet");
		if (Formatter.isNullOrEmpty(sht)) {
			throw new ExcelException("You must specify a sheet.");
		}
		// Make sure the range is defined
		String range = context.getInput("range");
		if (Formatter.isNullOrEmpty(range)) {
			throw new ExcelException("You must specify a range.");
		}
		String name = context.getInput("name");
		if (Formatter.isNullOrEmpty(name)) {
			throw new ExcelException("You must specify a name.");
		}
		
		try {
			ExcelWorkbook wb = new ExcelWorkbook();
			wb.readLoadSheetOption("LoadSheet=false");
			wb.openWorkbook(file);
			
			// findSheet drops any "#range" part or resolves a named range, and throws if the sheet
			// is not in the workbook.
			sht = findSheet(wb, sht).name;
			// A range without a sheet qualifier gets one: sheet Data with range A1:B5 becomes
			// Data!A1:B5.
			if (range.indexOf('!') == -1) range = sht + "!" + range;
			wb.defineName(name, range, true);
			wb.saveWorkbookXml();
			
			context.setOutput("file", file);
			context.setOutput("sheet", sht);
			context.setOutput("range", range);
			context.setOutput("name", name);
			
			context.pushItem("Updated workbook: " + file, "Range [" + range + "] named to " + name);
		}
		catch(Exception e) {
			throw new ExcelException(e);
		}
		
	}
	
	/**
	 * Only the file and the name are checked before the name is removed and the workbook XML is
	 * saved.
	 */
	public static void removeName(RSBContext context) throws RSBException {
		// Make sure that the file exists
		String file = context.getInput("file");
		if (!Formatter.fileExists(file)) {
			throw new ExcelException("The file doesn't exist.");
		}

		// Make sure a name is defined
		String name = context.getInput("name");
		if (Formatter.isNullOrEmpty(name)) {
			throw new ExcelException("You must specify a name.");
		}
		
		try {
			ExcelWorkbook wb = new ExcelWorkbook();
			wb.readLoadSheetOption("LoadSheet=false");
			wb.openWorkbook(file);
			wb.removeName(name);
			wb.saveWorkbookXml();
			
			context.setOutput("file", file);
			context.setOutput("name", name);
			
			context.pushItem("Updated workbook: " + file, "Custom Name [" + name + "] was removed.");
		}
		catch(Exception e) {
			throw new ExcelException(e);
		}
	}
	
	/**
	 * Without an ID, the record goes after the table's current end. With an ID, it goes at 1-based
	 * position ID. writeRow then fills the new record.
	 */
	public static void insertRow(RSBContext context) throws RSBException {
		SheetTable sht = openSheet(context, OpenMode.OpenUpdate);
		if (sht == null) return;
		String id = context.getInput("ID");
		Worksheet wks = sht.getWorksheet();
		int row = 0;
		
		try {
			if (Formatter.isNullOrEmpty(id)) {
				// Use the last row
				switch(sht.getHeaderLocation()) {
				// For vertical tables, records run across columns, so row holds a column index
				// here.
				case Left:
				case NoneVertical:
					row = sht.getRange().getEndCol() + 1;
					wks.fireDelete(row, 1);
					break;
				case Top:
				case None:
					row = sht.getRange().getEndRow() + 1;
					wks.fireUpdate(row, 1);
					break;
				}
				// The log range name is the named range that findSheet matched, stored by
				// openSheet. It is widened by one record so the name keeps covering the data.
				if (sht.hasLogFile()) {
					// Update the log range
					String logRangeName = sht.getLogFile();
					Area rng = wks.getWorkbook().getNamedRangeValue(logRangeName);
					if (rng != Area.NONE) {
						switch(sht.getHeaderLocation()) {
						case Left:
						case NoneVertical:
							// Example: a vertical table's log range A1:D10 becomes A1:E10. The end
							// column is capped at the worksheet's maximum column index.
							rng = new Area(rng.getSheet(), rng.getStartRow(), rng.getStartCol(), rng.getEndRow(), Math.min(Worksheet.maxColumnIndex, rng.getEndCol() + 1));
							break;
						case Top:
						case None:
							// Example: a top-header table's log range A1:D10 becomes A1:D11. The
							// end row is capped at the worksheet's maximum row index.
							rng = new Area(rng.getSheet(), rng.getStartRow(), rng.getStartCol(), Math.min(Worksheet.maxRowIndex, rng.getEndRow() + 1), rng.getEndCol());
							break;
						}
						wks.getWorkbook().defineName(logRangeName, rng.getAddress(), true);
						wks.getWorkbook().saveWorkbookXml();
					}
				}
			}
			else {
				// Same 1-based ID convention as updateRow: ID 1 is record index 0.
				row = RSBUtils.getAsInt(id);
				row -= 1;
				
				switch(sht.getHeaderLocation()) {
				case Left:
				case NoneVertical:
					wks.fireDelete(row, 1);
					break;
				case Top:
				case None:
					wks.fireUpdate(row, 1);
					break;
				default:
					throw new ExcelException("The header location is not supported.");
				}
			}
			
			writeRow(context, sht, row);
		}
		catch(Exception e) {
			throw new ExcelException(e);
		}
	}
	
	/**
	 * Same ID checks as updateRow, plus a count of records that must be at least 1.
	 */
	public static void deleteRows(RSBContext context) throws RSBException {
		SheetTable sht = openSheet(context, OpenMode.OpenUpdate);
		if (sht == null) return;
		String id = context.getInput("ID");
		
		if (id == null || id.length() <= 0) throw new ExcelException("The ID must be provided to update the record.");
		int row = -1;
		try {
			row = Integer.parseInt(id) - 1;
		}
		catch(Exception ft){
			throw new ExcelException("The ID must be an integer.");
		}
		int count = RSBUtils.getAsInt(context.getInput("count"));
		if (count <= 0) throw new ExcelException("You must specify a positive number for row count to delete from the document.");
		
		Worksheet wks = sht.getWorksheet();
		try {
			// The header orientation decides whether the count applies along rows or along
			// columns.
			switch(sht.getHeaderLocation()) {
			case Left:
			case NoneVertical:
				wks.fireInsert(row, count);
				break;
			case Top:
			case None:
				wks.fireChange(row, count);
				break;
			}
		}
		catch(Exception e) {
			throw new ExcelException(e);
		}

		if (RSBUtils.getAsBool(context.getInput("recalculate"))) {	
			try {
				wks.getWorkbook().disableRecalc();
			}
			catch(Exception e) {
				throw new ExcelException(e);
			}
		}

		try {
			String file = context.getInput("file");
			wks.delete();
			context.setOutput("file", file);
			context.setOutput("sheet", wks.getName());
			// The message reports the requested count.
			context.pushItem("Updated workbook: " + file, count + " rows deleted from " + wks.getName());
		}
		catch(Exception e) {
			throw new ExcelException(e);
		}
	}
	
	/**
	 * Builds a new workbook from a template, adds one sheet with the given name, and optionally
	 * fills it from a feed or a list of column names.
	 */
	public static void createWorkbook(RSBContext context) throws RSBException {
		// Make sure that the file name is given
		String file = context.getInput("file");
		boolean overwrite = RSBUtils.getAsBool(context.getInput("overwrite"));
		if (file == null || file.length() <= 0) {
			throw new ExcelException("The file name is needed.");
		}
		
		// An existing file is deleted when overwrite is set and is otherwise an error.
		if (Formatter.fileExists(file)) {
			if (!overwrite) throw new ExcelException("File exists and overwrite was set to false.");
			Formatter.deleteFile(file);
		}
		// Make sure that the sheet is defined
		String sht = context.getInput("sheet");
		if (sht == null || sht.length() <= 0) {
			throw new ExcelException("The sheet name is needed.");
		}
		// 3. Create the file
		WorkbookTemplate.create(context, file);
		
		// 4. Load the file and modify the sheets
		try {
			ExcelWorkbook wb = new ExcelWorkbook();
			wb.readLoadSheetOption("LoadSheet=false");
			wb.openWorkbook(file);
			
			// The new sheet is appended last. Its name may match a template sheet, so all names
			// are made unique and the new sheet takes the last entry of the result.
			wb.setSheetCount(wb.getSheetCount() + 1);
			Worksheet wks = wb.getSheetByIndex(wb.getSheetCount() - 1);
			wks.setName(sht);
			
			String[] names = new String[wb.getSheetCount()];
			for(int i = 0; i < wb.getSheetCount(); i++)
				names[i] = wb.getSheetByIndex(i).getName();
			names = UniqueNames.makeUnique(names);
			
			wks.setName(names[names.length - 1]);
			
			// Create the worksheet content 
			String content = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"><dimension ref=\"A1\"/><sheetViews><sheetView tabSelected=\"1\" workbookViewId=\"0\"/></sheetViews><sheetFormatPr defaultRowHeight=\"15\"/><sheetData/><pageMargins left=\"0.7\" right=\"0.7\" top=\"0.75\" bottom=\"0.75\" header=\"0.3\" footer=\"0.3\"/></worksheet>";
			wks.load(content);
			
			// 5. Assign the data as required
			// Check to see if the data feed is set
			String feedName = context.getInput("feed");
			String columnsList = context.getInput("columnnames");
			String[] columnNames = new String[0];
			
			// When both are given, a feed takes precedence over columnnames.
			if (!Formatter.isNullOrEmpty(feedName)) {
				// Retrieve the feed and generate column names etc
				writeFeed(context, wks, feedName);
			}
			else if (!Formatter.isNullOrEmpty(columnsList)) {
				if (!Formatter.isNullOrEmpty(columnsList))
					columnNames = Formatter.split(columnsList, ",");
				// Assign the column headings
				
				// Trim the strings
				for(int i = 0; i < columnNames.length; i++)
					columnNames[i] = columnNames[i].trim();
				
				// Get the header row
				Row rowT = wks.getCellTable().getOrCreateRow(0, true);
				for(int i = 0; i < columnNames.length; i++) {
					rowT.getOrCreateCell(i, true).setValue((Object) columnNames[i], false);
				}
				
			}
			wks.delete();
			wb.saveWorkbookXml();
			context.setOutput("file", file);
			// Reports the name after uniquifying, which can differ from the sheet input.
			context.setOutput("sheet", names[names.length - 1]);
			context.pushItem();
		}
		catch(Exception ex) {
			throw new ExcelException(ex);
		}
	}
	
	
	
	
	/**
	 * Runs the feed against the current input item. The first item's attributes decide the
	 * columns, and an empty feed or attribute list writes nothing.
	 */
	private static void writeFeed(RSBContext context, Worksheet wks, String feedName) throws RSBException {
		// RUN THE FEED.
		RSBItem[] feed = context.getFeed(feedName, context.getInputItem());
		if (feed == null || feed.length <= 0) return;
		String[] names = feed[0].listAttrs();
		if (names == null || names.length <= 0) return;
		
		DependencyMap<String, String> columnMapping = new DependencyMap<String, String>();
		// When map:* inputs exist, a feed attribute is kept only if some map value equals its
		// name, ignoring case. It is then keyed by the map attribute name minus its 4-character
		// "map:" prefix. Example: map:Customer = "cust_name" gives a column Customer filled from
		// cust_name.
		String[] mappings = context.getInputItem().listAttrs("map:*");
		for(String name : names) {
			if (mappings != null) {
				// Match the mapping
				for(String mapName : mappings) {
					String mapValue = context.getInput(mapName);
					if (mapValue == null) continue;
					if (name.toLowerCase().compareTo(mapValue.toLowerCase()) == 0) {
						columnMapping.put(mapName.substring(4), name);
						break;
					}
				}
			}
			else columnMapping.put(name, name);
		}
		String[] colMap = new String[columnMapping.size()];
		int pos = 0;
		for(String item : columnMapping.keys())
			colMap[pos++] = item;		
		// Get the header row
		Row rowT = wks.getCellTable().getOrCreateRow(0, true);
		for(int i = 0; i < colMap.length; i++) {
			// Header text has ':' and '@' removed by stripAttrChars.
			rowT.getOrCreateCell(i, true).setValue((Object) stripAttrChars(colMap[i]), false);
		}
		
		// Write out the data
		for(int i = 0; i < feed.length; i++) {
			Row row = wks.getCellTable().getOrCreateRow(i + 1, true);
			for(int j = 0; j < colMap.length; j++) {
				String value = feed[i].getAttr(columnMapping.get(colMap[j]));
				row.getOrCreateCell(j, true).setValue((Object) value, false);
			}
		}
	}

	private static String stripAttrChars(String name) {
		name = Formatter.replace(name, ":", "");
		name = Formatter.replace(name, "@", "");
		return name;
	}

	/**
	 * Returns every value of a multi-valued input in index order, so cell#1 lines up with value#1.
	 * A missing attribute gives a zero-length array.
	 */
	private static String[] getInputAttrs(RSBContext context, String attrName) throws RSBException {
		RSBItem item = context.getInputItem();
		int count = item.getAttrCount(attrName);
		String[] retVal = new String[count];
		for(int i = 0; i < count; i++) retVal[i] = item.getAttr(attrName, i);
		return retVal;
	}

	/**
	 * Returns the input unchanged when empty; otherwise each name becomes a cell reference for
	 * record pos.
	 */
	private static String[] resolveCells(SheetTable sht, String[] cells, int pos) throws RSBException {
		if (cells.length <=0) return cells;
		String[] cellNames = new String[cells.length];
		String[] columns = sht.getColumnNames();
		for(int i = 0; i < cells.length; i++) {
			cellNames[i] = resolveCell(cells[i], sht.getRange(), sht.getHeaderLocation(), pos, columns);
		}
		return cellNames;
	}

	/**
	 * Turns a column name or reference into a cell reference for a record index, using the header
	 * position. Bottom and Right fall through to the unsupported error.
	 */
	private static String resolveCell(String cell, Area range, HeaderPosition headerLoc, int row, String[] columns) throws RSBException {
		if (cell == null || cell.length() == 0)
			throw new ExcelException("The cell name cannot be null.");

		int pos = -1;
		switch(headerLoc) {
		case None:
			// Without headers, a valid reference passes through; otherwise the input is taken as a
			// column and the 1-based record row is appended, so "c" at record 4 gives "C5".
			if (ValueConverter.isCellRef(cell)) return cell;
			else return cell.toUpperCase() + (row + 1);
		case Left:
			pos = indexOfCell(columns, cell, true, true);
			if (pos < 0)
				throw new ExcelException("The cell [" + cell + "] could not be found.");
			// The header name's index picks the row, offset from the range start: start row 0 with
			// "Price" at index 2 gives row number 3. The record index picks the column.
			return ValueConverter.columnName(row) + (range.getStartRow() + pos + 1);
		case NoneVertical:
			// The first character is dropped and the rest is kept as the row number, with the
			// column taken from the record index: "A7" gives row 7 in that record's column.
			return ValueConverter.columnName(row) + cell.substring(1);
		case Top:
			pos = indexOfCell(columns, cell, true, true);
			if (pos < 0)
				throw new ExcelException("The cell [" + cell + "] could not be found.");
			// The header index plus the range's start column picks the column: start column 0,
			// header at index 1 and record 4 give columnName(1) followed by 5.
			return ValueConverter.columnName(range.getStartCol() + pos) + (row + 1);
		default:
			throw new ExcelException("The headerlocation is not supported.");
		}
	}
	
	/**
	 * Matches the raw header names first, then their attribute-name forms. A name as selectRows
	 * outputs it, through toAttrName, therefore still finds its column.
	 */
	private static int indexOfCell(String[] columns, String value, boolean caseinsensitive, boolean allowStrip) {
		String[] strippedColumns = new String[columns.length];
		if (allowStrip) {
			for(int i = 0; i < columns.length; i++) strippedColumns[i] = Formatter.toAttrName(columns[i]);
		}
		int pos = findIndex(columns, value, caseinsensitive);
		if (pos < 0 && allowStrip) pos = findIndex(strippedColumns, value, caseinsensitive);
		return pos;
	}

	/**
	 * Null entries are skipped and the first match wins, so duplicate headers resolve to the
	 * lowest index. Returns -1 when nothing matches or the list or value is missing.
	 */
	private static int findIndex(String[] clist, String value, boolean caseinsensitive) {
		if (clist == null || clist.length <=0 || value == null) return -1;
		int pos = -1;
		
		if (caseinsensitive) value = value.toLowerCase();
		
		for(int i = 0; i < clist.length; i++) {
			if (clist[i] == null) continue;
			String cmpTo = clist[i];
			if (caseinsensitive) cmpTo = cmpTo.toLowerCase();
			if (cmpTo.equals(value)) return i;
		}
		return pos;
	}
	
	/**
	 * Resolves and loads the sheet, configures a SheetTable for it, and clamps its range to the
	 * used area. Returns null when that area is empty.
	 */
	private static SheetTable openSheet(RSBContext context, OpenMode mode) throws RSBException {
		boolean ignoreCalcError = RSBUtils.getAsBool(context.getInput("ignorecalcerror"));
		boolean recalculate = RSBUtils.getAsBool(context.getInput("recalculate"));
		boolean autodiscover = RSBUtils.getAsBool(context.getInput("autodiscovercolumntype"));
		String logFileName = context.getInput("logfile");
		
		// Make sure that the file exists
		String file = context.getInput("file");
		// Make sure that the sheet is defined
		String sht = context.getInput("sheet");
		String headerLoc = context.getInput("headerlocation");
		String limit = context.getInput("limit");
		String emptyTextMode = context.getInput("emptytextmode");
		HeaderPosition hPos = HeaderPosition.None;
		// A missing headerlocation means None; unrecognised text becomes NoneVertical in
		// parseHeaderLocation.
		if (headerLoc != null)
			hPos = parseHeaderLocation(headerLoc);
		
		int nLimit = -1;
		// A non-numeric limit throws NumberFormatException here, before the file is even checked.
		if (limit != null && limit.length() > 0)
			nLimit = Integer.parseInt(limit);
				
		if (!Formatter.fileExists(file)) {
			throw new ExcelException("The file doesn't exist.");
		}
		ExcelWorkbook wb = new ExcelWorkbook();
		Worksheet wks = null;
		CalcLogger calcLogger = null;
		SheetTable sheetT = new SheetTable();
		Area rng = null;
		String[] headerNames = getHeaderNames(context);
		
		// 1. Open the file
		// 2. Use the rangeName option
		// 3. Construct the sheetTable object. The SheetTable object encapsulates the fetched data.
		// 4. Return the sheetTable object
		try {
			wb.readLoadSheetOption("LoadSheet=false");
			wb.openWorkbook(file);
			
			if (logFileName != null && logFileName.length() > 0) {
				// The calculation progress listener gets the logfile name from the input. It is
				// separate from the log range name set on the SheetTable below.
				wb.setProgressListener(new CalcLogger(context, logFileName));
			}
			
			ColumnSpec spec = findSheet(wb, sht);
			sht = spec.name;
			wks = wb.getSheetByName(sht);
			if (spec.label != null && spec.label.length() > 0) {
				// The label comes either from "sheet#range" or from a named range's value, and it
				// narrows the table to that area.
				rng = new Area(wks, spec.label);
			}
			// format holds the matched named range's name, or null, and insertRow later grows that
			// name.
			sheetT.setLogFile(spec.format);
			sheetT.setRecalculate(recalculate);
			sheetT.setCriteria(context.getInput("criteria"));
			sheetT.setHeaderLocation(hPos);
			sheetT.setMaxRow(nLimit);
			sheetT.attach(wks);
			sheetT.setRange(rng);
			sheetT.setCustomHeaders(headerNames);
			sheetT.reset();
			// A partial read stops loading at the range's last row; an update or a recalculating read
			// saves the whole sheet, and an ordered read must sort every row before its limit.
			if (mode == OpenMode.OpenUpdate || recalculate || !Formatter.isNullOrEmpty(context.getInput("orderby"))) wks.rowListenerEnabled = false;
			
			// Load the sheet and get its used range
			wb.loadSheet(sht);
			// The sheet is looked up again after loadSheet, and its dimension is what gets read
			// below.
			wks = wb.getSheetByName(sht);
		}
		catch(Exception e) {
			throw new ExcelException(e);
		}
		Area bounds = wks.dimension;
		// A sheet with no used cells yields null, which each caller treats as "nothing to do".
		if (bounds.getRowCount() <=0 || bounds.getColumnCount() <=0) return null;
		
		int lMaxCol = -1, lMinCol = -1, lMaxRow = -1, lMinRow = -1;
		int startRow = -1, startCol = -1, endRow = -1, endCol = -1;
		
		// Grab the smallest bounds
		if (rng != null) {
			startRow = Math.max(rng.getStartRow(), bounds.getStartRow());
			startRow = Math.min(startRow, bounds.getEndRow());
			startCol = Math.max(rng.getStartCol(), bounds.getStartCol());
			startCol = Math.min(startCol, bounds.getEndCol());
			
			endRow = Math.min(rng.getEndRow(), bounds.getEndRow());
			endRow = Math.max(endRow, bounds.getStartRow());
			endCol = Math.min(rng.getEndCol(), bounds.getEndCol());
			endCol = Math.max(endCol, bounds.getStartCol());
		}
		else {
			startRow = bounds.getStartRow();
			startCol = bounds.getStartCol();
			endRow = bounds.getEndRow();
			endCol = bounds.getEndCol();
		}
		Area finalRange = new Area(wks, startRow, startCol, endRow, endCol);
		if (finalRange.getRowCount() <=0 || finalRange.getColumnCount() <=0) return null;
		
		try {
			// Only reads set doRecalc. Saving for recalculation happens only on a read with
			// recalculate set, and a failed save is ignored.
			boolean doRecalc = (mode == OpenMode.OpenRead);
			if (recalculate) wb.setRecalc(!doRecalc);
			
			if (doRecalc && sheetT.recalculate) {
				try {
					wks.delete();
					wb.saveWorkbookXml();
				}
				catch(Exception e) {
					// Save is not available - don't process
				}
			}
		}
		catch(Exception e) {
			// Calculations and formulas disabled
			if (!ignoreCalcError)
				throw new ExcelException(e);
		}
		
		
		// The clamped area replaces the requested range set earlier.
		sheetT.setRange(finalRange);
		
		// Return the assembled range
		sheetT.detectTypes = autodiscover;
		// Matching ignores case. A null value means AsIs, and an unrecognised value leaves the
		// SheetTable's own setting untouched.
		if (emptyTextMode == null)
			sheetT.emptyTextMode = EmptyTextMode.AsIs;
		else if (emptyTextMode.equalsIgnoreCase("AsIs"))
			sheetT.emptyTextMode = EmptyTextMode.AsIs;
		else if (emptyTextMode.equalsIgnoreCase("EmptyAsNull"))
			sheetT.emptyTextMode = EmptyTextMode.EmptyAsNull;
		else if (emptyTextMode.equalsIgnoreCase("NullAsEmpty"))
			sheetT.emptyTextMode = EmptyTextMode.NullAsEmpty;
		return sheetT;
	}
	
	/**
	 * Copies the row set into the table made by createTable, one executeUpdate per row. Values are
	 * bound in column order, and nulls are bound too so the later columns stay aligned.
	 */
	private static void writeRows(SheetTable sheetT, SqliteDb sqlite) throws RSBException {
		RowSet rst = sheetT.buildRowSet();
		Worksheet wks = sheetT.getWorksheet();
		CellValueType[] colTypes = rst.getColumnTypes();
		Vector<String> columnNames = new Vector<String>();
		columnNames.addAll(Arrays.asList(rst.getColumnNames()));
		
		// Create a new table with the columns
		try {
			createTable(rst, sqlite);
			// Insert the rows one at a time
			sqlite.prepare(SqliteUtils.buildInsertSql(wks.getName(), columnNames));
			// Read the row values one at a time
			for(int i = 0; i < rst.rowCount(); i++) {
				Object[] values = rst.getRow(i);
				if (values == null) continue;
				for(int j = 0; j < values.length; j++) {
					Object value = values[j];
					if (value == null) sqlite.bind(value);
					else {
						// Column 0 fills the ID column and is bound unchanged.
						if (j == 0) sqlite.bind(value);
						else {
							// Write the value
							switch(colTypes[j]) {
							case Number:
								sqlite.bind(value);
								break;
							case Boolean:
								sqlite.bind(value);
								break;
							case DateTime:
								// DateTime values are bound as text in the shared date format.
								// Other types are bound as they are.
								value = dateFormat.format((Date)value);
								sqlite.bind(value);
								break;
							default:
								sqlite.bind(value);
							}
						}
					}
				}
				sqlite.executeUpdate();
			}
		}
		catch(Exception e) {
			throw new ExcelException(e);
		}
	}
	
	/**
	 * The first column is always declared "ID INTEGER", whatever its header says. Others map to
	 * NUMERIC (Number, Boolean), DATETIME or TEXT. Example: names [ID, Name, Price] with types
	 * Text and Number give CREATE TABLE [Sheet1] (ID INTEGER,[Name] TEXT,[Price] NUMERIC);
	 */
	private static void createTable(RowSet rst, SqliteDb sqlite) throws Exception {
		StringBuilder sbSql = new StringBuilder();
		Worksheet wks = rst.owner.getWorksheet();
		String[] columnNames = rst.getColumnNames();
		CellValueType[] colTypes = rst.getColumnTypes();
		
		sbSql.append("CREATE TABLE [" + wks.getName() + "] (");
		sbSql.append("ID INTEGER");
		
		for(int i = 1; i < columnNames.length; i++) {
			sbSql.append(",");
			sbSql.append("[" + columnNames[i] + "] ");
			switch(colTypes[i]) {
			case Number:
			case Boolean:
				sbSql.append("NUMERIC");
				break;
			case DateTime:
				sbSql.append("DATETIME");
				break;
			default:
				sbSql.append("TEXT");
				break;
			}
		}
		
		// Append the table definition
		sbSql.append(");");
		SqliteUtils.execute(sqlite, sbSql.toString());
	}
	
	/**
	 * Splits headernames on commas with no trimming, unlike columnnames in createWorkbook. Empty
	 * input gives an empty array.
	 */
	private static String[] getHeaderNames(RSBContext context) throws RSBException {
		String headerNames = context.getInput("headernames");
		String[] columnNames = new String[0];
		if (!Formatter.isNullOrEmpty(headerNames))
			columnNames = Formatter.split(headerNames, ",");
		return columnNames;
	}
	
	/**
	 * Matching ignores case, and any unrecognised text maps to NoneVertical.
	 */
	private static HeaderPosition parseHeaderLocation(String headerLoc) {
		headerLoc = headerLoc.toLowerCase();
		if (headerLoc.compareTo("top") == 0) return HeaderPosition.Top;
		if (headerLoc.compareTo("bottom") == 0) return HeaderPosition.Bottom;
		if (headerLoc.compareTo("none") == 0) return HeaderPosition.None;
		if (headerLoc.compareTo("left") == 0) return HeaderPosition.Left;
		if (headerLoc.compareTo("right") == 0) return HeaderPosition.Right;
		if (headerLoc.compareTo("nonevertical") == 0) return HeaderPosition.NoneVertical;
		return HeaderPosition.NoneVertical;
	}
	
	/**
	 * Resolves the sheet name and optional cell range from a sheet spec, then throws unless the
	 * sheet exists.
	 */
	private static ColumnSpec findSheet(ExcelWorkbook wb, String sheetName) throws RSBException {
		int ipos = -1;
		ColumnSpec retVal = new ColumnSpec();
		retVal.name = sheetName;
		
		/*
		 * A '#' separates the sheet name from a cell range. Without it the name
		 * may be a named range.
		 */
		ipos = sheetName.indexOf('#');
		if (ipos > -1) {
			// Looks like we have a sheet and a label
			retVal.name = sheetName.substring(0, ipos);
			// Example: "Data#A1:C10" gives sheet Data with label A1:C10.
			retVal.label = sheetName.substring(ipos + 1);
		}
		else {
			// Check to see if the name is a named range
			for(NameValue nv : wb.getNamedRanges()) {
				String name = nv.name;
				if (name.toLowerCase().equals(sheetName.toLowerCase())) {
					// Named Range found
					String value = nv.value;
					retVal.format = name;
					retVal.required = true;
					// Parse the named range value
					ipos = value.indexOf('!');
					if (ipos > -1) {
						String bookName = value.substring(0, ipos);
						// Strip the quotes
						if (bookName.startsWith("'") && bookName.endsWith("'"))
							bookName = bookName.substring(1, bookName.length() - 1);
						retVal.name = bookName;
						retVal.label = value.substring(ipos + 1);
						retVal.label = retVal.label.replaceAll(Pattern.quote("$"), EMPTY);
						
						if (!ValueConverter.isRangeRef(retVal.label))
							throw new ExcelException("Bad cell range encountered. Range: [" + value + "].");
					}
					break;
				}
			}
		}
		
		// Check if the sheet exists
		boolean sheetExists = false;
		// The existence check ignores case. Sheets whose lookup throws are skipped rather than
		// failing the search.
		for(int i = 0; i < wb.getSheetCount(); i++) {
			try {
				Worksheet wks = wb.getSheetByIndex(i);
				if (Formatter.isNullOrEmpty(retVal.name)) continue;
				if (wks.getName().toLowerCase().equals(retVal.name.toLowerCase())) {
					sheetExists = true;
					break;
				}
			}
			catch(Exception ex) {
				continue;
			}
		}
		
		if (!sheetExists) {
			String message = "The sheet " + retVal.name + " does not exist.";
			// The extra hint is added only for an explicit "sheet#range" spec, not for a named
			// range.
			if (!Formatter.isNullOrEmpty(retVal.label) && !retVal.required)
				message += "You can only specify a range within an existing Sheet.";
			throw new ExcelException(message);
		}
		
		return retVal;
	}
}
