/*
 * Records, for each cell, the rectangular areas it depends on and finds which cells depend on a
 * given position. addRange ignores a null cell and skips an area already stored with the same
 * sheet and bounds. The sheet of each new area is always taken from the cell.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.List;

class DependencyTable
{
  private DependencyMap<Cell, List<Area>> entries = new DependencyMap();

  public void clear() {
    this.entries.clear();
  }

  public void remove(Cell key) {
    this.entries.remove(key);
  }

  public void addRange(Cell cell, int startRow, int startCol, int endRow, int endCol)
  {
    if (cell == null) return;
    List list;
    if (this.entries.containsKey(cell)) {
      list = this.entries.get(cell);
    } else {
      list = new ArrayList();
      this.entries.put(cell, list);
    }
    for (int i = 0; i < list.size(); i++) {
      Area range = (Area)list.get(i);
      if ((range.getSheet() == cell.getSheet()) && (range.getStartRow() == startRow) && (range.getStartCol() == startCol) && (range.getEndRow() == endRow) && (range.getEndCol() == endCol))
      {
        return;
      }
    }
    list.add(new Area(cell.getSheet(), startRow, startCol, endRow, endCol));
  }

  /**
   * A cell appears once for each of its areas that contains the position, so it may appear more
   * than once in the result.
   */
  public List<Cell> findMatching(Worksheet sheet, int row, int col) {
    List matching = new ArrayList();
    for (Cell cell : this.entries.keySet()) {
      for (Area range : this.entries.get(cell))
        if (range.contains(sheet, row, col)) {
          matching.add(cell);
        }
    }
    return matching;
  }

  /**
   * Returns the live map, so changes through it affect this table.
   */
  public DependencyMap<Cell, List<Area>> getEntries() {
    return this.entries;
  }
}
