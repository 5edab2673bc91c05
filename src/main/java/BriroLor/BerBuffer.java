package BriroLor;

/**
 * BER/DER buffer. While encoding it collects the contents of one element, whose tag is set once
 * they are complete; the parent then writes tag, DER length and contents. While decoding it reads
 * a run of elements, opens a nested one as a buffer of its own, or picks children by index (LDAP
 * messages, which also arrive through appendInput).
 */
class BerBuffer {
  byte[] data;
  int start, pos, end;
  /** The tag of this element while encoding (0: none yet); of the element read last while decoding. */
  int tag;

  public BerBuffer() {
    this(new byte[32], 0, 0);
  }

  public BerBuffer(byte[] der) {
    this(der, 0, der.length);
  }

  BerBuffer(byte[] der, int offset, int length) {
    data = der;
    start = pos = offset;
    end = offset + length;
  }

  // ---- encoding ----

  private void put(byte[] buf, int offset, int length) {
    if (end + length > data.length) {
      // Grows to double the size, or to the exact need plus 16 if that is larger. Only the bytes
      // up to end hold data, so only those are copied.
      byte[] grown = new byte[Math.max(data.length * 2, end + length + 16)];
      System.arraycopy(data, 0, grown, 0, end);
      data = grown;
    }
    System.arraycopy(buf, offset, data, end, length);
    end += length;
  }

  /** The DER length octets of a length. */
  static byte[] lengthOctets(int length) {
    // Below 128 the length is one octet. Otherwise an octet 0x80|count is followed by count
    // big-endian octets: 300 gives 82 01 2C.
    if (length < 0x80) return new byte[] {(byte) length};
    int count = length > 0xffffff ? 4 : length > 0xffff ? 3 : length > 0xff ? 2 : 1;
    byte[] octets = new byte[count + 1];
    octets[0] = (byte) (0x80 | count);
    for (int i = count; i > 0; i--, length >>>= 8) octets[i] = (byte) length;
    return octets;
  }

  /** Writes an element: tag, length and contents; without a tag (0 or less) the contents alone. */
  public void write(byte[] buf, int offset, int length, int tag) {
    if (tag > 0) {
      // The tag is one octet, so tags above 0xff cannot be written here.
      put(new byte[] {(byte) tag}, 0, 1);
      byte[] octets = lengthOctets(length);
      put(octets, 0, octets.length);
    }
    put(buf, offset, length);
  }

  public void write(int tag, byte[] buf, int offset, int length) { write(buf, offset, length, tag); }
  public void writeElement(int tag, byte[] buf, int offset, int length) { write(buf, offset, length, tag); }
  public void append(byte[] buf, int offset, int length, int tag) { write(buf, offset, length, tag); }
  public void append(int tag, byte[] buf, int offset, int length) { write(buf, offset, length, tag); }
  public void writeRaw(byte[] buf, int offset, int length, int tag) { write(buf, offset, length, tag); }
  public void writeNested(byte[] buf, int offset, int length, int tag) { write(buf, offset, length, tag); }
  public void writeBlock(byte[] buf, int offset, int length, int tag) { write(buf, offset, length, tag); }
  public void writeParts(byte[] buf, int offset, int length, int tag) { write(buf, offset, length, tag); }

  public void writeTagged(byte[] value, int tag) {
    write(value, 0, value.length, tag);
  }

  public void writeBytes(byte[] value, int tag) { writeTagged(value, tag); }

  public void writeBoolean(boolean value) {
    // DER codes BOOLEAN true as 0xff.
    writeTagged(new byte[] {(byte) (value ? 0xff : 0)}, 1);
  }

  public void writeFlag(boolean value) { writeBoolean(value); }

  public void writeTaggedBoolean(boolean value, int tag) {
    writeTagged(new byte[] {(byte) (value ? 0xff : 0)}, tag);
  }

  public void writeOctetString(byte[] value) { writeTagged(value, 4); }
  public void writeTaggedOctetString(byte[] value, int tag) { writeTagged(value, tag); }
  public void writeTaggedBytes(byte[] value, int tag) { writeTagged(value, tag); }
  public void writeNull(int tag) { writeTagged(new byte[0], tag); }

  /** Writes an INTEGER-coded value (two's complement, fewest octets) under the tag. */
  public void writeInt(int value, int tag) {
    // toByteArray gives the fewest two's-complement octets: 128 gives 00 80, and -1 gives FF.
    writeTagged(java.math.BigInteger.valueOf(value).toByteArray(), tag);
  }

  public void writeInteger(int value) { writeInt(value, 2); }
  public void writeTaggedInteger(int value, int tag) { writeInt(value, tag); }
  public void writeEnumerated(int value) { writeInt(value, 10); }

  /** Writes an OBJECT IDENTIFIER given in dotted form. */
  public void writeOid(String oid, int tag) {
    String[] arcs = oid.split("\\.");
    if (arcs.length < 2) throw new CryptoException(221, "Invalid object identifier " + oid + ".");
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    for (int i = 1; i < arcs.length; i++) {
      // The first two arcs share one subidentifier, 40*a+b, so 1.2.840 starts with 42.
      long arc = Long.parseLong(arcs[i]) + (i == 1 ? 40 * Long.parseLong(arcs[0]) : 0);
      // ORing in 1 makes arc 0 give shift 0. Rounding the shift down to a multiple of 7 splits the
      // arc into 7-bit groups, high first, with bit 8 set on all but the last. For example 840
      // gives 86 48.
      int shift = 63 - Long.numberOfLeadingZeros(arc | 1);
      for (shift -= shift % 7; shift > 0; shift -= 7) out.write((int) (arc >>> shift) & 0x7f | 0x80);
      out.write((int) arc & 0x7f);
    }
    writeTagged(out.toByteArray(), tag);
  }

  /** Appends the element another buffer holds. */
  public void writeBuffer(BerBuffer element) {
    // A buffer with no tag yet is appended as bare contents.
    write(element.data, element.start, element.end - element.start, element.tag);
  }

  /** Writes an element of this tag with empty contents, such as NULL (5). */
  public void writeByte(int tag) {
    writeTagged(new byte[0], tag);
  }

  /** Sets the tag that the contents collected here are written under. */
  public void setTag(int tag) { this.tag = tag; }
  public void wrap(int tag) { setTag(tag); }
  public void finish(int tag) { setTag(tag); }
  public void writeTag(int tag) { setTag(tag); }
  public void writeTypeCode(int tag) { setTag(tag); }
  public void wrapWithTag(int tag) { setTag(tag); }
  public void wrapSequence() { setTag(0x30); }
  public void wrapSet() { setTag(0x31); }

  public byte[] getBuffer() { return data; }
  public byte[] getData() { return data; }
  public byte[] getBytes() { return data; }
  public int getOffset() { return start; }
  public int getStart() { return start; }
  public int getLength() { return end - start; }
  public int getEnd() { return end; }
  // the written element's header is its tag: the length follows from the contents
  public int getTag() { return tag; }
  public int getFlags() { return tag; }
  public int getHeaderLength() { return tag; }
  public int getHeaderSize() { return tag; }
  public int getCount() { return tag; }
  public int getState() { return tag; }
  public int getPosition() { return tag; }
  public int getLimit() { return tag; }
  public int getEntryCount() { return tag; }
  public int lastTag() { return tag; }
  public int getLastTag() { return tag; }
  public int getType() { return tag; }

  /** The encoding written so far: the contents under the tag set, or the contents alone. */
  public byte[] toByteArray() {
    BerBuffer out = new BerBuffer();
    // The buffer itself holds only the contents. The tag and length are added on this copy.
    out.write(data, start, end - start, tag);
    return ByteUtils.subArray(out.data, 0, out.end);
  }

  // ---- decoding ----

  /** Reads the next tag octet(s) and returns the first. */
  public int readTag() {
    if (pos >= end) throw new CryptoException(221, "Unexpected end of ASN.1 data.");
    tag = data[pos++] & 0xff;
    // In the high-tag-number form (low five bits all 1) the following octets are skipped while bit
    // 8 is set. Only the first octet is returned.
    if ((tag & 0x1f) == 0x1f)
      while (pos < end && (data[pos++] & 0x80) != 0);
    return tag;
  }

  /** Reads DER length octets (definite form only). */
  public int readLength() {
    if (pos >= end) throw new CryptoException(221, "Unexpected end of ASN.1 data.");
    int length = data[pos++] & 0xff;
    if (length > 0x7f) {
      int count = length & 0x7f;
      // Count 0 is the indefinite form, which is not supported. Beyond 4 octets the length would
      // not fit an int.
      if (count == 0 || count > 4) throw new CryptoException(221, "Unsupported ASN.1 length.");
      length = 0;
      while (count-- > 0 && pos < end) length = (length << 8) | (data[pos++] & 0xff);
    }
    // Four length octets can turn negative. Both that case and a length past the remaining data
    // are rejected.
    if (length < 0 || length > end - pos) throw new CryptoException(221, "ASN.1 element is longer than its data.");
    return length;
  }

  /** Reads the next element's tag and length; leaves pos at its contents and returns their length. */
  private int readHeaderOctets() {
    readTag();
    return readLength();
  }

  /** Reads the next element and returns its contents. */
  public byte[] readBytes() {
    int length = readHeaderOctets();
    pos += length;
    // Returns a copy, so changes do not reach the buffer.
    return ByteUtils.subArray(data, pos - length, length);
  }

  public byte[] readValue() { return readBytes(); }
  public byte[] readContents() { return readBytes(); }
  public byte[] readHeader() { return readBytes(); }
  public byte[] readNext() { return readBytes(); }

  /** Reads an INTEGER that fits an int. */
  public int readInt() {
    // intValue keeps only the low 32 bits of a larger INTEGER.
    return new java.math.BigInteger(readBytes()).intValue();
  }

  /** Reads an OBJECT IDENTIFIER in dotted form. */
  public String readOid() {
    byte[] octets = readBytes();
    StringBuilder oid = new StringBuilder();
    long arc = 0;
    for (int i = 0; i < octets.length; i++) {
      arc = (arc << 7) | (octets[i] & 0x7f);
      if ((octets[i] & 0x80) != 0) continue;
      // A first subidentifier under 80 splits into arc/40 and arc%40, so 42 gives 1.2. From 80 up
      // the first arc is 2.
      if (oid.length() == 0) oid.append(arc < 80 ? arc / 40 : 2).append('.').append(arc < 80 ? arc % 40 : arc - 80);
      else oid.append('.').append(arc);
      arc = 0;
    }
    return oid.toString();
  }
  public void skipElement() { readBytes(); }

  /** Reads the next element and returns a stream over its contents, tagged with its tag. */
  public BerBuffer readNested() {
    int length = readHeaderOctets();
    // The nested buffer shares this array without copying. Its bounds cover only the element's
    // contents.
    BerBuffer nested = new BerBuffer(data, pos, length);
    nested.tag = tag;
    pos += length;
    return nested;
  }

  public BerBuffer duplicate() { return readNested(); }
  public BerBuffer asReader() { return readNested(); }
  public BerBuffer readSubStream() { return readNested(); }
  public BerBuffer openNested() { return readNested(); }
  public BerBuffer openSegment() { return readNested(); }
  public BerBuffer readSequence() { return readNested(); }
  public BerBuffer subStream() { return readNested(); }
  public BerBuffer readElement() { return readNested(); }
  public BerBuffer openSequence() { return readNested(); }
  public BerBuffer nextMessage() { return readNested(); }

  /** The child element at index (from the start of this element), or null when there is none. */
  public BerBuffer findElement(int index, int limit) {
    // With index at or past limit there is no element.
    if (index >= limit) return null;
    // Counting starts at the start of this element, not at pos, and pos does not move.
    BerBuffer children = new BerBuffer(data, start, end - start);
    for (int i = 0; i < index && !children.atEnd(); i++) children.skipElement();
    return children.atEnd() ? null : children.readNested();
  }

  public byte[] findBytes(int index, int limit) {
    BerBuffer element = findElement(index, limit);
    return element == null ? null : ByteUtils.subArray(element.data, element.start, element.end - element.start);
  }

  public BerBuffer getElement(int index) {
    BerBuffer element = findElement(index, Integer.MAX_VALUE);
    if (element == null) throw new CryptoException(221, "No ASN.1 element at index " + index + ".");
    return element;
  }

  public byte[] getBytes(int index) {
    BerBuffer element = getElement(index);
    return ByteUtils.subArray(element.data, element.start, element.end - element.start);
  }

  public int getInt(int index) {
    return new java.math.BigInteger(getBytes(index)).intValue();
  }

  /** Takes the element that these contents hold (an OCTET STRING wrapping one) as this buffer. */
  public void parse() {
    // After this, start, pos and end cover the inner element's contents.
    pos = start;
    int length = readHeaderOctets();
    start = pos;
    end = pos + length;
  }

  public void appendInput(byte[] input) {
    // New input lands after end, so readers see it as more of the same data.
    put(input, 0, input.length);
  }

  /** Whether a whole element has arrived after the ones read. */
  public boolean hasCompleteMessage() {
    int saved = pos, savedTag = tag;
    try {
      readNested();
      return true;
    } catch (CryptoException e) {
      return false;
    } finally {
      // Restored so that the probe consumes nothing and leaves the last tag as it was.
      pos = saved;
      tag = savedTag;
    }
  }

  /** Drops the input already read. */
  public void compact() {
    // Unread bytes move to the front. Everything before pos, including start, is gone afterwards.
    System.arraycopy(data, pos, data, 0, end - pos);
    end -= pos;
    start = pos = 0;
  }

  /** Steps into the next element when it is constructed, so its parts are read next. */
  public void enterSequence() {
    // 0x20 marks a constructed element; a primitive one is left unread. end shrinks to that
    // element, so later siblings cannot be read through this buffer.
    if (pos < end && (data[pos] & 0x20) != 0) {
      int length = readHeaderOctets();
      end = pos + length;
    }
  }

  /** The tag of the next element, or -1 at the end. */
  public int peekTag() { return pos < end ? data[pos] & 0xff : -1; }
  public int readTypeCode() { return peekTag(); }

  /** The number of the next element when its tag is context-specific, else -1. */
  public int peekContextTag() {
    int next = peekTag();
    // Class bits 10 mean context-specific. The number is the low five bits, so 0xA3 gives 3.
    return next >= 0 && (next & 0xc0) == 0x80 ? next & 0x1f : -1;
  }

  public boolean atEnd() { return pos >= end; }
  public boolean isAtEnd() { return atEnd(); }
  public boolean isEnd() { return atEnd(); }

  /** Ends a nested element: all its contents must have been read. */
  public void finish() {
    // This only checks; pos does not move.
    if (pos < end) throw new CryptoException(221, "Unexpected data at the end of an ASN.1 element.");
  }

  public void end() { finish(); }
  public void checkEnd() { finish(); }
  public void close() { finish(); }
  public void closeNested() { finish(); }
  public void closeSegment() { finish(); }
  public void endNested() { finish(); }
  public void endElement() { finish(); }
  public void closeSequence() { finish(); }
  public void checkComplete() { finish(); }
}
