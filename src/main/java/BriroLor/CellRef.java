/*
 * Represents a reference to a single cell, optionally pinned to one worksheet, whose row and
 * column bounds are resolved against the row and column of the cell being evaluated. Evaluation
 * turns the resolved position either into the referenced cell's value or into a one-cell
 * AreaResult. Rendering produces A1 or R1C1 text. withContext rewrites the bounds in place after
 * the row or column shift recorded as the workbook's last operation. attach and detach keep the
 * referenced cell's dependents map in step with the formula cell that holds this reference.
 */
package BriroLor;

class CellRef extends AbstractNode {
    /**
     * When null, the sheet the reference is evaluated in, or the dependent cell's own sheet in
     * attach and detach, is used instead.
     */
    private Worksheet sheet;
    /**
     * Resolved against the evaluating row; in R1C1 output a relative bound prints its stored value
     * as a bracketed offset, an absolute one prints the resolved index plus one.
     */
    private RefPosition rowBound;
    private RefPosition colBound;

    public CellRef(RefPosition rowBound, RefPosition colBound, Worksheet sheet) {
        this.rowBound = rowBound;
        this.colBound = colBound;
        this.sheet = sheet;
    }

    @Override
    protected Object executeInternal(int row, int col, Worksheet context, StateFlags state) {
        // A sheet fixed on the node takes priority over the sheet passed in by the caller.
        Worksheet target = this.sheet;
        if (target == null) {
            target = context;
        }

        // A resolved position outside the grid gives Area.NONE, which becomes #REF! instead
        // of a lookup.
        Area area = this.resolveArea(row, col, target);
        if (area == Area.NONE) {
            return ErrorValue.REF;
        }

        // With the flag on, the single cell's value is read, passing false so an absent cell is
        // not created; a cell missing from the table yields null rather than an error.
        if (state.isEnabled()) {
            Cell cell = target.getCellTable().getCell(area.getStartRow(), area.getStartCol(), false);
            return cell == null ? null : cell.resolveValue();
        }

        // With the flag off, the caller gets the resolved one-cell area itself rather than its
        // content.
        return new AreaResult(area);
    }

    /**
     * Gives a one-cell area whose start and end coincide, e.g. bounds resolving to row 7 and
     * column 2 give Area(context, 7, 2, 7, 2); a null context or a position rejected by
     * ValueConverter.isValidCell gives Area.NONE.
     */
    public Area resolveArea(int row, int col, Worksheet context) {
        if (context == null) {
            return Area.NONE;
        }

        int boundRow = this.rowBound.resolve(row);
        int boundCol = this.colBound.resolve(col);
        return !ValueConverter.isValidCell(boundRow, boundCol)
            ? Area.NONE
            : new Area(context, boundRow, boundCol, boundRow, boundCol);
    }

    @Override
    public String render(int row, int col, EvalContext2 flags) {
        // The node's own sheet is passed, so a sheet prefix appears only when the reference is
        // pinned to a sheet.
        return formatReference(this.rowBound, this.colBound, row, col, this.sheet, flags);
    }

    public RefPosition getRowBound() {
        return this.rowBound;
    }

    public RefPosition getColBound() {
        return this.colBound;
    }

    public Worksheet getSheet() {
        return this.sheet;
    }

    /**
     * Builds the reference text for a cell at (row, col); e.g. in R1C1 mode an absolute row bound
     * resolving to 4 prints R5, a relative one storing -2 prints R[-2], and a relative one storing
     * 0 prints just R.
     */
    public static String formatReference(RefPosition rowBound, RefPosition colBound, int row, int col, Worksheet sheet, EvalContext2 flags) {
        StringBuffer buffer = new StringBuffer();
        int boundRow = rowBound.resolve(row);
        int boundCol = colBound.resolve(col);
        // A negative index is allowed only for a bound equal to RefPosition.UNSPECIFIED, and that part is
        // then left out of the output.
        if ((rowBound == RefPosition.UNSPECIFIED || boundRow >= 0) && boundRow < Worksheet.maxRowIndex && (colBound == RefPosition.UNSPECIFIED || boundCol >= 0) && boundCol < Worksheet.maxColumnIndex) {
            // The sheet name is wrapped in single quotes when ValueConverter.isSimpleName rejects
            // it, and is always followed by "!".
            if (sheet != null) {
                String name = sheet.getName();
                boolean simple = ValueConverter.isSimpleName(name);
                if (!simple) {
                    buffer.append("'");
                }

                buffer.append(name);
                if (!simple) {
                    buffer.append("'");
                }

                buffer.append("!");
            }

            // The iterative flag selects R1C1 style, row part first; otherwise A1 style is
            // written, column part first, with "$" before each absolute part.
            if (flags.isIterative()) {
                if (boundRow >= 0) {
                    buffer.append("R");
                    if (rowBound.isRelative()) {
                        if (rowBound.getValue() != 0) {
                            buffer.append("[");
                            buffer.append(rowBound.getValue());
                            buffer.append("]");
                        }
                    } else {
                        buffer.append(boundRow + 1);
                    }
                }

                if (boundCol >= 0) {
                    buffer.append("C");
                    if (colBound.isRelative()) {
                        if (colBound.getValue() != 0) {
                            buffer.append("[");
                            buffer.append(colBound.getValue());
                            buffer.append("]");
                        }
                    } else {
                        buffer.append(boundCol + 1);
                    }
                }
            } else {
                // A part whose resolved index is negative is skipped, so an UNSPECIFIED row leaves
                // only the column text.
                if (boundCol >= 0) {
                    if (!colBound.isRelative()) {
                        buffer.append("$");
                    }

                    buffer.append(ValueConverter.columnName(boundCol));
                }

                if (boundRow >= 0) {
                    if (!rowBound.isRelative()) {
                        buffer.append("$");
                    }

                    buffer.append(boundRow + 1);
                }
            }

            return buffer.toString();
        } else {
            // Any index at or past the grid maximum, or negative on a specified bound, gives the
            // error text of ErrorValue.REF instead of a reference.
            return ErrorValue.REF.getText();
        }
    }

    @Override
    public AbstractNode withContext(int row, int col, Worksheet context, ExcelWorkbook workbook) {
        // Kinds 1 and 4 remove count columns or rows starting at start, kinds 2 and 3 insert them;
        // the bound objects are changed in place and shared by the returned node, so this node
        // sees the shift too.
        ShiftInfo shift = workbook.getOptions().getLastOp();
        // A null context falls back to the pinned sheet, and target then falls back to that
        // context.
        if (context == null) {
            context = this.sheet;
        }

        Worksheet target = this.sheet;
        if (target == null) {
            target = context;
        }

        int boundRow = this.rowBound.resolve(row);
        int boundCol = this.colBound.resolve(col);
        int start;
        int end;
        // A position already outside the grid becomes a #REF! value before any shift is looked at.
        if (!ValueConverter.isValidCell(boundRow, boundCol)) {
            return new ValueRef(ErrorValue.REF);
        } else {
            // Column removal, e.g. start 3 and count 2 remove columns 3 and 4; a reference to
            // column 4 on the shifted sheet becomes #REF!, while an absolute reference to column 6
            // is moved to 4.
            if (shift.getKind() == 1) {
                start = shift.getStart();
                end = shift.getCount();
                if (target == shift.getSheet() && boundCol >= start && boundCol < start + end) {
                    return new ValueRef(ErrorValue.REF);
                }

                if (target == context) {
                    // The offset shrinks by count, toward zero, when the span between the
                    // formula's column and the referenced column crosses the removed block; e.g.
                    // formula at column 1 with offset 5 refers to column 6, and with start 3 and
                    // count 2 the offset becomes 3, referring to column 4.
                    if (this.colBound.isRelative()) {
                        int srcColumn = Math.min(boundCol, col);
                        int oldNum = Math.max(boundCol, col);
                        if (srcColumn < start + end && oldNum > start) {
                            oldNum = this.colBound.getValue();
                            this.colBound.setValue(oldNum >= 0 ? oldNum - end : oldNum + end);
                        }
                    } else if (boundCol > start) {
                        this.colBound.setValue(boundCol - end);
                    }
                } else if (context == shift.getSheet()) {
                    if (this.colBound.isRelative() && shift.getStart() < col) {
                        this.colBound.setValue(this.colBound.getValue() + end);
                    }
                } else if (shift.getStart() < boundCol) {
                    this.colBound.setValue(this.colBound.getValue() - end);
                }
            } else if (shift.getKind() == 2) {
                start = shift.getStart();
                end = shift.getCount();
                if (target == context) {
                    if (this.colBound.isRelative()) {
                        int srcColumn = Math.min(boundCol, col);
                        int oldNum = Math.max(boundCol, col);
                        if (start > srcColumn && start <= oldNum) {
                            oldNum = this.colBound.getValue();
                            this.colBound.setValue(oldNum >= 0 ? oldNum + end : oldNum - end);
                        }
                    } else if (boundCol >= start) {
                        this.colBound.setValue(boundCol + end);
                    }
                } else if (context == shift.getSheet()) {
                    // Mirrors the removal branch: the relative offset drops by count when the
                    // insertion starts at or left of the formula's column.
                    if (this.colBound.isRelative() && shift.getStart() <= col) {
                        this.colBound.setValue(this.colBound.getValue() - end);
                    }
                } else if (shift.getStart() <= boundCol) {
                    this.colBound.setValue(this.colBound.getValue() + end);
                }
            } else if (shift.getKind() == 4) {
                start = shift.getStart();
                end = shift.getCount();
                if (target == shift.getSheet() && boundRow >= start && boundRow < start + end) {
                    return new ValueRef(ErrorValue.REF);
                }

                if (target == context) {
                    if (this.rowBound.isRelative()) {
                        int srcRow = Math.min(boundRow, row);
                        int oldNum = Math.max(boundRow, row);
                        if (srcRow < start + end && oldNum > start) {
                            oldNum = this.rowBound.getValue();
                            this.rowBound.setValue(oldNum >= 0 ? oldNum - end : oldNum + end);
                        }
                    } else if (boundRow > start) {
                        this.rowBound.setValue(boundRow - end);
                    }
                } else if (context == shift.getSheet()) {
                    if (this.rowBound.isRelative() && shift.getStart() < row) {
                        this.rowBound.setValue(this.rowBound.getValue() + end);
                    }
                } else if (shift.getStart() < boundRow) {
                    this.rowBound.setValue(this.rowBound.getValue() - end);
                }
            } else if (shift.getKind() == 3) {
                start = shift.getStart();
                end = shift.getCount();
                if (target == context) {
                    if (this.rowBound.isRelative()) {
                        int srcRow = Math.min(boundRow, row);
                        int oldNum = Math.max(boundRow, row);
                        if (start > srcRow && start <= oldNum) {
                            oldNum = this.rowBound.getValue();
                            this.rowBound.setValue(oldNum >= 0 ? oldNum + end : oldNum - end);
                        }
                    } else if (boundRow >= start) {
                        this.rowBound.setValue(boundRow + end);
                    }
                } else if (context == shift.getSheet()) {
                    if (this.rowBound.isRelative() && shift.getStart() <= row) {
                        this.rowBound.setValue(this.rowBound.getValue() - end);
                    }
                } else if (shift.getStart() <= boundRow) {
                    this.rowBound.setValue(this.rowBound.getValue() + end);
                }
            }

            // Any other kind leaves both bounds unchanged.
            return new CellRef(this.rowBound, this.colBound, this.sheet);
        }
    }

    @Override
    public void attach(Cell cell) {
        // The bounds resolve against the dependent cell's own position, matching what evaluation
        // of that cell would resolve.
        int boundRow = this.rowBound.resolve(cell.row);
        int boundCol = this.colBound.resolve(cell.column);
        Worksheet target = this.sheet;
        if (target == null) {
            target = cell.getSheet();
        }

        if (ValueConverter.isValidCell(boundRow, boundCol)) {
            // Unlike the lookups passing false, this passes true and uses the result without a
            // null check, so the referenced cell is expected to exist afterwards to hold the
            // dependent.
            Cell found = target.getCellTable().getCell(boundRow, boundCol, true);
            if (found.dependents == null) {
                found.dependents = new DependencyMap<>(8);
            }

            // key packs sheet index, row and column of the dependent cell into one long
            Long key = (long)cell.getSheet().getSheetIndex() * 17179869184L + (long)cell.row * 16384L + (long)cell.column;
            // A dependent already registered under the same key keeps its first entry.
            if (!found.dependents.containsKey(key)) {
                found.dependents.put(key, cell);
            }
        }

    }

    @Override
    public void detach(Cell cell) {
        // Builds the same key as attach so the entry added there is found; a missing cell or
        // dependents map makes this a no-op and no cell is created.
        int boundRow = this.rowBound.resolve(cell.row);
        int boundCol = this.colBound.resolve(cell.column);
        Worksheet target = this.sheet;
        if (target == null) {
            target = cell.getSheet();
        }

        if (ValueConverter.isValidCell(boundRow, boundCol)) {
            Cell found = target.getCellTable().getCell(boundRow, boundCol, false);
            if (found != null && found.dependents != null) {
                Long key = (long)cell.getSheet().getSheetIndex() * 17179869184L + (long)cell.row * 16384L + (long)cell.column;
                found.dependents.remove(key);
            }
        }

    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Both bounds are cloned so shifts applied to the copy by withContext leave the original
        // untouched; the worksheet itself is shared.
        return new CellRef((RefPosition)this.rowBound.clone(), (RefPosition)this.colBound.clone(), this.sheet);
    }

    @Override
    public void finish() throws FormulaException {
        if (this.rowBound != null) {
            this.rowBound.setMarked(false);
        }

        if (this.colBound != null) {
            this.colBound.setMarked(false);
        }

    }
}
