package BriroLor;

/**
 * Trailing checksum sequence of a record; it is written and read only when enabled.
 */
class ChecksumField extends EncodableBase {
  public ChecksumField() {
    // 48 is the DER SEQUENCE tag, 0x30.
    tag = 48;
  }

  public boolean isEnabled() { return isPresent(); }
  public void setEnabled(boolean enabled) { setPresent(enabled); }
}
