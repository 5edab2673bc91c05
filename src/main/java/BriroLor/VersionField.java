package BriroLor;

/**
 * The version number that heads a record: an INTEGER, 0 unless set.
 */
class VersionField extends BinaryInt {
  public VersionField() {
    // One byte holding zero, the version when none is set.
    data = new byte[] {0};
  }
}
