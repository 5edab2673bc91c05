package BriroLor;

/**
 * PKCS#7 enveloped data (1.2.840.113549.1.7.3), kept as the contents of its sequence.
 */
class EnvelopedData extends EncodableBase {
  public EnvelopedData() {
    // 48 is the SEQUENCE tag, and checkTag makes decode fail on any other tag.
    tag = 48;
  }
}
