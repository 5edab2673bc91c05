package BriroLor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that deflates what is written to it; a subclass frames the deflate data with its
 * header, written before the first byte, and its trailer, written on close.
 */
public abstract class DeflaterStreamBase extends OutputStream {
   protected OutputStream output;
   private DeflateOutputStream deflater;
   private boolean headerWritten = false;
   private boolean closed = false;

   public DeflaterStreamBase(OutputStream stream) {
      this.output = stream;
      this.deflater = new DeflateOutputStream(new ByteSink() {
         public void write(byte[] data, int offset, int length) throws IOException {
            output.write(data, offset, length);
         }

         public void writeByte(byte value) throws IOException {
            output.write(value);
         }

         public void flush() throws IOException {
            output.flush();
         }

         public void finish() throws IOException {
            output.flush();
         }
      });
   }

   protected abstract void writeHeader() throws IOException;

   protected abstract void writeTrailer() throws IOException;

   private void startOutput() throws IOException {
      if (closed) {
         throw new IOException("The stream was already closed.");
      }
      if (!headerWritten) {
         writeHeader();
         headerWritten = true;
      }
   }

   public void write(int value) throws IOException {
      write(new byte[] { (byte) value }, 0, 1);
   }

   public void write(byte[] data, int offset, int length) throws IOException {
      startOutput();
      deflater.writeBytes(data, offset, length);
   }

   public void flush() throws IOException {
      output.flush();
   }

   public void close() throws IOException {
      if (closed) {
         return;
      }
      startOutput();
      deflater.finish();
      writeTrailer();
      closed = true;
      output.close();
   }
}
