package BriroLor;

/**
 * A six-byte PPMd state in the heap: symbol (tag) at 0, frequency (value) at 1 and the successor
 * link as a 4-byte heap position at 2; a link of 0 is none.
 */
class CellSlot extends WindowPointer {

  public CellSlot(CharWindow window, int position) {
    super(window, position);
  }

  public short getTag() {
    // Read unsigned, so the values range from 0 to 255.
    return (short) window.readByte(position);
  }

  public void setTag(short tag) {
    window.writeByte(position, tag);
  }

  public short getValue() {
    return (short) window.readByte(position + 1);
  }

  public void setValue(short value) {
    window.writeByte(position + 1, value);
  }

  public WindowPointer getLink() {
    int link = (int) window.readWord(position + 2);
    // Returns a new pointer on each call, so compare links by position.
    return link == 0 ? null : new WindowPointer(window, link);
  }

  public void setLink(WindowPointer link) {
    // Null is stored as 0, and getLink reads 0 back as null. A real link can therefore never be at
    // position 0.
    window.writeWord(position + 2, link == null ? 0 : link.position);
  }
}
