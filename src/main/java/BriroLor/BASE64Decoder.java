package BriroLor;

import java.util.Base64;

/**
 * BASE64 decoder in the form of the old sun.misc one; line breaks in the text are skipped.
 */
public class BASE64Decoder {
  public byte[] decodeBuffer(String text) {
    // The MIME decoder skips characters outside the Base64 alphabet, such as CR and LF.
    return Base64.getMimeDecoder().decode(text);
  }
}
