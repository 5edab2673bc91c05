package BriroLor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a gzip stream (RFC 1952): a ten-byte header, the deflated data, then the CRC-32 and the
 * length of the uncompressed input.
 */
public class ArchiveWriter extends CompressingStream {
   private final CrcCalculator crc = new CrcCalculator();
   private final ArchiveListener2 listener;
   private long size = 0;
   private String entryName = "";
   private String fileComment = "";
   private long lastModified = 0;
   private boolean keepPermissions = false;

   public ArchiveWriter(OutputStream stream) {
      this(stream, 4, null);
   }

   public ArchiveWriter(OutputStream stream, int level, ArchiveListener2 listener) {
      super(stream);
      setLevel(level);
      this.listener = listener;
   }

   public void setEntryName(String name) {
      entryName = name;
   }

   public void setFileComment(String comment) {
      fileComment = comment;
   }

   /**
    * Milliseconds since 1970, stored in the header in seconds.
    */
   public void setLastModified(long time) {
      lastModified = time;
   }

   /**
    * Marks the header as written on Unix, whose permissions readers then apply, instead of on an
    * unknown system.
    */
   public void setKeepPermissions(boolean keep) {
      keepPermissions = keep;
   }

   public void write(byte[] data, int offset, int length) throws IOException {
      super.write(data, offset, length);
      crc.update(data, offset, length);
      size += length;
      if (listener != null) {
         byte[] chunk = new byte[length];
         System.arraycopy(data, offset, chunk, 0, length);
         listener.writeBytes(chunk, length, (int) size);
      }
   }

   protected void writeHeader() throws IOException {
      int flags = (entryName.length() > 0 ? 8 : 0) | (fileComment.length() > 0 ? 16 : 0);
      output.write(new byte[] { 0x1f, (byte) 0x8b, 8, (byte) flags });
      writeLittleEndian((int) (lastModified / 1000));
      output.write(new byte[] { 0, (byte) (keepPermissions ? 3 : 255) });
      if (entryName.length() > 0) {
         output.write(entryName.getBytes("ISO-8859-1"));
         output.write(0);
      }
      if (fileComment.length() > 0) {
         output.write(fileComment.getBytes("ISO-8859-1"));
         output.write(0);
      }
   }

   protected void writeTrailer() throws IOException {
      writeLittleEndian(crc.getValue());
      writeLittleEndian((int) size);
   }

   private void writeLittleEndian(int value) throws IOException {
      output.write(new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) });
   }
}
