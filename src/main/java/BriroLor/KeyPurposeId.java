package BriroLor;

/**
 * One key purpose of an extended key usage: an object identifier.
 */
class KeyPurposeId extends BaseRecord {
  public KeyPurposeId() {
    tag = 6;
  }
}
