package BriroLor;

/**
 * BER/DER buffer. While encoding it collects the contents of one element, whose tag is set once
 * they are complete; the parent then writes tag, DER length and contents. While decoding it reads
 * a run of elements, and opens a nested one as a stream of its own.
 */
class BinaryStream {
  byte[] data;
  int start, pos, end;
  /** The tag of this element while encoding; of the element read last while decoding. */
  int tag = -1;

  public BinaryStream() {
    this(new byte[32], 0, 0);
  }

  public BinaryStream(byte[] der) {
    this(der, 0, der.length);
  }

  BinaryStream(byte[] der, int offset, int length) {
    data = der;
    start = pos = offset;
    end = offset + length;
  }

  // ---- encoding ----

  private void put(byte[] buf, int offset, int length) {
    if (end + length > data.length) {
      byte[] grown = new byte[Math.max(data.length * 2, end + length + 16)];
      System.arraycopy(data, 0, grown, 0, end);
      data = grown;
    }
    System.arraycopy(buf, offset, data, end, length);
    end += length;
  }

  /** The DER length octets of a length. */
  static byte[] lengthOctets(int length) {
    if (length < 0x80) return new byte[] {(byte) length};
    int count = length > 0xffffff ? 4 : length > 0xffff ? 3 : length > 0xff ? 2 : 1;
    byte[] octets = new byte[count + 1];
    octets[0] = (byte) (0x80 | count);
    for (int i = count; i > 0; i--, length >>>= 8) octets[i] = (byte) length;
    return octets;
  }

  /** Writes an element: tag, length and contents; a negative tag writes the contents alone. */
  public void write(byte[] buf, int offset, int length, int tag) {
    if (tag >= 0) {
      put(new byte[] {(byte) tag}, 0, 1);
      byte[] octets = lengthOctets(length);
      put(octets, 0, octets.length);
    }
    put(buf, offset, length);
  }

  public void write(int tag, byte[] buf, int offset, int length) { write(buf, offset, length, tag); }
  public void writeElement(int tag, byte[] buf, int offset, int length) { write(buf, offset, length, tag); }
  public void append(byte[] buf, int offset, int length, int tag) { write(buf, offset, length, tag); }
  public void writeRaw(byte[] buf, int offset, int length, int tag) { write(buf, offset, length, tag); }
  public void writeNested(byte[] buf, int offset, int length, int tag) { write(buf, offset, length, tag); }
  public void writeBlock(byte[] buf, int offset, int length, int tag) { write(buf, offset, length, tag); }
  public void writeParts(byte[] buf, int offset, int length, int tag) { write(buf, offset, length, tag); }

  public void writeTagged(byte[] value, int tag) {
    write(value, 0, value.length, tag);
  }

  public void writeBytes(byte[] value, int tag) { writeTagged(value, tag); }

  public void writeBoolean(boolean value) {
    writeTagged(new byte[] {(byte) (value ? 0xff : 0)}, 1);
  }

  public void writeFlag(boolean value) { writeBoolean(value); }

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

  public byte[] getBuffer() { return data; }
  public byte[] getData() { return data; }
  public byte[] getPart1() { return data; }
  public int getOffset() { return start; }
  public int getStart() { return start; }
  public int getPart2() { return start; }
  public int getLength() { return end - start; }
  public int getEnd() { return end; }
  public int getPart3() { return end - start; }
  // the written element's header is its tag: the length follows from the contents
  public int getTag() { return tag; }
  public int getFlags() { return tag; }
  public int getHeaderLength() { return tag; }
  public int getHeaderSize() { return tag; }
  public int getCount() { return tag; }
  public int getState() { return tag; }
  public int getPart4() { return tag; }
  public int lastTag() { return tag; }

  /** The encoding written so far: the contents under the tag set, or the contents alone. */
  public byte[] toByteArray() {
    BinaryStream out = new BinaryStream();
    out.write(data, start, end - start, tag);
    return ByteUtils.subArray(out.data, 0, out.end);
  }

  // ---- decoding ----

  /** Reads the next element's tag and length; leaves pos at its contents and returns their length. */
  private int readHeaderOctets() {
    if (pos >= end) throw new CryptoException2(221, "Unexpected end of ASN.1 data.");
    tag = data[pos++] & 0xff;
    if ((tag & 0x1f) == 0x1f)
      while (pos < end && (data[pos++] & 0x80) != 0);
    if (pos >= end) throw new CryptoException2(221, "Unexpected end of ASN.1 data.");
    int length = data[pos++] & 0xff;
    if (length > 0x7f) {
      int count = length & 0x7f;
      if (count == 0 || count > 4) throw new CryptoException2(221, "Unsupported ASN.1 length.");
      length = 0;
      while (count-- > 0 && pos < end) length = (length << 8) | (data[pos++] & 0xff);
    }
    if (length < 0 || length > end - pos) throw new CryptoException2(221, "ASN.1 element is longer than its data.");
    return length;
  }

  /** Reads the next element and returns its contents. */
  public byte[] readBytes() {
    int length = readHeaderOctets();
    pos += length;
    return ByteUtils.subArray(data, pos - length, length);
  }

  public byte[] readValue() { return readBytes(); }
  public byte[] readContents() { return readBytes(); }
  public byte[] readHeader() { return readBytes(); }
  public void skipElement() { readBytes(); }

  /** Reads the next element and returns a stream over its contents, tagged with its tag. */
  public BinaryStream readNested() {
    int length = readHeaderOctets();
    BinaryStream nested = new BinaryStream(data, pos, length);
    nested.tag = tag;
    pos += length;
    return nested;
  }

  public BinaryStream duplicate() { return readNested(); }
  public BinaryStream asReader() { return readNested(); }
  public BinaryStream readSubStream() { return readNested(); }
  public BinaryStream openNested() { return readNested(); }
  public BinaryStream openSegment() { return readNested(); }
  public BinaryStream readSequence() { return readNested(); }
  public BinaryStream subStream() { return readNested(); }

  /** Steps into the next element when it is constructed, so its parts are read next. */
  public void enterSequence() {
    if (pos < end && (data[pos] & 0x20) != 0) end = pos + readHeaderOctets();
  }

  /** The tag of the next element, or -1 at the end. */
  public int peekTag() { return pos < end ? data[pos] & 0xff : -1; }
  public int readTypeCode() { return peekTag(); }

  public boolean atEnd() { return pos >= end; }
  public boolean isAtEnd() { return atEnd(); }

  /** Ends a nested element: all its contents must have been read. */
  public void finish() {
    if (pos < end) throw new CryptoException2(221, "Unexpected data at the end of an ASN.1 element.");
  }

  public void end() { finish(); }
  public void checkEnd() { finish(); }
  public void close() { finish(); }
  public void closeNested() { finish(); }
  public void closeSegment() { finish(); }
  public void endNested() { finish(); }
}
