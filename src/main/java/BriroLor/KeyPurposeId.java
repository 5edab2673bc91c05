package BriroLor;

/**
 * One key purpose of an extended key usage: an object identifier.
 */
class KeyPurposeId extends EncodableBase {
  public KeyPurposeId() {
    // 6 is the universal tag of an OBJECT IDENTIFIER.
    tag = 6;
  }
}
