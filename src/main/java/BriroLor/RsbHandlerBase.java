package BriroLor;

/**
 * The digest encryption algorithm identifier of a signer: a sequence kept as its contents.
 */
class RsbHandlerBase extends EncodableBase {
  public RsbHandlerBase() {
    // 48 is 0x30, the DER tag of a constructed SEQUENCE.
    tag = 48;
  }
}
