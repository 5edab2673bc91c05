/*
 * Walks cells of a CharWindow in steps of six positions, reading and writing each cell's tag,
 * value and link. When inline is set, those accessors use the shared CellRecord instead of the
 * CellSlot wrapper kept at the current position. next and previous move the wrapper along with
 * position.
 */
package BriroLor;

class CellCursor extends WindowPointer {
  private CellRecord record;
  private boolean inline;  // true when values are kept in record instead of wrapper
  private CellSlot wrapper = null;

  public CellCursor(CharWindow w, int p) {
    super(w, p);
    wrapper = new CellSlot(w, p);
  }

  // slots are 6 positions apart
  public CellSlot getSlot(int i) {
    return new CellSlot(window,
        position + (i * 6));
  }

  public void setSlot(int i, CellSlot w) {
    // Copies value, tag and link from w into the slot i cells ahead, so w itself is not kept.
    CellSlot t =
        new CellSlot(
            window,
            position + (i * 6));
    t.setValue(w.getValue());
    t.setTag(w.getTag());
    t.setLink(w.getLink());
  }

  public short getTag() {
    if (inline)
      return record.tag;
    else
      return wrapper.getTag();
  }

  public void setTag(short tag) {
    if (inline)
      record.tag = tag;
    else
      wrapper.setTag(tag);
  }

  public short getValue() {
    return inline ? record.value : wrapper.getValue();
  }

  public short setValue(short val) {
    if (inline)
      record.value = val;
    else
      wrapper.setValue(val);
    return val;
  }

  public void skip(int i) {
    // Moves i whole cells; a negative i moves back.
    position += (i * 6);
  }

  public void add(short val) {
    setValue(
        (short) (getValue() + val));
  }

  public CellRecord getRecord() {
    return inline ? record.copy() : new CellRecord(wrapper);
  }

  public void setRecord(CellRecord tv) {
    if (inline) {
      record.value = tv.value;
      record.tag = tv.tag;
      record.link = tv.link;
    } else {
      wrapper.setValue(tv.value);
      wrapper.setTag(tv.tag);
      wrapper.setLink(tv.link);
    }
  }

  public WindowPointer getLink() {
    return inline ? record.link : wrapper.getLink();
  }

  public WindowPointer setLink(WindowPointer link) {
    if (inline)
      record.link = link;
    else
      wrapper.setLink(link);
    return link;
  }

  public CellCursor next() {
    // Keeps the wrapper on the new cell so the non-inline accessors follow the cursor.
    position += 6;
    if (wrapper == null)
      wrapper = new CellSlot(window, position);
    else
      wrapper.position = position;
    return this;
  }

  public CellCursor previous() {
    position -= 6;
    wrapper = new CellSlot(window, position);
    if (wrapper == null)
      wrapper = new CellSlot(window, position);
    else
      wrapper.position = position;
    return this;
  }

  public CellCursor copy() {
    CellCursor result;
    result = new CellCursor(window, position);
    // The record reference is shared, not copied, so inline edits through either cursor are seen
    // by both.
    result.record = record;
    result.inline = inline;
    return result;
  }

  public CellCursor offset(int off) {
    CellCursor result;
    // off counts cells, e.g. off 2 starts 12 positions further on.
    result = new CellCursor(window, position + (off * 6));
    result.record = record;
    result.inline = inline;
    return result;
  }

  public static WindowPointer toPointer(CellCursor cc) {
    // Keeps only window and position; the record and the inline flag are dropped.
    return new WindowPointer(cc.window, cc.position);
  }
}
