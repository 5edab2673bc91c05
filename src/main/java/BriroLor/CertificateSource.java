package BriroLor;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * A narrower alias-based view of a key store for certificate and key lookup. Here fetchEntry takes
 * its password as bytes, while loadKey takes a String.
 */
public interface CertificateSource
{

    /**
     * Gets a list of the certificates for this private key entry
     */
    Certificate[] getCertChain(String alias);

    /**
     * Retrieves an entry from the key store
     */
    CertificateDetails fetchEntry(String alias, byte[] password);

    /**
     * Gets the signing certificate if there has been one set
     */
    X509Certificate getSigningCert();

    /**
     * Checks to see whether the entry alias is contained in the database.
     */
    boolean hasAlias(String alias);

    /**
     * Gets the type of the entry
     */
    String getAliasKind(String alias);

    /**
     * Gets the private key for the entry.
     */
    PrivateKey loadKey(String alias, String password);

    /**
     * Gets the public key for the entry.
     */
    PublicKey loadPublicKey(String alias, byte[] data);

    /**
     * Imports a key.
     */
    void importKeyBytes(int format, byte data[], String alias);

    /**
     * Adds a certificate to the keystore.
     */
    void addCertificate(X509Certificate certificate);
}
