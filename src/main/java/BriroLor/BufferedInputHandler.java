/*
 * A decoding input stream that registers itself with its decoder as that decoder's source, and
 * whose closeQuietly closes the input while ignoring any IOException.
 */
package BriroLor;

import java.io.IOException;
import java.io.InputStream;

public class BufferedInputHandler extends DecodingInputStream {

  public BufferedInputHandler(InputStream pe, InflateDecoder ser, int outputbasesize, int adapter, boolean deserialize) {
    super(pe, ser, outputbasesize, adapter, deserialize);
    ser.setSource(this);
  }

  public void closeQuietly() {
    try {
      closeInput();
    }
    catch (IOException ex) {
    }
  }
}
