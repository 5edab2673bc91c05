package BriroLor;

/**
 * The encrypted digest of a signer: an OCTET STRING.
 */
class FooterSection extends EncodableBase {
  public FooterSection() {
    tag = 4;
  }
}
