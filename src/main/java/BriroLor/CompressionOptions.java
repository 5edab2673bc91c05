package BriroLor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Settings for compressing and decompressing data, and helpers that use them.
 */
public class CompressionOptions extends CryptoBase {

  /**
   * Working mode.
   */
  public static int MODE_PLAIN = 0;

  /**
   * Working mode.
   */
  public static int MODE_ZLIB = 1;

  /**
   * Working mode.
   */
  public static int MODE_GZIP = 2;

  public int mode = MODE_PLAIN;

  /**
   * Compression level.
   */
  private int level = 4;

  /**
   * Whether the underlying streams stay open.
   */
  private boolean keepOpen = false;

  public CompressionOptions(final Object unused, final Object globals) {
    super(globals);
  }

  public int getLevel(){
    return level;
  }

  /**
   * @param level The level to set.
   */
  public void setLevel(int level) {
    this.level = level;
  }

  public boolean isKeepOpen() {
    return keepOpen;
  }

  /**
   * @param keepOpen The keepOpen to set.
   */
  public void setKeepOpen(boolean keepOpen) {
    this.keepOpen = keepOpen;
  }

  /**
   * @return Returns the mode.
   */
  public int getMode() {
    return mode;
  }

  /**
   * @param mode The mode to set.
   */
  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Wraps the source in a decompressing stream for the current mode.
   *
   * @param source the stream to read from
   * @return the wrapping stream, or null for an unknown mode
   */
  public InputStream wrapInput(final InputStream source) throws ArchiveException {
    try {
      // An unknown mode returns null, and compress or decompress would then fail with a
      // NullPointerException.
      DecompressingInputStream decompressor = null;

      if (mode == MODE_GZIP) {
        // The archive header is read right away, so a bad header fails here rather than on the
        // first read.
        decompressor = new ArchiveReader(source);
        ((ArchiveReader)decompressor).open();
      }
      else if (mode == MODE_ZLIB) {
        decompressor = new ZlibInputStream(source);
      }
      else if (mode == MODE_PLAIN) {
        decompressor = new DecompressingInputStream(source);
      }

      if (decompressor != null ) {
        decompressor.setCloseInput(!keepOpen);
      }
      return decompressor;
    }
    catch (IOException ioe) {
      throw new ArchiveException(ioe);
    }

  }

  /**
   * Wraps the destination in a compressing stream for the current mode.
   *
   * @param destination the stream to write to
   * @return the wrapping stream, or null for an unknown mode
   */
  public OutputStream wrapOutput(final OutputStream destination) throws ArchiveException {
    CompressingStream compressor = null;

    if (mode == MODE_GZIP) {
      compressor = new ArchiveWriter(destination);
    }
    else if (mode == MODE_ZLIB) {
      compressor = new ZlibOutputStream(destination);
    }
    else if (mode == MODE_PLAIN) {
      compressor = new CompressingStream(destination);
    }

    if (compressor != null) {
      compressor.setKeepOpen(keepOpen);
      // The level is applied only when compressing.
      compressor.setLevel(level);
    }

    return compressor;
  }

  /**
   * Compresses the data in the byte array using the defined mode. If keepOpen
   * is false, the underlying stream will be closed.
   *
   * @param in the data to compress
   * @return the compressed input
   * @throws ArchiveException if something goes wrong
   */
  public byte[] compress(final byte[] in) throws ArchiveException {
    try {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      OutputStream zout = wrapOutput(bout);
      zout.write(in, 0, in.length);
      // The compressor has to be closed before the bytes are collected, so that its buffered
      // output and trailer are written.
      zout.close();
      if (!keepOpen) {
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after it.
        bout.close();
      }
      return bout.toByteArray();
    }
    catch (IOException ioe) {
      throw new ArchiveException(ioe);
    }
  }

  /**
   * Decompresses the data in the byte array using the defined mode. If keepOpen
   * is false, the underlying stream will be closed.
   *
   * @param in the data to decompress
   * @return the decompressed input
   * @throws ArchiveException if something goes wrong
   */
  public byte[] decompress(final byte[] in) throws ArchiveException {
    try {
      ByteArrayInputStream bin = new ByteArrayInputStream(in);
      InputStream zin = wrapInput(bin);
      byte[] buf = new byte[2000];
      int n;
      ByteCollector collector = new ByteCollector();
      while ((n = zin.read(buf, 0, buf.length)) != -1) {
        // A read of zero bytes is skipped; only -1 ends the loop.
        if (n > 0) {
          collector.append(buf, 0, n);
        }
      }
      zin.close();
      if (!keepOpen) {
        bin.close();
      }
      return collector.toByteArray();
    }
    catch (IOException ioe) {
      throw new ArchiveException(ioe);
    }
  }

}
