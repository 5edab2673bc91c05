package BriroLor;

import java.util.ArrayList;
import java.util.List;

class DependencyTable
{
  private DependencyMap<Cell, List<CellRange>> entries = new DependencyMap();

  public void clear() {
    this.entries.clearAll();
  }

  public void remove(Cell key) {
    this.entries.removeKey(key);
  }

  public void addRange(Cell cell, int startRow, int startCol, int endRow, int endCol)
  {
    if (cell == null) return;
    List list;
    if (this.entries.hasKey(cell)) {
      list = this.entries.getValue(cell);
    } else {
      list = new ArrayList();
      this.entries.putValue(cell, list);
    }
    for (int i = 0; i < list.size(); i++) {
      CellRange range = (CellRange)list.get(i);
      if ((range.getSheet() == cell.getSheet()) && (range.getStartRow() == startRow) && (range.getStartCol() == startCol) && (range.getEndRow() == endRow) && (range.getEndCol() == endCol))
      {
        return;
      }
    }
    list.add(new CellRange(cell.getSheet(), startRow, startCol, endRow, endCol));
  }

  public List<Cell> findMatching(Worksheet sheet, int row, int col) {
    List matching = new ArrayList();
    for (Cell cell : this.entries.keys()) {
      for (CellRange range : this.entries.getValue(cell))
        if (range.contains(sheet, row, col)) {
          matching.add(cell);
        }
    }
    return matching;
  }

  public DependencyMap<Cell, List<CellRange>> getEntries() {
    return this.entries;
  }
}
