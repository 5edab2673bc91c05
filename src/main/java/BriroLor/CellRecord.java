package BriroLor;

/**
 * A PPMd state held outside the heap: symbol (tag), frequency (value) and successor link.
 */
class CellRecord {
  public short tag;
  public short value;
  public WindowPointer link;

  /**
   * A snapshot of the slot; later writes to the heap do not change it.
   */
  public CellRecord(CellSlot slot) {
    tag = slot.getTag();
    value = slot.getValue();
    link = slot.getLink();
  }

  private CellRecord(short tag, short value, WindowPointer link) {
    this.tag = tag;
    this.value = value;
    this.link = link;
  }

  /**
   * The copy shares the same link object.
   */
  public CellRecord copy() {
    return new CellRecord(tag, value, link);
  }
}
