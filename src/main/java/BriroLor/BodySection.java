package BriroLor;

/**
 * The second part of a record (an issuer and serial number or an algorithm identifier): a sequence kept as its contents.
 */
class BodySection extends EncodableBase {
  public BodySection() {
    // Tag 48 is 0x30, a constructed SEQUENCE in BER.
    tag = 48;
  }
}
