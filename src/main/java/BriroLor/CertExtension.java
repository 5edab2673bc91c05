package BriroLor;

/**
 * One extension of a certificate: its object identifier and its DER-encoded value.
 */
class CertExtension {
  final String oid;
  final byte[] value;

  /**
   * Keeps the array as passed; later changes to it show here.
   */
  CertExtension(String oid, byte[] value) {
    this.oid = oid;
    this.value = value;
  }
}
