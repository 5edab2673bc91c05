package BriroLor;

/**
 * An extended certificate: the context-tagged [0] choice, kept as its contents.
 */
class FilterCodec extends EncodableBase {
  public FilterCodec() {
    tag = 160;
  }
}
