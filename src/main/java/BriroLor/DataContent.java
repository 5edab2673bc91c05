package BriroLor;

/**
 * PKCS#7 data content (1.2.840.113549.1.7.1): an OCTET STRING.
 */
class DataContent extends EncodableBase {
  public DataContent() {
    // 4 is the universal tag of OCTET STRING.
    tag = 4;
  }
}
