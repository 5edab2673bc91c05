/*
 * Parses a BER-encoded DSA key into p, q, g and y, then calls buildKeys. The parameters come
 * either straight from the outer sequence or from inside a constructed algorithm element. y is
 * unwrapped from a bit string when one is present. Every decoding failure surfaces as error 280.
 */
package BriroLor;

import java.math.BigInteger;

class DsaKeyDecoder extends BaseKey {
  DsaKeyDecoder(byte[] der, String qualif) {
    super();

    try {
      BerBuffer r = new BerBuffer(der);
      BerBuffer params = r;
      byte[] contents;
      try {
        r.enterSequence();
        contents = r.readContents();
      } catch (Exception e) {
        throw new CryptoException2(280,
            "Error decoding key: password was incorrect.");
      }
      // constructed element: algorithm identifier wrapping the parameters
      if ((r.getTag() & 0x10) == 0x10) {
        BerBuffer algorithm = new BerBuffer(contents);
        algorithm.skipElement();
        params = new BerBuffer(algorithm.readContents());
        contents = params.readContents();
      }
      if ((params.getTag() & 2) != 2)
        throw new CryptoException2(280,
            "Unknown ASN.1 format for DSA key.");
      // Signum 1 reads each byte array as an unsigned magnitude, so a high first byte never yields
      // a negative value.
      p = new BigInteger(1, contents);
      q = new BigInteger(1, params.readContents());
      g = new BigInteger(1, params.readContents());
      byte[] keyBytes = r.readContents();
      // bit string: skip the leading unused-bits byte
      if ((r.getTag() & 3) == 3) {
        byte unusedBits = keyBytes[0];
        r = new BerBuffer(
            ByteUtils.subArray(keyBytes, 1, keyBytes.length - 1));
        r.enterSequence();
        keyBytes = r.readContents();
      }
      if ((r.getTag() & 2) != 2)
        throw new CryptoException2(280,
            "Unknown ASN.1 format for DSA key.");
      y = new BigInteger(1, keyBytes);
    } catch (Exception e) {
      throw new CryptoException2(280,
          "Error decoding key: password was incorrect.");
    }
    buildKeys(qualif);
  }
}
