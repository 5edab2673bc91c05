/*
 * Compressing output stream that writes a fixed two-byte header and, as trailer, the value of an
 * Adler32Checksum. write passes each slice to the superclass and then adds the same uncompressed
 * bytes to the checksum, so the trailer covers the data as the caller gave it.
 */
package BriroLor;

import java.io.IOException;
import java.io.OutputStream;

public class ZlibOutputStream extends CompressingStream {
   private static byte[] header = new byte[]{(byte)120, (byte)156};
   private Adler32Checksum checksum;

   public ZlibOutputStream(OutputStream stream) {
      super(stream);
      this.checksum = new Adler32Checksum();
   }

   public void write(byte[] data, int offset, int length) throws IOException {
      super.write(data, offset, length);
      this.checksum.update(data, offset, length);
   }

   protected void writeHeader() throws IOException {
      this.output.write(header, 0, 2);
   }

   protected void writeTrailer() throws IOException {
      byte[] trailer = this.checksum.getValue();
      this.output.write(trailer, 0, trailer.length);
   }
}
