package BriroLor;

/**
 * Processes changes to the cells of a workbook and keeps the formulas of
 * dependent cells up to date.
 * 
 */
class CellChangeManager {

	public static int CODE_101 = 101;
	public static int CODE_102 = 102;
	public static int CODE_103 = 103;
	public static int CODE_104 = 104;
	public static int CODE_105 = 105;
	public static int CODE_106 = 106;
	public static int CODE_107 = 107;
	public static int CODE_108 = 108;
	public static int CODE_109 = 109;
	public static int CODE_110 = 110;
	public static int CODE_111 = 111;
	public static int CODE_112 = 112;
	public static int CODE_113 = 113;
	public static int CODE_116 = 116;
	public static int CODE_117 = 117;
	public static int CODE_118 = 118;
	public static int CODE_119 = 119;
	public static int CODE_120 = 120;
	public static int CODE_121 = 121;
	public static int CODE_200 = 200;
	public static int CODE_201 = 201;

	private ValueHandler session;

	private FormulaException failure;

	private ExcelWorkbook document;

	/**
	 * Cells whose formulas have to be cloned after the current edit operation,
	 * keyed by sheet index, row and column.
	 */
	private DependencyMap<Long, Cell> pendingCells;

	private ShiftInfo lastOp;

	private FormulaParser formulaParser;

	DependencyTable changedRange;

	CellQueue queue;

	DependencyMap<Long, Cell> inner;

	/**
	 * Constructs the change manager for the workbook.
	 * 
	 * @param document
	 *            the workbook instance
	 */
	public CellChangeManager(ExcelWorkbook document) {
		this.document = document;
		this.formulaParser = new FormulaParser(document);
		this.pendingCells = new DependencyMap<Long, Cell>();
		this.queue = new CellQueue();
		this.changedRange = new DependencyTable();
		this.inner = new DependencyMap<Long, Cell>();
	}

	/**
	 * Sets the value handler and passes it on to the formula parser.
	 */
	public void setSession(ValueHandler session) {
		this.session = session;
		formulaParser.setListener(session);
	}

	public void setErrorHandler(FormulaException failure) {
		this.failure = failure;
	}

	/**
	 * Forces the evaluate of all cells that have changed. If <code>force</code> is
	 * true, then all formulas are forced to be recalculated.
	 * 
	 * @param force
	 *            true to force recalc for the entire workbook, false to recalc
	 *            only cells that are dirty
	 * @throws FormulaException
	 */
	public void flush(boolean force) throws FormulaException {
		// Formulas are compiled before recalculation, because queued cells need parsed formulas.
		if (!document.getEvalContext().formulasParsed) {
			prepare(force);
		}

		// Add all of the pending cells to the queue to be recalculated, and then
		// recalculate them
		for (Cell cell : inner.values()) {
			queue.add(cell);
		}

		while (queue.remaining() > 0) {
			Cell cell = queue.next();
			if (cell.formulaState != 0) {
				// Throw exception if the current recalculation failed for some
				// reason.
				if (cell.resolveValue() == ErrorValue.FAILED && failure != null
						&& !document.getEvalContext().ignoresErrors()) {
					throw failure;
				}
			}
		}

		// Reset the parsing formula table
		queue.reset();
		// After a successful flush, a later prepare(false) skips recompiling.
		document.getEvalContext().calculated = true;
	}

	/**
	 * Parses all of the formulas for all of the cells in this workbook. This
	 * method is used internally to parse the formulas when a workbook is changed.
	 * 
	 * @param force
	 *            true to parse the formulas even if the workbook was already
	 *            calculated
	 * @throws FormulaException
	 */
	public void prepare(boolean force) throws FormulaException {
		// Without force, an already calculated workbook is not recompiled and the queue is only
		// cleared.
		if (!force && document.getEvalContext().calculated) {
			queue.reset();
			return;
		}

		for (int i = 0; i < document.getSheetCount(); i++) {
			Worksheet sheet = document.getSheetByIndex(i);
			for (int j = 0; j < sheet.getCellTable().getRowCount(); j++) {
				Row row = sheet.getCellTable().getRow(j);
				for (int k = 0; k < row.getCellCount(); k++) {
					Cell cell = row.getCell(k);
					cell.compileFormula();
				}
			}
		}

		if (document.getEvalContext().calculated) {
			queue.reset();
		}
		document.getEvalContext().formulasParsed = true;
	}

	/**
	 * Returns the formula parser for this workbook.
	 * 
	 * @return the formulaParser
	 */
	public FormulaParser getDirtyTracker() {
		return formulaParser;
	}

	/**
	 * Returns the last edit operation that was performed on the workbook.
	 * 
	 * @return the lastOp
	 */
	public ShiftInfo getLastOp() {
		return lastOp;
	}

	/**
	 * Deletes columns of a worksheet.
	 * 
	 * @param sheet
	 *            the worksheet to modify
	 * @param index
	 *            the first column index of the range
	 * @param count
	 *            the number of columns in the range
	 */
	public void insertRange(Worksheet sheet, int index, int count)
			throws FormulaException {
		if (count <= 0) {
			return;
		}

		if (!document.getEvalContext().formulasParsed) {
			prepare(true);
		}

		// The order matters: formulas at and after the edit point are detached, their dependents
		// are collected, and affected formula cells are gathered before the table changes.
		detachCellsBefore(sheet, -1, index);
		collectCells(sheet, -1, index);
		// Formula cells are gathered from the end of the deleted block onward, as they move left.
		// Insertion uses the start index.
		collectMergedCells(sheet, -1, index + count);

		// The operation kind is 1 for column delete, 2 for column insert, 3 for row insert and 4
		// for row delete (see CellRef.withContext). The last operation is stored before cloning,
		// so withContext can read it through getLastOp.
		lastOp = new ShiftInfo(sheet, 1, index, count);

		commitPending();
		sheet.getCellTable().insertRange(index, count);
	}

	/**
	 * Inserts columns into a worksheet.
	 * 
	 * @param sheet
	 *            the worksheet to modify
	 * @param index
	 *            the first column index of the range
	 * @param count
	 *            the number of columns in the range
	 */
	public void deleteRange(Worksheet sheet, int index, int count)
			throws FormulaException {
		if (count <= 0) {
			return;
		}

		if (!document.getEvalContext().formulasParsed) {
			prepare(true);
		}

		detachCellsBefore(sheet, -1, index);
		collectCells(sheet, -1, index);
		collectMergedCells(sheet, -1, index);

		lastOp = new ShiftInfo(sheet, 2, index, count);

		commitPending();

		sheet.getCellTable().deleteRange(index, count);
	}

	/**
	 * Deletes rows of a worksheet.
	 * 
	 * @param sheet
	 *            the worksheet to modify
	 * @param index
	 *            the first row index of the range
	 * @param count
	 *            the number of rows in the range
	 */
	public void clearRange(Worksheet sheet, int index, int count)
			throws FormulaException {
		if (count <= 0) {
			return;
		}

		if (!document.getEvalContext().formulasParsed) {
			prepare(true);
		}

		detachCellsBefore(sheet, index, -1);
		collectCells(sheet, index, -1);
		collectMergedCells(sheet, index + count, -1);

		lastOp = new ShiftInfo(sheet, 4, index, count);

		commitPending();
		sheet.getCellTable().clearRange(index, count);
	}

	/**
	 * Inserts rows into a worksheet.
	 * 
	 * @param sheet
	 *            the worksheet to modify
	 * @param index
	 *            the first row index of the range
	 * @param count
	 *            the number of rows in the range
	 */
	public void mergeRange(Worksheet sheet, int index, int count)
			throws FormulaException {
		if (count <= 0) {
			return;
		}

		if (!document.getEvalContext().formulasParsed) {
			prepare(true);
		}

		detachCellsBefore(sheet, index, -1);
		collectCells(sheet, index, -1);
		collectMergedCells(sheet, index, -1);

		lastOp = new ShiftInfo(sheet, 3, index,
				count);

		commitPending();
		sheet.getCellTable().mergeRange(index, count);
	}

	/**
	 * Moves the queued cells into the pending cells, clones the formulas of all
	 * pending cells and updates the formulas of the defined names.
	 */
	private void commitPending() {
		while (queue.remaining() > 0) {
			Cell cp = queue.next();

			// The cell key packs the sheet index above bit 34, the row from bit 14 and the column
			// below. It is unique only while the column is under 16384 and the row is under 1<<20.
			Long p = ((long) cp.getSheet().getSheetIndex() << 34L)
					+ ((long) cp.row << 14L) + cp.column;
			// A cell already pending keeps its first entry, so each cell is cloned once.
			if (!pendingCells.containsKey(p)) {
				pendingCells.put(p, cp);
			}
		}
		queue.reset();

		// The parser is reset before cloning so that clones do not reuse stale parse state.
		formulaParser.reset();

		for (Cell cp : pendingCells.values()) {
			cp.cloneFormula();
		}

		pendingCells.clear();

		// Update all the cell names so that they are correct according to the
		// move up or move left update rules
		for (NamedReference na : document.getNamedRangeMap().values()) {
			try {
				AbstractNode p = (AbstractNode) na.getFormula().clone();
				na.setFormula(p.withContext(0, 0, null, document));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Detaches formulas from all cells in the specified range (meaning they no
	 * longer have formulas as values)
	 * 
	 * @param row
	 *            the row to start with
	 * @param column
	 *            the column to start with
	 */
	private void detachCellsBefore(Worksheet sheet, int row, int column) {
		// A negative bound means "no limit" on that axis and is clamped to 0.
		row = row < 0 ? 0 : row;
		column = column < 0 ? 0 : column;

		for (int x = 0; x < sheet.getCellTable().getRowCount(); x++) {
			Row rr = sheet.getCellTable().getRow(x);
			for (int y = 0; y < rr.getCellCount(); y++) {
				Cell cp = rr.getCell(y);
				if (cp.row >= row && cp.column >= column) {
					changedRange.remove(cp);
					cp.detachFormula();
				}
			}
		}
	}

	/**
	 * Collects the cells that depend on the cells of the particular range, and
	 * the cells of the changed range, into the pending cells.
	 * 
	 * @param sheet
	 *            the worksheet to check
	 * @param row
	 *            the starting row
	 * @param column
	 *            the starting column
	 */
	private void collectCells(Worksheet sheet, int row, int column) {
		row = row < 0 ? 0 : row;
		column = column < 0 ? 0 : column;

		for (int x = 0; x < sheet.getCellTable().getRowCount(); x++) {
			Row r = sheet.getCellTable().getRow(x);
			for (int y = 0; y < r.getCellCount(); y++) {
				Cell cp = r.getCell(y);
				if (cp.row >= row && cp.column >= column
						&& cp.dependents != null) {
					for (Long dependent : cp.dependents.keySet()) {
						if (!pendingCells.containsKey(dependent)) {
							pendingCells.put(dependent, cp.dependents
									.get(dependent));
						}
					}
				}
			}
		}

		// Add all the additional cells
		for (Cell cp : changedRange.getEntries().keySet()) {
			Long p = ((long) cp.getSheet().getSheetIndex() << 34L)
					+ ((long) cp.row << 14L) + cp.column;
			if (!pendingCells.containsKey(p)) {
				pendingCells.put(p, cp);
			}
		}
	}

	/**
	 * Passes all cells within the specified range to the changed range and adds
	 * the cells with formulas to the pending cells.
	 * 
	 * @param sheet
	 *            the worksheet being modified
	 * @param row
	 *            the starting row which is being affected
	 * @param column
	 *            the starting column which is being affected
	 */
	private void collectMergedCells(Worksheet sheet, int row, int column) {
		row = row < 0 ? 0 : row;
		column = column < 0 ? 0 : column;

		for (int x = 0; x < sheet.getCellTable().getRowCount(); x++) {
			Row rr = sheet.getCellTable().getRow(x);
			for (int y = 0; y < rr.getCellCount(); y++) {

				Cell cp = rr.getCell(y);
				if (cp.row >= row && cp.column >= column) {
					changedRange.remove(cp);

					// Cells with formulas have to be updated as well
					if (cp.hasFormula()) {
						Long p = ((long) cp.getSheet().getSheetIndex() << 34L)
								+ ((long) cp.row << 14L) + cp.column;
						if (!pendingCells.containsKey(p)) {
							pendingCells.put(p, cp);
						}
					}
				}
			}
		}
	}
}
