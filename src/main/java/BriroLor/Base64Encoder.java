package BriroLor;

import java.util.Base64;

/**
 * Base64 encoding (RFC 4648) into ASCII bytes.
 */
class Base64Encoder {
  /** The encoding, with '=' padding when padded. */
  public static byte[] encode(byte[] data, boolean padded) {
    // Unpadded drops the trailing '=': 1 byte gives "AA" instead of "AA==".
    Base64.Encoder encoder = padded ? Base64.getEncoder() : Base64.getEncoder().withoutPadding();
    return encoder.encode(data);
  }
}
