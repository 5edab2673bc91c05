package BriroLor;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads a gzip stream (RFC 1952) of one or more members. readHeader (or open) reads a member's
 * header with its name and comment; at the end of its deflated data the CRC-32 trailer is
 * checked and the bytes read past it are kept for the next member.
 */
public class ArchiveReader extends DecompressingInputStream {
   public boolean finished = false;
   private boolean headerRead = false;
   private boolean trailerRead = false;
   private String entryName = "";
   private String fileComment = "";
   private long size = 0;
   private long pushedBack = 0;

   public ArchiveReader(InputStream source) {
      super(new PushbackInputStream(source, 8192));
      setCloseInput(true);
   }

   public void open() throws IOException {
      readHeader();
   }

   /**
    * True while another member follows; nothing is consumed. A source that fails to read has
    * no more members.
    */
   public boolean hasNext() {
      if (headerRead && !trailerRead) {
         return true;
      }
      try {
         int next = source.read();
         if (next >= 0) {
            ((PushbackInputStream) source).unread(next);
            return true;
         }
      } catch (IOException e) {
      }
      finished = true;
      return false;
   }

   public void readHeader() throws IOException {
      buffer = new InflateEngine();
      crc = new CrcCalculator();
      size = 0;
      trailerRead = false;
      if (readByte() != 0x1f || readByte() != 0x8b) {
         throw new CryptoException(102, "The data is not in gzip format.");
      }
      if (readByte() != 8) {
         throw new CryptoException(102, "Unsupported gzip compression method.");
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
      entryName = (flags & 8) != 0 ? readText() : "";
      fileComment = (flags & 16) != 0 ? readText() : "";
      if ((flags & 2) != 0) {
         readByte();
         readByte();
      }
      headerRead = true;
   }

   private String readText() throws IOException {
      StringBuilder text = new StringBuilder();
      for (int value; (value = readByte()) != 0;) {
         text.append((char) value);
      }
      return text.toString();
   }

   private int readByte() throws IOException {
      int value = source.read();
      if (value < 0) {
         throw new CryptoException(102, "The gzip header is truncated.");
      }
      totalRead++;
      return value;
   }

   public String getEntryName() {
      return entryName;
   }

   public String getFileComment() {
      return fileComment;
   }

   /**
    * The uncompressed bytes of the current member read so far: its whole size once it is read.
    */
   public long getSize() {
      return size;
   }

   /**
    * The compressed bytes taken from the source so far.
    */
   public long getBytesRead() {
      return totalRead - pushedBack;
   }

   public int read(byte[] b, int off, int len) throws IOException {
      if (!headerRead && !trailerRead) {
         readHeader();
      }
      if (trailerRead) {
         return -1;
      }
      int count = super.read(b, off, len);
      if (count > 0) {
         size += count;
      }
      return count;
   }

   /**
    * Reads the rest of the current member's data.
    */
   public void readData() throws IOException {
      byte[] rest = new byte[4096];
      while (read(rest, 0, rest.length) >= 0) {
      }
   }

   public void finishEntry() throws IOException {
      readData();
      onEnd();
   }

   protected void onEnd() throws IOException {
      if (trailerRead) {
         return;
      }
      byte[] footer = readFooter(8);
      int givenCrc = (footer[0] & 0xff) | (footer[1] & 0xff) << 8 | (footer[2] & 0xff) << 16 | (footer[3] & 0xff) << 24;
      if (givenCrc != crc.getValue()) {
         throw new CryptoException(127, "The CRC checksum is incorrect.");
      }
      byte[] rest = buffer.takeRemaining(inputBuffer.length);
      ((PushbackInputStream) source).unread(rest);
      pushedBack += rest.length;
      trailerRead = true;
      headerRead = false;
   }
}
