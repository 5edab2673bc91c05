package BriroLor;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * A narrower alias-based view of a key store for certificate and key lookup.
 */
public interface CertificateSource
{

    /**
     * Gets a list of the certificates for this private key entry
     */
    Certificate[] getCertificateChain(String alias);

    /**
     * Retrieves the entry whose subject contains the text or whose encoding is given
     */
    CertificateDetails readCertificate(String subject, byte[] encoded);

    /**
     * Gets the signing certificate if there has been one set
     */
    X509Certificate getCertificate();

    /**
     * Checks whether the entry holds a private key.
     */
    boolean isKeyEntry(String alias);

    /**
     * Gets the alias the store reports for the entry
     */
    String getAlias(String alias);

    /**
     * Gets the private key for the entry.
     */
    PrivateKey getPrivateKey(String alias, String password);

    /**
     * Gets the public key for the entry.
     */
    PublicKey getPublicKey(String alias, byte[] data);

    /**
     * Opens a store of the type from a file name or the store's bytes.
     */
    void open(int storeType, byte[] store, String password);

    /**
     * Adds a certificate to the keystore.
     */
    void addCertificate(X509Certificate certificate);

    /**
     * Gets the subject name of the entry's certificate.
     */
    String getSubjectDN(String alias);
}
