/*
 * Wraps a JDK KeyStore for store types 2 to 5 and hands every type of 6 or more to the base class,
 * so each public method first checks storeType. open loads the keystore and records the type,
 * bytes and password that listCertificates passes on. readCertificate finds a certificate by
 * subject text or by encoding and turns it into a CertificateDetails, caching it in the
 * certificate field that getCertificate returns. clearState drops the loaded keystore and cached
 * certificate but leaves the recorded store settings.
 */
package BriroLor;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class CertificateStore2 extends BaseKeyStore implements CertificateSource {
  private KeyStore keyStore = null;
  private X509Certificate certificate = null;
  protected String alias = "";
  private byte[] storeBytes = Constants.EMPTY_BYTES;
  private Vector entries = new Vector();

  /**
   * The local state is cleared before the base class closes, and only when clear is true.
   */
  public void close(boolean clear) {
    if (clear) {
      clearState();
    }
    super.close(clear);
  }

  public X509Certificate getCertificate() {
    // Lazy decode: if no certificate was found or set, the bytes recorded by readCertificate are
    // decoded on first request, and the result is kept.
    if ((certificate == null) && (certificateBytes != null) && (certificateBytes.length > 0)) {
      certificate = CertUtil.decodeCertificate(certificateBytes);
    }
    return certificate;
  }

  public void setCertificate(X509Certificate cert) {
    certificate = cert;
  }

  public CertificateStore3[] listCertificates(String alias) {
    // For types below 6, one CertificateStore3 is built per X509 entry in the chain for the alias,
    // each given this store's type, bytes and password plus that entry's subject name; a missing
    // chain yields an empty array.
    if (storeType >= 6) {
      return super.listCertificates(alias);
    }
    java.util.Vector certificates = new Vector();
    Certificate[] chain = getCertificateChain(alias);
    for (int i = 0; (chain != null) && (i < chain.length); i++) {
      if ((chain[i] instanceof X509Certificate)) {
        certificates.add(new CertificateStore3(storeType, storeBytes,
          storePassword, ((X509Certificate)chain[i]).getSubjectDN().getName()));
      }
    }
    return (CertificateStore3[])certificates.toArray(new CertificateStore3[0]);
  }

  public void open(int type, byte[] store, String password) {
    if (type >= 6) {
      super.open(type, store, password);
      return;
    }
    // The old keystore is dropped before any check, so a rejected type still leaves the instance
    // without a loaded store.
    clearState();

    if (type < 2) {
      throw new MessageException(702,
        String.valueOf(new StringBuffer("Functionality not available: cannot open certificate store type \"").append(type).append("\" in Java.")));
    }

    InputStream in = null;
    switch (type) {
    // Types 2 and 4 treat the bytes as a file path, while types 3 and 5 read the bytes themselves
    // as the store contents.
    case 2:
    case 4:
      try {
        in = new FileInputStream(StringUtil.bytesToString(store));
      } catch (Exception e) {
        throw new MessageException(271, "Cannot open certificate store: ".concat(String.valueOf(MessageException.describe(e))));
      }
      break;
    case 3:
    case 5:
      in = new ByteArrayInputStream(store);
      break;
    default:
      break;
    }
    try {
      keyStore = CertUtil.createKeyStore(type, storeProvider);
      char[] passwordChars = null;
      // A null or empty password reaches load as null for types 4 and 5, but types 2 and 3 reject
      // it.
      if ((password != null) && (password.length() > 0)) {
        passwordChars = password.toCharArray();
      } else if ((type == 2) || (type == 3)) {
        throw new MessageException(271, "Cannot open PFX files using empty passwords: this functionality is unavailable when using JDK-provided keystores.");
      }

      keyStore.load(in, passwordChars);
    } catch (Exception e) {
      throw new MessageException(271, "Cannot open certificate store: ".concat(String.valueOf(MessageException.describe(e))));
    } finally {
      // The stream is closed whether or not loading succeeded, and a failure while closing is
      // ignored.
      try {
        if (in != null)
          in.close();
      }
      catch (IOException e)
      {
      }
    }

    // These fields are only updated after load returns, so a failed open keeps the previously
    // recorded settings.
    storeType = type;
    storeBytes = store;
    storePassword = password;
    storeProvider = storeProvider;
  }

  public CertificateDetails readCertificate(String subject, byte[] encoded) {
    // Subject and a copy of the bytes are recorded before branching, so both paths leave them for
    // getCertificate.
    certificateSubject = subject;
    certificateBytes = StringUtil.cloneBytes(encoded);
    if (storeType >= 6) {
      return super.readCertificate(subject, encoded);
    }
    return buildCertInfo(findCertificate(subject, encoded));
  }

  public X509Certificate findCertificate(String subject, byte[] encoded) {
    if (keyStore == null) {
      return null;
    }
    // With both subject and encoding null or empty, no search runs and null is returned instead of
    // an exception.
    if (((subject != null) && (subject.length() != 0)) || ((encoded != null) && (encoded.length != 0))) {
      if (subject != null) {
        subject = subject.toLowerCase();
      }

      try {
        Enumeration aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
          String alias = (String)aliases.nextElement();
          // Aliases are scanned in keystore order, and the first match wins: "*" returns the first
          // X509 entry, otherwise a case-insensitive substring of the subject DN matches (e.g.
          // "acme" matches "CN=ACME Ltd"), and failing that the DER encoding is compared two ways.
          if ((keyStore.isKeyEntry(alias)) || (keyStore.isCertificateEntry(alias))) {
            Certificate entry = keyStore.getCertificate(alias);
            if ((entry != null) && ((entry instanceof X509Certificate))) {
              X509Certificate cert = (X509Certificate)entry;
              if ((subject != null) && (subject.length() > 0)) {
                if (subject.equals("*")) return cert;
                if (cert.getSubjectDN().toString().toLowerCase().indexOf(subject) >= 0) {
                  return cert;
                }
              }
              if (StringUtil.bytesEqual(cert.getEncoded(), encoded)) return cert;
              if (ByteUtils2.bytesMatch(cert.getEncoded(), encoded)) return cert;
            }
          }
        }
      } catch (Exception e) {
        throw new MessageException(272, "Cannot find specified certificate: ".concat(String.valueOf(MessageException.describe(e))));
      }

      // Reached only when a search ran and no entry matched.
      throw new MessageException(272, "Cannot find specified certificate.");
    }

    return null;
  }

  private CertificateDetails buildCertInfo(X509Certificate cert)
  {
    // The cached certificate is replaced even by null, which lets getCertificate fall back to
    // decoding the recorded bytes.
    certificate = cert;
    CertificateDetails details = new CertificateDetails();
    if (cert == null) {
      return details;
    }
    byte[] der = Constants.EMPTY_BYTES;
    // If encoding fails, empty bytes are used, so the thumbprints are taken over empty input.
    try {
      der = cert.getEncoded();
    } catch (Exception e) {
    }
    details.setEncoded(der);

    details.setMd5Thumbprint(CertUtil.digest("MD5", der));
    details.setSha1Thumbprint(CertUtil.digest("SHA1", der));

    String format = "dd-MMM-yyyy HH:mm:ss";
    details.setEffectiveDate(DateFormatter.format(cert.getNotBefore(), format));
    details.setExpirationDate(DateFormatter.format(cert.getNotAfter(), format));

    java.util.Vector extensions = new java.util.Vector();

    Iterator iterator = null;

    // Critical extensions are added before non-critical ones, each with its raw extension value.
    Set oids = cert.getCriticalExtensionOIDs();
    if (oids != null) {
      iterator = oids.iterator();
      while (iterator.hasNext()) {
        String oid = (String)iterator.next();
        CertExtension extension = new CertExtension(oid, cert.getExtensionValue(oid));
        extensions.add(extension); } 
    }

    oids = cert.getNonCriticalExtensionOIDs();
    if (oids != null) {
      iterator = oids.iterator();
      while (iterator.hasNext()) {
        String oid = (String)iterator.next();
        CertExtension extension = new CertExtension(oid, cert.getExtensionValue(oid));
        extensions.add(extension); } 
    }

    details.setExtensions(extensions);

    details.setIssuer(cert.getIssuerDN().toString());
    // A failed alias lookup is ignored and leaves the alias unset.
    try {
      if (keyStore != null) {
        details.setStoreAlias(keyStore.getCertificateAlias(cert));
      }

    }
    catch (Exception e)
    {
    }

    byte[] keyBytes = Constants.EMPTY_BYTES;
    Key key = cert.getPublicKey();
    if (key != null) {
      keyBytes = key.getEncoded();
    }
    details.setPublicKeyAlgorithm(key == null ? "" : key.getAlgorithm());

    PublicKey publicKey = cert.getPublicKey();
    // Key length is the RSA modulus size or the DSA public value size in bits, and 0 for any other
    // algorithm.
    if ((publicKey instanceof java.security.interfaces.RSAPublicKey)) {
      details.setPublicKeyLength(((RSAPublicKey)publicKey).getModulus().bitLength());
    }
    else if ((publicKey instanceof DSAPublicKey)) {
      details.setPublicKeyLength(((DSAPublicKey)publicKey).getY().bitLength());
    }
    else {
      details.setPublicKeyLength(0);
    }

    // The serial is written in lowercase hex without a prefix, e.g. 255 becomes "ff".
    details.setSerialNumber(cert.getSerialNumber().toString(16));
    details.setSignatureAlgorithm(cert.getSigAlgName());
    details.setSubject(cert.getSubjectDN().toString());
    details.setVersion(Integer.toString(cert.getVersion()));
    return details;
  }

  public String getAlias(String alias) {
    if (storeType >= 6) {
      return super.getAlias(alias);
    }
    try {
      // Returns the alias the keystore reports for the certificate stored under the given alias;
      // any error or a missing store gives null.
      if (keyStore != null)
        return keyStore.getCertificateAlias(keyStore.getCertificate(alias));
    }
    catch (Exception e)
    {
    }

    return null;
  }

  public boolean isKeyEntry(String alias) {
    if (storeType >= 6) {
      return super.isKeyEntry(alias);
    }
    try {
      return keyStore.isKeyEntry(alias);
    } catch (Exception e) {
    }
    return false;
  }

  public PrivateKey getPrivateKey(String alias, String password)
  {
    if (storeType >= 6) {
      return super.getPrivateKey(alias, password);
    }
    try {
      if ((alias != null) && (keyStore.isKeyEntry(alias))) {
        // A fixed default password is used when none is given, and any failure, including wrong
        // password or a missing store, yields null.
        char[] passwordChars = Constants.DEFAULT_PASSWORD;
        if ((password != null) && (password.length() > 0)) {
          passwordChars = password.toCharArray();
        }

        return (PrivateKey)keyStore.getKey(alias, passwordChars);
      }
    }
    catch (Exception e) {
    }
    return null;
  }

  public Certificate[] getCertificateChain(String alias)
  {
    if (storeType >= 6) {
      return super.getCertificateChain(alias);
    }
    try {
      return keyStore.getCertificateChain(alias);
    } catch (Exception e) {
    }
    return null;
  }

  public void clearState()
  {
    // storeType, storeBytes and storePassword are kept, so the store type still decides which
    // class handles later calls.
    keyStore = null;
    certificate = null;
    alias = "";
  }

  public PublicKey getPublicKey(String subject, byte[] encoded)
  {
    if (storeType >= 6) {
      return super.getPublicKey(subject, encoded);
    }
    // Stores of types below 6 never supply a public key here.
    return null;
  }
}
