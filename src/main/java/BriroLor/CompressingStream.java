package BriroLor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that deflates what is written to it at the chosen level (raw deflate data); a
 * subclass frames it with its header, written before the first byte, and its trailer, written on
 * close. With keepOpen set, closing leaves the underlying stream open.
 */
public class CompressingStream extends OutputStream {
   protected OutputStream output;
   private DeflateOutputStream deflater;
   private boolean keepOpen = false;
   /**
    * The header goes out once, before the first deflated byte; a stream closed without any write
    * still gets header and trailer.
    */
   private boolean headerWritten = false;
   private boolean closed = false;

   public CompressingStream(OutputStream stream) {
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

         // Ending the deflate data only flushes; the underlying stream is closed by close alone,
         // and only without keepOpen.
         public void finish() throws IOException {
            output.flush();
         }
      });
   }

   public void setLevel(int level) {
      deflater.setLevel(level);
   }

   public void setKeepOpen(boolean keepOpen) {
      this.keepOpen = keepOpen;
   }

   protected void writeHeader() throws IOException {
   }

   protected void writeTrailer() throws IOException {
   }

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
      // Only the low 8 bits of value are written, as OutputStream.write(int) requires.
      write(new byte[] { (byte) value }, 0, 1);
   }

   public void write(byte[] data, int offset, int length) throws IOException {
      startOutput();
      deflater.writeBytes(data, offset, length);
   }

   /**
    * Only the underlying stream is flushed; the deflater is not asked to emit what it holds.
    */
   public void flush() throws IOException {
      output.flush();
   }

   public void close() throws IOException {
      if (closed) {
         return;
      }
      // Order matters: header, end of deflate data, then trailer.
      startOutput();
      deflater.finish();
      writeTrailer();
      // From here on, writes throw IOException and a further close returns at once.
      closed = true;
      if (keepOpen) {
         output.flush();
      } else {
         output.close();
      }
   }
}
