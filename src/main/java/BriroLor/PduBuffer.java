package BriroLor;

import java.io.ByteArrayOutputStream;

/**
 * An SMPP PDU: the 16-byte header (command length, id, status and sequence, filled in when the PDU
 * is sent) followed by the body. A new PDU is written field by field; a received one, given whole,
 * is read field by field from the start of its body. C-octet strings end in a zero byte; the short
 * message is a length octet and its bytes.
 */
public class PduBuffer {
   private static final int HEADER_LENGTH = 16;
   private final ByteArrayOutputStream out;
   private final byte[] data;
   /**
    * Reading starts after the header, at the first body field.
    */
   private int position = HEADER_LENGTH;

   public PduBuffer() {
      this.out = new ByteArrayOutputStream();
      // The header is reserved first, so body fields start at byte 16.
      this.out.write(new byte[HEADER_LENGTH], 0, HEADER_LENGTH);
      this.data = null;
   }

   /** A whole PDU, header included. */
   public PduBuffer(byte[] packet) {
      this.out = null;
      // A null packet is replaced by Constants.EMPTY_BYTES, so reads end in the protocol error
      // rather than a null pointer.
      this.data = packet != null ? packet : Constants.EMPTY_BYTES;
   }

   public byte[] getBytes() {
      // A new PDU returns a fresh copy of its bytes; a received one returns its own array.
      return this.out != null ? this.out.toByteArray() : this.data;
   }

   public int length() {
      return this.out != null ? this.out.size() : this.data.length;
   }

   public void writeByte(byte value) {
      // The write methods need a new PDU; on a received one out is null.
      this.out.write(value);
   }

   public void writeOctet(int value) {
      // Only the low 8 bits are written: 300 goes out as 44.
      this.out.write(value & 0xFF);
   }

   public void writeBoolean(boolean value) {
      this.out.write(value ? 1 : 0);
   }

   public void writeString(String value) {
      this.writeRaw(StringUtil.toBytes(value));
      this.out.write(0);
   }

   public void writeRaw(byte[] bytes) {
      this.out.write(bytes, 0, bytes.length);
   }

   public void writeShortMessage(byte[] message) {
      // The message must be at most 255 bytes to fit its length octet.
      this.writeOctet(message.length);
      this.writeRaw(message);
   }

   /** A tag-length-value optional parameter. */
   public void writeTlv(int tag, byte[] value) {
      // Tag and length take two bytes each, high byte first: tag 0x0204 writes 02 then 04.
      this.writeOctet(tag >> 8);
      this.writeOctet(tag);
      this.writeOctet(value.length >> 8);
      this.writeOctet(value.length);
      this.writeRaw(value);
   }

   public boolean hasRemaining() {
      return this.position < this.data.length;
   }

   private void need(int count) {
      // Every fixed-size read checks first, so a short PDU throws before position moves.
      if (this.position + count > this.data.length) {
         throw new MessageException(620, "SMPP protocol error: PDU ends before its fields.");
      }
   }

   public byte readByte() {
      this.need(1);
      return this.data[this.position++];
   }

   public boolean readBoolean() {
      return this.readByte() != 0;
   }

   public short readShort() {
      this.need(2);
      short value = (short) ByteUtils.readInt(this.data, this.position, 2);
      this.position += 2;
      return value;
   }

   public int readInt() {
      this.need(4);
      int value = ByteUtils.readInt(this.data, this.position, 4);
      this.position += 4;
      return value;
   }

   public byte[] readBytes(int count) {
      this.need(count);
      byte[] bytes = StringUtil.copyRange(this.data, this.position, count);
      this.position += count;
      return bytes;
   }

   public void skip(int count) {
      this.need(count);
      this.position += count;
   }

   public String readString() {
      // A string without its zero byte runs to the end of the data, and position stops at the end
      // instead of past it.
      int end = this.position;
      while (end < this.data.length && this.data[end] != 0) {
         end++;
      }
      String value = StringUtil.toText(StringUtil.copyRange(this.data, this.position, end - this.position));
      this.position = Math.min(end + 1, this.data.length);
      return value;
   }

   public String readShortMessage() {
      // The length octet is read unsigned, so 0xC8 means 200 bytes.
      return ByteUtils.bytesToString(this.readBytes(this.readByte() & 0xFF));
   }
}
