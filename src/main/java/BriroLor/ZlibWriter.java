/*
 * Compressing writer with a fixed two-byte header and a checksum trailer. Every slice given to
 * write is passed on for compression first and then added to the Adler32Checksum, whose value
 * writeTrailer emits as the final bytes.
 */
package BriroLor;

import java.io.IOException;
import java.io.OutputStream;

public class ZlibWriter extends CompressingStream {
   private static byte[] header = new byte[]{(byte)120, (byte)156};
   private Adler32Checksum checksum;

   public ZlibWriter(OutputStream stream) {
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
