package BriroLor;

/**
 * An optional trailing sequence of a record, kept as its contents.
 */
class FlagSection extends EncodableBase {
  public FlagSection() {
    tag = 48;
  }
}
