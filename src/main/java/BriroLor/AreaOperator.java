/*
 * Evaluates and rewrites the colon range operator of a formula tree. computeArea accepts two
 * operands, each a cell reference or a name whose formula is a cell reference, and turns them into
 * one rectangle on one sheet or into Area.NONE. executeInternal and attach both build on that
 * rectangle. render prints the two ends in the order RefPosition.pick chooses. withContext uses
 * the same ordering, checks whether a shift turned either end into #REF!, and moves that end.
 * resolveSheet takes the sheet from the left operand and falls back to the caller's sheet.
 */
package BriroLor;

class AreaOperator extends BinaryOperation {

  public AreaOperator(AbstractNode left, AbstractNode right) {
    // EVAL_COLON tags this node for the base class; the two operands go to BinaryOperation, and
    // getLeft and getRight read them back.
    super(FormulaFunction.EVAL_COLON, left, right);
  }

  @Override
  protected Object executeInternal(int row, int col, Worksheet context, StateFlags flags) {

    // The area is computed again on each evaluation, because relative ends resolve against the row
    // and column being evaluated.
    Area area = computeArea(row, col, context);

    // Operands that do not form a rectangle on one valid sheet evaluate to ErrorValue.NA instead
    // of throwing.
    if (area == Area.NONE)
      return ErrorValue.NA;

    // A range that covers the evaluating cell itself gives ErrorValue.VALUE unless the flags are
    // dirty; with dirty flags the area result is returned anyway.
    if (area.contains(context, row, col) && flags.isDirty() == false) {
      return ErrorValue.VALUE;
    }
    return new AreaResult(area);
  }

  public Area computeArea(int row, int col, Worksheet context) {
    CellRef topLeft = null;
    CellRef bottomRight = null;

    // Any pairing other than the four below leaves an end null and yields NONE. One example is a
    // name that stands for a whole range.
    if ((getLeft() instanceof CellRef) && (getRight() instanceof CellRef)) {
      topLeft = (CellRef) getLeft();
      bottomRight = (CellRef) getRight();
    } else if ((getLeft() instanceof CellRef) && (getRight() instanceof NamedReference)) {
      if (((NamedReference) getRight()).getFormula() instanceof CellRef) {
        topLeft = (CellRef) getLeft();
        bottomRight = (CellRef) ((NamedReference) getRight()).getFormula();
      }
    } else if ((getLeft() instanceof NamedReference) && (getRight() instanceof CellRef)) {
      if (((NamedReference) getLeft()).getFormula() instanceof CellRef) {
        topLeft = (CellRef) ((NamedReference) getLeft()).getFormula();
        bottomRight = (CellRef) getRight();
      }
    } else if ((getLeft() instanceof NamedReference) && (getRight() instanceof NamedReference)) {
      if ((((NamedReference) getLeft()).getFormula() instanceof CellRef) &&
          (((NamedReference) getRight()).getFormula() instanceof CellRef)) {
        topLeft = (CellRef) ((NamedReference) getLeft()).getFormula();
        bottomRight = (CellRef) ((NamedReference) getRight()).getFormula();
      }
    }
    if ((topLeft == null) || (bottomRight == null)) {
      return Area.NONE;
    }
    int startRow = -1;
    int startCol = -1;
    int endRow = -1;
    int endCol = -1;
    Worksheet sheet = topLeft.getSheet();

    // An end without a sheet of its own belongs to the sheet the formula is evaluated on.
    if (sheet == null) {
      sheet = context;
    }
    // The far end takes the sheet of the near one, as in Sheet2!A1:B3 (see render).
    Worksheet lastSheet = bottomRight.getSheet();
    if (lastSheet == null) {
      lastSheet = sheet;
    }
    // Ends on two different sheets cannot form one rectangle.
    if ((sheet != null) && (lastSheet != null) && (sheet != lastSheet)) {
      return Area.NONE;
    }
    if (sheet == null) {
      return Area.NONE;
    }
    // Relative bounds resolve against the evaluating cell, so the same node yields different areas
    // in different cells.
    startRow = topLeft.getRowBound().resolve(row);
    startCol = topLeft.getColBound().resolve(col);
    endRow = bottomRight.getRowBound().resolve(row);
    endCol = bottomRight.getColBound().resolve(col);
    // When both row ends resolve to -1 the area spans every row, from 0 to maxRowIndex, and
    // columns are widened the same way below. If only one end is -1, the validity check decides.
    if ((startRow == -1) && (endRow == -1)) {
      startRow = 0;
      endRow = Worksheet.maxRowIndex;
    }
    if ((startCol == -1) && (endCol == -1)) {
      startCol = 0;
      endCol = Worksheet.maxColumnIndex;
    }
    // Ends given in reverse are reordered, so rows 7 and 2 become 2 to 7, and after this step the
    // start is never above the end.
    if (startRow > endRow) {
      int tmp = startRow;
      startRow = endRow;
      endRow = tmp;
    }

    if (startCol > endCol) {
      int tmp = startCol;
      startCol = endCol;
      endCol = tmp;
    }
    // An end outside the sheet's limits makes the whole range NONE; nothing is clipped.
    if ((ValueConverter.isValidCell(startRow, startCol) == false) ||
        (ValueConverter.isValidCell(endRow, endCol) == false)) {
      return Area.NONE;
    }
    return new Area(sheet, startRow, startCol, endRow, endCol);
  }

  @Override
  public String render(int row, int col, EvalContext2 evalFlags) {

    // Only two plain cell ends are printed here; a named end falls back to the base rendering.
    if ((getLeft() instanceof CellRef) == false || (getRight() instanceof CellRef) == false) {
      return super.render(row, col, evalFlags);
    }

    CellRef topLeft = (CellRef) getLeft();
    CellRef bottomRight = (CellRef) getRight();
    // pick decides which row bound prints first for this cell and mode. The other end gets
    // whichever bound pick did not return, found by object identity.
    RefPosition topRow = RefPosition.pick(topLeft.getRowBound(), bottomRight.getRowBound(), row, evalFlags.isIterative());

    RefPosition bottomRow = (topRow == topLeft.getRowBound()) ? bottomRight.getRowBound() : topLeft.getRowBound();
    RefPosition leftCol = RefPosition.pick(topLeft.getColBound(), bottomRight.getColBound(), col, evalFlags.isIterative());

    RefPosition rightCol = (leftCol == topLeft.getColBound()) ? bottomRight.getColBound() : topLeft.getColBound();
    StringBuffer sb = new StringBuffer();
    // Only the first end carries a sheet; passing null for the second keeps it bare.
    sb.append(CellRef.formatReference(topRow, leftCol, row, col,
        topLeft.getSheet(), evalFlags));
    sb.append(":");
    sb.append(CellRef.formatReference(bottomRow, rightCol, row, col,
        null, evalFlags));

    return sb.toString();
  }

  /**
   * Only the left operand is consulted: a CellRef, a name for a CellRef, or a name for another
   * range whose left end is a CellRef. The first sheet found wins, otherwise context.
   */
  public Worksheet resolveSheet(Worksheet context) {

    Worksheet referenceSheet = null;
    if (getLeft() instanceof CellRef) {
      referenceSheet = ((CellRef) getLeft()).getSheet();
    } else if (getLeft() instanceof NamedReference) {

      AbstractNode right = ((NamedReference) getLeft()).getFormula();
      if (right instanceof CellRef) {
        referenceSheet = ((CellRef) right).getSheet();
      } else if (right instanceof AreaOperator) {

        AbstractNode areaLeft = ((AreaOperator) right).getLeft();

        if (areaLeft instanceof CellRef) {
          referenceSheet = ((CellRef) areaLeft).getSheet();
        }
      }
    }

    if (referenceSheet == null) {
      referenceSheet = context;
    }
    return referenceSheet;
  }

  @Override
  public AbstractNode withContext(int rowContxt, int colContxt, Worksheet context,
                                  ExcelWorkbook workbook) {

    // The workbook's last recorded shift decides how an end that turned into #REF! is moved.
    ShiftInfo shiftInfo = workbook.getOptions().getLastOp();
    CellRef leftRef = null;
    CellRef rightRef = null;
    boolean isIteAho = workbook.getEvalContext().isIterative();

    if (getLeft() instanceof CellRef) {
      leftRef = (CellRef) getLeft();
    } else if (getLeft() instanceof NamedReference) {
      AbstractNode right = ((NamedReference) getLeft()).getFormula();
      if (right instanceof CellRef) {
        leftRef = (CellRef) right;
      }
    }

    if (getRight() instanceof CellRef) {
      rightRef = (CellRef) getRight();
    } else if (getRight() instanceof NamedReference) {
      AbstractNode right = ((NamedReference) getRight()).getFormula();
      if (right instanceof CellRef) {
        rightRef = (CellRef) right;
      }
    }

    if ((leftRef != null) && (rightRef != null)) {

      RefPosition topRow = leftRef.getRowBound();
      RefPosition leftCol = leftRef.getColBound();
      RefPosition bottomRow = rightRef.getRowBound();
      RefPosition rightCol = rightRef.getColBound();
      // The ends are reordered with the same pick that render uses, so leftNormalised is the end
      // render would print first.
      RefPosition preferredRow = RefPosition.pick(topRow, bottomRow, rowContxt, isIteAho);

      Worksheet sheet = resolveSheet(context);

      if (topRow != preferredRow) {
        RefPosition temp = topRow;
        topRow = bottomRow;
        bottomRow = temp;
      }

      RefPosition preferredCol = RefPosition.pick(leftCol, rightCol, colContxt, isIteAho);
      if (leftCol != preferredCol) {
        RefPosition temp = leftCol;
        leftCol = rightCol;
        rightCol = temp;
      }

      CellRef leftNormalised = new CellRef(topRow, leftCol, sheet);
      CellRef rightNormalised = new CellRef(bottomRow, rightCol, sheet);
      // Each end is rewritten on its own to see which one the shift turned into #REF!; these
      // results are used only for that test.
      AbstractNode firstDashEnd = leftNormalised.withContext(rowContxt, colContxt, context, workbook);
      AbstractNode secondDashEnd = rightNormalised.withContext(rowContxt, colContxt, context, workbook);
      boolean firstIsError = isBlankRef(firstDashEnd);
      boolean secondIsError = isBlankRef(secondDashEnd);

      // With both ends gone, the rewritten first end is the result for the whole range.
      if (firstIsError && secondIsError) {
        return firstDashEnd;
      } else if (firstIsError) {

        // only one end became blank: move that end by the shift amount
        if (shiftInfo.getKind() == 1) {

          // Kind 1 moves a column end and kind 4 a row end. An absolute bound gets the start minus
          // the context column, a relative one gets the start itself: start 5 in column 2 gives 3
          // and 5.
          if (leftCol.isAbsolute()) {
            leftCol.shift(shiftInfo.getStart() - colContxt);
          } else {
            leftCol.shift(shiftInfo.getStart());
          }
        }

        else if (shiftInfo.getKind() == 4) {

          // Same rule for the top row, with the context row in place of the column.
          if (topRow.isAbsolute()) {
            topRow.shift(shiftInfo.getStart() - rowContxt);
          } else {
            topRow.shift(shiftInfo.getStart());
          }
        }
      } else if (secondIsError) {

        if (shiftInfo.getKind() == 1) {

          if (rightCol.isAbsolute()) {
            // The far end moves to one before the start: for start 5 a relative bound gets 4, and
            // an absolute bound in column 2 gets 2.
            rightCol.shift(shiftInfo.getStart() - 1 - colContxt);
          } else {
            rightCol.shift(shiftInfo.getStart() - 1);
          }
        }

        else if (shiftInfo.getKind() == 4) {

          if (bottomRow.isAbsolute()) {
            bottomRow.shift(shiftInfo.getStart() - 1 - rowContxt);
          } else {
            bottomRow.shift(shiftInfo.getStart() - 1);
          }
        }
      }
    }

    // The result is built from the same two operand nodes, not from the normalised ends.
    return new AreaOperator(getLeft(), getRight());
  }

  /**
   * True only for a value reference whose value is the #REF! error that CellRef gives for a deleted end.
   */
  private boolean isBlankRef(AbstractNode node) {

    if (node instanceof ValueRef) {
      ValueRef ref = (ValueRef) node;

      if (ref.getValue() == ErrorValue.REF) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void attach(Cell cell) {

    resolveSheet(cell.getSheet());
    Area area = computeArea(cell.row, cell.column, cell.getSheet());
    // A range that does not resolve registers nothing, so this cell gets no range dependency.
    if (area == Area.NONE) {
      return;
    }

    // The cell is recorded against the whole rectangle in the workbook's changedRange table.
    DependencyTable ent = cell.getSheet().getWorkbook().getOptions().changedRange;
    ent.addRange(cell, area.getStartRow(), area.getStartCol(),
        area.getEndRow(), area.getEndCol());
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    // Both operands are cloned too, so the copy shares no subtree with this node.
    return new AreaOperator((AbstractNode) getLeft().clone(),
        (AbstractNode) getRight().clone());
  }

  @Override
  public void finish() throws FormulaException {
    // Children are finished left then right; a FormulaException from the left one stops before the
    // right one.
    if (getLeft() != null) {
      getLeft().finish();
    }
    if (getRight() != null) {
      getRight().finish();
    }
  }
}
