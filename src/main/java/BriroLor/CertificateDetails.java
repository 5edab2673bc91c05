/*
 * Carries the fields a store fills in for one certificate entry. String fields start empty, so
 * unset ones read as empty text.
 */
package BriroLor;

import java.util.Vector;

/**
 * What a certificate store reports about one certificate entry.
 */
class CertificateDetails {
  private String storeAlias = "", subject = "", issuer = "", serialNumber = "", version = "";
  private String effectiveDate = "", expirationDate = "", signatureAlgorithm = "", publicKeyAlgorithm = "";
  private String md5Thumbprint = "", sha1Thumbprint = "", providerName = "";
  private int publicKeyLength;
  /**
   * Starts as the shared empty array, not null.
   */
  private byte[] encoded = Constants.EMPTY_BYTES;
  private Vector extensions = new Vector();

  /** The name the store finds the entry by. */
  public String getId() { return storeAlias; }
  /**
   * Same value as getId: the entry's store alias.
   */
  public String getAlias() { return storeAlias; }
  /**
   * The description is the subject name.
   */
  public String getDescription() { return subject; }
  public String getKeyAlgorithm() { return publicKeyAlgorithm; }
  public String getProviderName() { return providerName; }
  public String getSignatureAlgorithm() { return signatureAlgorithm; }
  public byte[] getEncoded() { return encoded; }

  /**
   * Only the alias maps null to empty; the setters below store null as given, so a getter can then
   * return null.
   */
  public void setStoreAlias(String alias) { storeAlias = alias == null ? "" : alias; }
  public void setSubject(String subject) { this.subject = subject; }
  public void setIssuer(String issuer) { this.issuer = issuer; }
  public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
  public void setVersion(String version) { this.version = version; }
  public void setEffectiveDate(String date) { effectiveDate = date; }
  public void setExpirationDate(String date) { expirationDate = date; }
  public void setSignatureAlgorithm(String algorithm) { signatureAlgorithm = algorithm; }
  public void setPublicKeyAlgorithm(String algorithm) { publicKeyAlgorithm = algorithm; }
  public void setPublicKeyLength(int length) { publicKeyLength = length; }
  public void setMd5Thumbprint(String thumbprint) { md5Thumbprint = thumbprint; }
  public void setSha1Thumbprint(String thumbprint) { sha1Thumbprint = thumbprint; }
  /**
   * The array is stored and later returned as the same object, not copied, so a change by either
   * caller shows in both.
   */
  public void setEncoded(byte[] encoded) { this.encoded = encoded; }
  /**
   * Replaces the list with the given Vector itself.
   */
  public void setExtensions(Vector extensions) { this.extensions = extensions; }
  public void setProviderName(String name) { providerName = name; }
}
