/*
 * Implements INDEX over an area or array with a 1-based row and an optional column, returning a
 * one-cell, one-row or one-column AreaResult. A first argument that is not an AreaResult gives
 * #VALUE; an index outside the area gives #REF.
 */
package BriroLor;

class IndexFunction extends ScalarFunction {
  @Override
  public boolean acceptsArgument(int argIndex) {
    return argIndex > 0;
  }

  @Override
  public Object evaluate(Object[] arguments, EvalContext2 context)
  {
    if (!(arguments[0] instanceof AreaResult)) {
      return ErrorValue.VALUE;
    }

    AreaResult array = (AreaResult)arguments[0];
    int startRow = 0;
    int endRow = array.getRowCount() - 1;
    int startCol = 0;
    int columnCount = array.getColumnCount();
    int endCol = columnCount - 1;

    int rowIndex = -1;
    int colIndex = -1;
    int[] intValue = new int[1];
    // An omitted or undefined index leaves -1, which selects every row or column.
    if ((arguments.length > 1) && (arguments[1] != AbstractNode.UNDEFINED)) {
      if (!ValueConverter.toInt(arguments[1], intValue, context.isRecalcOnOpen()))
      {
        return ErrorValue.VALUE;
      }

      // Converts to 0-based, so a user value of 0 also becomes -1 and selects the whole column.
      // For a 4-row area, 5 becomes 4 and gives #REF, and -1 becomes -2 and also gives #REF.
      rowIndex = intValue[0] - 1;
    }

    if ((rowIndex < -1) || (rowIndex >= endRow + 1)) {
      return ErrorValue.REF;
    }
    if ((arguments.length > 2) && (arguments[2] != AbstractNode.UNDEFINED)) {
      if (!ValueConverter.toInt(arguments[2], intValue, context.isRecalcOnOpen()))
      {
        return ErrorValue.VALUE;
      }

      colIndex = intValue[0] - 1;
    }

    if ((colIndex < -1) || (colIndex >= endCol + 1)) {
      return ErrorValue.REF;
    }

    // a missing index selects the whole row or column
    if (rowIndex >= 0) {
      // For example, row 0 and column 2 on a 4-by-3 area select rows 0 to 3 of column 1.
      startRow = endRow = rowIndex;
    }

    if (colIndex >= 0) {
      startCol = endCol = colIndex;
    }

    if (array.isArray()) {
      Object[] values = array.getValues(false);
      int rows = endRow - startRow + 1;
      int cols = endCol - startCol + 1;
      Object[][] data = new Object[rows][];
      for (int rowIx = 0; rowIx < rows; rowIx++) {
        data[rowIx] = new Object[cols];
        // Array values are flat in row-major order: with 3 columns, row index 1 and column index 2
        // start at 1 * 3 + 2 = 5.
        System.arraycopy(values, (startRow + rowIx) * columnCount + startCol, data[rowIx], 0, cols);
      }
      return new AreaResult(data);
    }
    Area range = array.getArea();
    // For a reference the offsets are added to the area's start, so the result stays on the same
    // sheet.
    startRow = range.getStartRow() + startRow;
    endRow = range.getStartRow() + endRow;
    startCol = range.getStartCol() + startCol;
    endCol = range.getStartCol() + endCol;
    Area subRange = new Area(range.getSheet(), startRow, startCol, endRow, endCol);
    return new AreaResult(subRange);
  }

  @Override
  public int getMinArgs() {
    return 2;
  }

  @Override
  public int getMaxArgs() {
    return 3;
  }

  @Override
  public String getName() {
    return "INDEX";
  }

  @Override
  public boolean resolvesReferences() {
    return false;
  }
}
