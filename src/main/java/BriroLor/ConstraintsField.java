package BriroLor;

/**
 * Basic constraints of a certificate extension: a sequence kept as its contents.
 */
class ConstraintsField extends EncodableBase {
  public ConstraintsField() {
    // 48 is 0x30, the constructed universal SEQUENCE tag.
    tag = 48;
  }
}
