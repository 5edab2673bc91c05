/*
 * Wraps a certificate source chosen by store type and answers questions about one certificate
 * entry read from it. The loading constructors pass everything to loadStore, which picks the store
 * class, opens it and reads the entry by name. Most getters delegate to the store or the entry and
 * return an empty value when either is missing. The no-argument form starts with an empty entry
 * and no store; setCertificate creates a store later.
 */
package BriroLor;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class CertificateStore3 extends CertificateStore3Base
{
  /**
   * Each bit value pairs with the name at the same index in KEY_USAGE_NAMES.
   */
  protected static final int[] KEY_USAGE_BITS = { 
    128, 64, 32, 16, 8, 4, 2, 1 };

  protected static final String[] KEY_USAGE_NAMES = { 
    "Digital Signatures", "Key Authentication", 
    "Key Encryption", "Data Encryption", "Key Agreement", 
    "Certificate Signing", "Key Signing", "Encryption Only" };

  private byte[] encodedCert = Constants2.EMPTY_BYTES;
  private byte[] storeType = StringUtil.toBytes("MY");
  private String alias = "";
  private String subjectName = "";
  private String storeName = "";
  private int keyIndex = -1;
  private int type = 0;
  private CertificateDetails entry = null;
  private Vector chain = null;
  private CertificateSource store = null;
  private boolean isNew = false;
  private boolean loaded = false;

  public CertificateStore3()
  {
    this.isNew = true;
    this.entry = new CertificateDetails();
  }

  public CertificateStore3(int storeType, byte[] hCertStore, String pass, String sName, byte[] hCert)
  {
    this();
    // Overrides the true set by this(), since this instance is loaded from a store.
    this.isNew = false;
    loadStore(storeType, hCertStore, pass, sName, hCert);
  }

  public CertificateStore3(int storeType, byte[] hCertStore, String pass, String sName) {
    this(storeType, hCertStore, pass, sName, Constants2.EMPTY_BYTES);
  }

  public CertificateStore3(byte[] pemCert)
  {
    this(9, pemCert, "", "*", Constants2.EMPTY_BYTES);
  }

  private void loadStore(int _type, byte[] hCertStore, String pass, String sName, byte[] hCert)
  {
    this.type = _type;
    this.storeType = StringUtil.copyBytes(hCertStore);
    this.subjectName = pass;
    this.storeName = sName;
    this.encodedCert = StringUtil.copyBytes(hCert);
    // The pass argument is kept as the alias and is handed to getPrivateKey later.
    this.alias = pass;
    // the store implementation depends on the store type
    if ((type != 11) && (type != 12)) {
      // Types 11 and 12 always use BaseKeyStore. Otherwise the default-store flag or types 4 and 5
      // select CertificateStore2, types 6 and up select BaseKeyStore, types 2 and 3 select
      // CertificateStore2, and anything else fails with code 271. For example, the PEM constructor
      // passes type 9, which gets BaseKeyStore when the default store is off.
      if ((!Constants.useDefaultStore) && (type != 5) && (type != 4)) {
        if (type >= 6) {
          store = new BaseKeyStore();
          // For these types a non-empty store argument is itself the certificate data, so it
          // replaces the encoded certificate; types 6 and 8 keep hCert.
          if ((hCertStore.length > 0) && (type != 6) && (type != 8))
            encodedCert = StringUtil.copyBytes(hCertStore);
        }
        else {
          if ((type == 3) || (type == 2))
            store = new CertificateStore2();
          else
            throw new CryptoException(271, "Store type not supported.");
        }
      }
      else
        store = new CertificateStore2();
    }
    else {
      store = new BaseKeyStore();
    }
    // The store must be opened before the entry is read from it.
    store.open(type, hCertStore, pass);
    entry = store.readCertificate(sName, hCert);
    loaded = true;
  }

  public Certificate[] getCertificateChain() {
    if (store == null)
      return null;
    return store.getCertificateChain(entry.getId());
  }

  /**
   * Builds and caches the encoding on first use: type 10 keeps the entry bytes as they are, other
   * types wrap them as a CERTIFICATE PEM block, and empty entry bytes leave the result empty.
   */
  public byte[] getEncoded() {
    if ((encodedCert == null) || (encodedCert.length == 0)) {
      byte[] pemCert = getEntryBytes();
      if (type == 10) {
        encodedCert = pemCert;
      }
      else if (pemCert.length > 0) {
        encodedCert = StringUtil.encodePem(pemCert, "CERTIFICATE");
      }
    }
    return encodedCert;
  }

  public byte[] getEntryBytes() {
    if (entry == null)
      return Constants2.EMPTY_BYTES;
    return entry.getEncoded();
  }

  public String getAlias() {
    if (entry == null)
      return storeName;
    return entry.getAlias();
  }

  public String getKeyAlgorithm() {
    if (entry == null)
      return "";
    return entry.getKeyAlgorithm();
  }

  public String getSubjectDN() {
    if (store == null)
      return "";
    return store.getSubjectDN(entry.getId());
  }

  public boolean hasPrivateKey() {
    if (store == null) {
      return false;
    }
    return store.isKeyEntry(entry.getId());
  }

  public String getProviderName() {
    if (entry == null)
      return "";
    return entry.getProviderName();
  }

  public String getSignatureAlgorithm() {
    if (entry == null)
      return "";
    return entry.getSignatureAlgorithm();
  }

  public String getDescription() {
    return entry.getDescription();
  }

  public PrivateKey getPrivateKey() {
    if (store == null)
      return null;
    return store.getPrivateKey(entry.getId(), alias);
  }

  public PublicKey getPublicKey() {
    if (store == null)
      return null;
    // Uses the store name and encoded certificate rather than the entry id, unlike the other store
    // lookups.
    return store.getPublicKey(storeName, encodedCert);
  }

  public X509Certificate getX509Certificate() {
    if (store == null)
      return null;
    return store.getCertificate();
  }

  /**
   * Creates a CertificateStore2 if none exists, adds the certificate, then re-reads the entry by
   * the certificate's subject DN name.
   */
  public void setCertificate(X509Certificate X509Certificate) {
    if (store == null) store = new CertificateStore2();
    store.addCertificate(X509Certificate);
    entry = store.readCertificate(X509Certificate.getSubjectDN().getName(), Constants2.EMPTY_BYTES);
  }

  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
