/*
 * Holds and codes PKCS#7 signed data as one SEQUENCE. encode writes the six fields into a scratch
 * buffer and wraps them with this object's tag. decode reads the fields back, in the same order,
 * from the nested contents. getCertificates splits the certificate set into single encodings.
 */
package BriroLor;

/**
 * PKCS#7 signed data (1.2.840.113549.1.7.2): version, digest algorithms, the signed content, the
 * optional certificates [0] and CRLs [1], and the signer infos.
 */
class SignedData extends EncodableBase {
  IntField version = new IntField();
  EncodableBase digestAlgorithms = new EncodableBase();
  ContentInfo contentInfo = new ContentInfo();
  EncodableBase certificates = new EncodableBase();
  EncodableBase crls = new EncodableBase();
  SignerInfoSet signerInfos = new SignerInfoSet();

  public SignedData() {
    // 48 is 0x30, the SEQUENCE tag; 0x31 below is SET, and 0xa0 and 0xa1 are the context tags [0]
    // and [1].
    tag = 48;
    version.value = 1;
    digestAlgorithms.tag = 0x31;
    certificates.tag = 0xa0;
    crls.tag = 0xa1;
    certificates.setPresent(false);
    crls.setPresent(false);
  }

  @Override
  public void encode(BerBuffer stream) throws CryptoException {
    // The fields go into their own buffer first so the total length is known before the outer tag
    // and length are written.
    BerBuffer inner = new BerBuffer();
    version.encode(inner);
    digestAlgorithms.encode(inner);
    contentInfo.encode(inner);
    certificates.encode(inner);
    crls.encode(inner);
    signerInfos.encode(inner);
    stream.write(inner.getBuffer(), inner.getOffset(), inner.getLength(), tag);
  }

  @Override
  public void decode(BerBuffer stream) throws CryptoException {
    BerBuffer inner = stream.readNested();
    checkTag(inner);
    version.decode(inner);
    digestAlgorithms.decode(inner);
    contentInfo.decode(inner);
    certificates.decode(inner);
    crls.decode(inner);
    signerInfos.decode(inner);
    inner.finish();
  }

  /** The DER encodings of the certificates carried. */
  public java.util.Vector getCertificates() {
    java.util.Vector list = new java.util.Vector();
    if (!certificates.isPresent()) return list;
    BerBuffer all = new BerBuffer(certificates.contents);
    // Each nested element read moves past one certificate, and the loop ends when the certificate
    // contents run out.
    while (!all.atEnd()) {
      BerBuffer one = all.readNested();
      list.add(one.toByteArray());
    }
    return list;
  }
}
