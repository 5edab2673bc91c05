package BriroLor;

/**
 * The digest algorithm identifier of a signer: a sequence kept as its contents.
 */
class TrailerSection extends EncodableBase {
  public TrailerSection() {
    // 48 is 0x30, the ASN.1 DER tag of a constructed SEQUENCE.
    tag = 48;
  }
}
