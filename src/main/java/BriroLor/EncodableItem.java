package BriroLor;

/**
 * One attribute of a sequence of attributes: a sequence kept as its contents.
 */
class EncodableItem extends Property {
  public EncodableItem() {
    // 48 is 0x30, the ASN.1 SEQUENCE tag with the constructed bit set.
    tag = 48;
  }
}
