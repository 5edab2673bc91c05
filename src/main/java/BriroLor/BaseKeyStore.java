/*
 * Loads a certificate store into memory and answers lookups over it. open clears what is held,
 * reads the data (from a file path for types 6 and 8), and collects certificates either in one
 * pass when there is no PEM header or block by block from PEM text, where key blocks set the one
 * private key the store keeps. Entries are addressed by their index as a decimal string.
 * readCertificate and addCertificate set the current certificate, and isKeyEntry ties the private
 * key to an entry by comparing key values.
 */
package BriroLor;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Vector;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Certificate store over certificate and key data: PEM blocks (certificates, PKCS#8 private keys,
 * encrypted ones opened with the password), DER certificates or PKCS#7 certificate bags. Store
 * types 6 and 8 name a file; the others carry the data. Entries are found by their index.
 */
class BaseKeyStore implements CertificateSource {
  protected int storeType;
  protected String storePassword = "", storeProvider = "", certificateSubject = "";
  protected byte[] certificateBytes = Constants.EMPTY_BYTES;
  private byte[] storeData = Constants.EMPTY_BYTES;
  private Vector certificates = new Vector();
  private PrivateKey privateKey;
  private X509Certificate certificate;

  /**
   * Clears first, so a failure leaves any certificates added before it in place while storeType,
   * storeData and storePassword keep their earlier values; every failure surfaces as code 271.
   */
  public void open(int type, byte[] store, String password) {
    close(true);
    try {
      byte[] data = type == 6 || type == 8 ? Files.readAllBytes(Paths.get(StringUtil.bytesToString(store))) : store;
      CertificateFactory factory = CertificateFactory.getInstance("X.509");
      String text = ByteUtils.asciiString(data, 0, data.length);
      // Without a PEM header, the factory reads the whole data at once, as DER certificates or a
      // PKCS#7 bag.
      if (text.indexOf("-----BEGIN ") < 0) {
        certificates.addAll(factory.generateCertificates(new ByteArrayInputStream(data)));
      }
      // Each pass handles one "-----BEGIN " block and searches again from one past it. The 11
      // skips that marker: for "-----BEGIN CERTIFICATE-----" the label is "CERTIFICATE", the body
      // starts 5 after the label, and it stops at "-----END CERTIFICATE".
      for (int at = text.indexOf("-----BEGIN "); at >= 0; at = text.indexOf("-----BEGIN ", at + 1)) {
        String label = text.substring(at + 11, text.indexOf("-----", at + 11));
        int body = text.indexOf("-----", at + 11) + 5, stop = text.indexOf("-----END " + label, body);
        // The MIME decoder ignores the line breaks inside the base64 body.
        byte[] der = java.util.Base64.getMimeDecoder().decode(text.substring(body, stop));
        // Any label ending in CERTIFICATE counts. Each key block replaces the key before it, so
        // only the last one is kept.
        if (label.endsWith("CERTIFICATE")) certificates.add(factory.generateCertificate(new ByteArrayInputStream(der)));
        else if (label.equals("PRIVATE KEY")) privateKey = decodeKey(new PKCS8EncodedKeySpec(der));
        else if (label.equals("ENCRYPTED PRIVATE KEY")) {
          EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
          // A null password is tried as an empty one.
          char[] secret = password == null ? new char[0] : password.toCharArray();
          // The algorithm named in the encrypted block picks the PBE key factory, and the key
          // derived from the password decrypts the PKCS#8 spec.
          privateKey = decodeKey(info.getKeySpec(SecretKeyFactory.getInstance(info.getAlgName()).generateSecret(new PBEKeySpec(secret))));
        }
      }
    } catch (Exception e) {
      throw new MessageException(271, "Cannot open certificate store: " + MessageException.describe(e));
    }
    storeType = type;
    storeData = store;
    storePassword = password;
  }

  /**
   * Tries RSA, then DSA, then EC, and returns the first key that parses. The loop ends because the
   * EC failure is rethrown.
   */
  private static PrivateKey decodeKey(PKCS8EncodedKeySpec spec) throws Exception {
    String[] algorithms = {"RSA", "DSA", "EC"};
    for (int i = 0; ; i++) {
      try {
        return KeyFactory.getInstance(algorithms[i]).generatePrivate(spec);
      } catch (Exception e) {
        if (i == algorithms.length - 1) throw e;
      }
    }
  }

  /**
   * Only a true argument drops the certificates, key and current certificate; the store type, data
   * and password stay.
   */
  public void close(boolean clear) {
    if (!clear) return;
    certificates = new Vector();
    privateKey = null;
    certificate = null;
  }

  /**
   * The id is parsed as a decimal index. A non-number or an index out of range gives null.
   */
  private X509Certificate entry(String id) {
    try {
      return (X509Certificate) certificates.get(Integer.parseInt(id));
    } catch (Exception e) {
      return null;
    }
  }

  /** The certificate whose subject contains the text ("*": the first) or whose encoding is given. */
  private int find(String subject, byte[] encoded) throws Exception {
    // Goes in store order and returns the first certificate that passes either test. The subject
    // test is a case-insensitive substring check, so "cn=test" finds "CN=Test, O=Org".
    for (int i = 0; i < certificates.size(); i++) {
      X509Certificate one = (X509Certificate) certificates.get(i);
      if (subject != null && subject.length() > 0
          && (subject.equals("*") || one.getSubjectDN().toString().toLowerCase().indexOf(subject.toLowerCase()) >= 0))
        return i;
      if (encoded != null && encoded.length > 0 && ByteUtils2.bytesMatch(one.getEncoded(), encoded)) return i;
    }
    return -1;
  }

  public CertificateDetails readCertificate(String subject, byte[] encoded) {
    certificateSubject = subject;
    certificateBytes = encoded;
    CertificateDetails details = new CertificateDetails();
    // The subject and encoding are recorded even on this early return, and the current certificate
    // stays unchanged.
    if ((subject == null || subject.length() == 0) && (encoded == null || encoded.length == 0)) return details;
    try {
      int index = find(subject, encoded);
      if (index < 0) throw new MessageException(272, "Cannot find specified certificate.");
      certificate = (X509Certificate) certificates.get(index);
      byte[] der = certificate.getEncoded();
      details.setStoreAlias(Integer.toString(index));
      details.setEncoded(der);
      details.setSubject(certificate.getSubjectDN().toString());
      details.setIssuer(certificate.getIssuerDN().toString());
      // The serial number is given in hexadecimal.
      details.setSerialNumber(certificate.getSerialNumber().toString(16));
      details.setVersion(Integer.toString(certificate.getVersion()));
      details.setSignatureAlgorithm(certificate.getSigAlgName());
      details.setPublicKeyAlgorithm(certificate.getPublicKey().getAlgorithm());
      details.setProviderName(CertificateFactory.getInstance("X.509").getProvider().getName());
      details.setSha1Thumbprint(CertUtil.digest("SHA1", der));
      details.setMd5Thumbprint(CertUtil.digest("MD5", der));
      String format = "dd-MMM-yyyy HH:mm:ss";
      details.setEffectiveDate(DateFormatter.format(certificate.getNotBefore(), format));
      details.setExpirationDate(DateFormatter.format(certificate.getNotAfter(), format));
      return details;
    } catch (MessageException e) {
      throw e;
    } catch (Exception e) {
      throw new MessageException(272, "Cannot find specified certificate: " + MessageException.describe(e));
    }
  }

  /**
   * Returns one entry per certificate, in index order, each carrying the store's type, data,
   * password and that certificate's subject name.
   */
  public CertificateStore3[] listCertificates(String alias) {
    CertificateStore3[] list = new CertificateStore3[certificates.size()];
    for (int i = 0; i < list.length; i++)
      list[i] = new CertificateStore3(storeType, storeData, storePassword, ((X509Certificate) certificates.get(i)).getSubjectDN().getName());
    return list;
  }

  public String getAlias(String id) {
    // Returns the id unchanged when it names an existing entry.
    return entry(id) == null ? null : id;
  }

  /** Whether the store's private key belongs to the entry's certificate. */
  public boolean isKeyEntry(String id) {
    X509Certificate one = entry(id);
    if (one == null || privateKey == null) return false;
    PublicKey key = one.getPublicKey();
    // RSA keys pair when their moduli are equal.
    if (privateKey instanceof RSAPrivateKey && key instanceof RSAPublicKey)
      return ((RSAPrivateKey) privateKey).getModulus().equals(((RSAPublicKey) key).getModulus());
    if (privateKey instanceof DSAPrivateKey && key instanceof DSAPublicKey) {
      DSAParams params = ((DSAPrivateKey) privateKey).getParams();
      // For DSA, the public value y must equal g to the power x mod p.
      return params.getG().modPow(((DSAPrivateKey) privateKey).getX(), params.getP()).equals(((DSAPublicKey) key).getY());
    }
    // EC keys are checked by signing a probe and verifying it with the public key.
    if (privateKey instanceof ECPrivateKey && key instanceof ECPublicKey) return signsFor(key);
    return key.getAlgorithm().equals(privateKey.getAlgorithm());
  }

  private boolean signsFor(PublicKey key) {
    try {
      // The probe is 32 zero bytes. Any failure counts as no pair.
      byte[] probe = new byte[32];
      Signature signer = Signature.getInstance("SHA256withECDSA");
      signer.initSign(privateKey);
      signer.update(probe);
      byte[] signature = signer.sign();
      signer.initVerify(key);
      signer.update(probe);
      return signer.verify(signature);
    } catch (Exception e) {
      return false;
    }
  }

  public PrivateKey getPrivateKey(String id, String password) {
    // Returns the key only when it pairs with the entry's certificate.
    return isKeyEntry(id) ? privateKey : null;
  }

  /** The entry's certificate followed by the ones after it. */
  public Certificate[] getCertificateChain(String id) {
    if (entry(id) == null) return null;
    // For example, id "1" in a store of three certificates gives entries 1 and 2.
    return (Certificate[]) certificates.subList(Integer.parseInt(id), certificates.size()).toArray(new Certificate[0]);
  }

  public PublicKey getPublicKey(String subject, byte[] encoded) {
    try {
      int index = find(subject, encoded);
      if (index >= 0) return ((X509Certificate) certificates.get(index)).getPublicKey();
      // When nothing in the store matches, the given encoding is decoded on its own; any exception
      // on the way gives null.
      return encoded == null || encoded.length == 0 ? null : CertUtil.decodeCertificate(encoded).getPublicKey();
    } catch (Exception e) {
      return null;
    }
  }

  public X509Certificate getCertificate() {
    return certificate;
  }

  public void addCertificate(X509Certificate added) {
    // The added certificate takes the next index and becomes the current certificate.
    certificates.add(added);
    certificate = added;
  }

  public String getSubjectDN(String id) {
    Certificate[] chain = getCertificateChain(id);
    // Gives an empty string for an id that names no entry.
    return chain == null || chain.length == 0 ? "" : ((X509Certificate) chain[0]).getSubjectDN().toString();
  }
}
