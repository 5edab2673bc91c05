package BriroLor;

/**
 * A record that either stands alone or is a view into a CharBuffer. With no buffer, the value
 * lives in the field. With a buffer, it lives in the buffer at offset + 8.
 */
class RecordCursor extends FreeNode {

  private long value;
  private RecordCursor prev;
  private RecordCursor next;

  public RecordCursor(CharBuffer buffer, int offset) {
    super(buffer, offset);
  }

  public RecordCursor() {
    super();
  }

  public long getValue() {

    if (buffer == null)
      return this.value;

    // The value sits 8 units past the record start. For example, offset 24 reads at 32.
    return buffer.readLong(offset + 8);
  }

  public void setValue(long val) {

    if (buffer == null) {
      this.value = val;
    } else {
      buffer.writeLong(offset + 8, val);
    }
  }

  /**
   * Takes the following record out of the list and returns a cursor on it.
   */
  public MemoryCursor next() {
    FreeNode node = getNext();
    unlink();
    return FreeNode.fromNode(node);
  }

  /**
   * The new cursor starts at the same buffer and offset as this one.
   */
  public static MemoryCursor toPointer(RecordCursor cursor) {
    return new MemoryCursor(cursor.buffer, cursor.offset);
  }

  // moves the cursor forward by whole records of 12 units each
  public int advance(final int base) {
    // There is no bounds check. For example, base 3 from offset 0 gives 36, and a negative base
    // moves backward.
    offset += base * 12;
    return offset;
  }
}
