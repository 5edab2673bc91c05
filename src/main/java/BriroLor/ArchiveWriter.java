package BriroLor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a gzip stream (RFC 1952): a ten-byte header, the deflated data, then the CRC-32 and the
 * length of the uncompressed input.
 */
public class ArchiveWriter extends CompressingStream {
   private final CrcCalculator crc = new CrcCalculator();
   private long size = 0;

   public ArchiveWriter(OutputStream stream) {
      super(stream);
   }

   public void write(byte[] data, int offset, int length) throws IOException {
      super.write(data, offset, length);
      crc.update(data, offset, length);
      size += length;
   }

   protected void writeHeader() throws IOException {
      output.write(new byte[] { 0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, (byte) 255 });
   }

   protected void writeTrailer() throws IOException {
      writeLittleEndian(crc.getValue());
      writeLittleEndian((int) size);
   }

   private void writeLittleEndian(int value) throws IOException {
      output.write(new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) });
   }
}
