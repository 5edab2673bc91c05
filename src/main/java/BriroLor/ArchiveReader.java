package BriroLor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a gzip stream (RFC 1952): open reads the header, and at the end of the deflated data the
 * CRC-32 and length trailer is checked.
 */
public class ArchiveReader extends DecompressingInputStream {
   private boolean opened = false;

   public ArchiveReader(InputStream source) {
      super(source);
      crc = new CrcCalculator();
   }

   public void open() throws IOException {
      if (readByte() != 0x1f || readByte() != 0x8b) {
         throw new CryptoException(127, "The data is not in gzip format.");
      }
      if (readByte() != 8) {
         throw new CryptoException(127, "Unsupported gzip compression method.");
      }
      int flags = readByte();
      for (int i = 0; i < 6; i++) {
         readByte();
      }
      if ((flags & 4) != 0) {
         int length = readByte() | readByte() << 8;
         for (int i = 0; i < length; i++) {
            readByte();
         }
      }
      // Name, then comment, each ended by a zero byte; then a two-byte header CRC.
      for (int field = 8; field <= 16; field <<= 1) {
         if ((flags & field) != 0) {
            while (readByte() != 0) {
            }
         }
      }
      if ((flags & 2) != 0) {
         readByte();
         readByte();
      }
      opened = true;
   }

   private int readByte() throws IOException {
      int value = source.read();
      if (value < 0) {
         throw new CryptoException(127, "The gzip header is truncated.");
      }
      totalRead++;
      return value;
   }

   public int read(byte[] b, int off, int len) throws IOException {
      if (!opened) {
         open();
      }
      return super.read(b, off, len);
   }

   protected void onEnd() throws IOException {
      byte[] footer = readFooter(8);
      int givenCrc = (footer[0] & 0xff) | (footer[1] & 0xff) << 8 | (footer[2] & 0xff) << 16 | (footer[3] & 0xff) << 24;
      if (givenCrc != crc.getValue()) {
         throw new CryptoException(127, "The CRC checksum is incorrect.");
      }
   }
}
