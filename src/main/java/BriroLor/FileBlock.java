package BriroLor;

/**
 * PKCS#7 encrypted data (1.2.840.113549.1.7.6), kept as the contents of its sequence.
 */
class FileBlock extends EncodableBase {
  public FileBlock() {
    tag = 48;
  }
}
