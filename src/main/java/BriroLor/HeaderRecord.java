package BriroLor;

/**
 * Algorithm identifier heading an encrypted or signed block: a sequence kept as its contents.
 */
class HeaderRecord extends EncodableBase {
  public HeaderRecord() {
    // 48 is 0x30, the constructed SEQUENCE tag.
    tag = 48;
  }
}
