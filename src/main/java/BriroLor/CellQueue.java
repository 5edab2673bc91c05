package BriroLor;

import java.util.ArrayList;
import java.util.List;

// a non-shrinking queue that ignores cells which were already added
class CellQueue {
  private static final int START = 0;  // Index start
  private DependencyMap<Long, Integer> seen = new DependencyMap(32); // A dummy dictionary to detect duplicates
  private List<Cell> items = new ArrayList(); // ArrayList of items to iterate
  private int cursor = START;  // A bookmark for the current cursor index

  // Returns the remaining items in the queue.
  public int remaining() {
    // seen and items grow together, so seen.size() equals the number of queued cells.
    return this.seen.size() - this.cursor;
  }

  // Clear items in the queue and also clears the dummy dictionary
  public void clear() {
    this.items.clear();
    this.seen.clear();
    this.cursor = START;
  }

  public void reset() {
    this.seen.clear();
    this.items.clear();
    this.cursor = START;
  }

  // Adds a cell into the queue. This checks if the cell already exists in the queue before enqueuing.
  public void add(Cell cell) {
    // The key packs the sheet index above bit 34, the row from bit 14 and the column in the low 14
    // bits. Sheet 1, row 2, column 3 gives 17179869184 + 32768 + 3 = 17179901955.
    Long index = ((long) cell.getSheet().getSheetIndex() << 34L) +
                 ((long) cell.row << 14) +
                 cell.column;
    if (this.seen.containsKey(index)) return;
    this.seen.put(index, START);
    this.items.add(cell);
    // Only a cell's first add marks formulaState 1.
    cell.formulaState = 1;
  }

  // Returns Cell item if any, or null.
  public Cell next() {
    // Items are never removed. The cursor only advances, and clear or reset is needed to reuse the
    // queue.
    if (this.seen.size() == START || this.cursor == this.seen.size()) return null;
    Cell nextCell = this.items.get(this.cursor);
    this.cursor++;
    return nextCell;
  }
}
