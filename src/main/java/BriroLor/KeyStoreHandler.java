package BriroLor;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Store of keys, certificates and secrets addressed by alias. Every lookup, delete and type query
 * takes that alias, so renameEntry changes the handle all later calls must use. updateRecord takes
 * exactly the same arguments as insertEntry. Passwords are passed as String to some methods and as
 * byte[] to getEntry, while getPublicKey takes raw data bytes instead. hashBytes takes a long
 * start offset with an int length. load declares a checked exception, while the other methods
 * declare none.
 */
public interface KeyStoreHandler
{

    /**
     * Adds a key entry to the key store
     */
    void setKeyEntry(String alias, Certificate certificate, PrivateKey privateKey, String keyPassword, Certificate chain[]);

    /**
     * Gets a list of the certificates for this private key entry
     */
    Certificate[] getCertificateChain(String alias);

    /**
     * Inserts an entry into the key store.
     */
    void insertEntry(String alias, int type, int flags, EntryInfo info, EntryData data, Vector attributes, String password, int options);

    /**
     * Loads the store from the given source.
     */
    void load(StoreSource source) throws Exception;

    /**
     * Removes an entry from the store
     */
    void deleteEntry(String alias);

    /**
     * Retrieves an entry from the key store
     */
    EntryData getEntry(String alias, byte[] password);

    /**
     * Renames an entry in the key store
     */
    void renameEntry(String oldAlias, String newAlias);

    /**
     * Gets a listing of the entries in the keystore.
     */
    EntryInfo[] listEntries(String filter);

    /**
     * Gets the signing certificate if there has been one set
     */
    X509Certificate getSigningCertificate();

    /**
     * Gets the size of the data store
     */
    int getSize();

    /**
     * Resolves an alias
     */
    String resolveAlias(String alias, String type);

    /**
     * Checks to see whether the entry alias is contained in the database.
     */
    boolean containsAlias(String alias);

    /**
     * Gets the type of the entry
     */
    String getEntryType(String alias);

    /**
     * Gets the private key for the entry.
     */
    PrivateKey getPrivateKey(String alias, String password);

    /**
     * Encrypts the given value.
     */
    String encryptString(String value, byte[] key);

    /**
     * Gets the public key for the entry.
     */
    PublicKey getPublicKey(String alias, byte[] data);

    /**
     * Stores a password entry.
     */
    void storePassword(String alias, String password, String value, int flags);

    /**
     * Stores the given bytes.
     */
    void storeBytes(byte data[], String alias, String password, int flags);

    /**
     * Updates a keystore entry
     */
    void updateRecord(String alias, int type, int flags, EntryInfo info, EntryData data, Vector attributes, String password, int options);

    /**
     * Imports a key.
     */
    void importKey(int format, byte data[], String alias);

    /**
     * Saves the keystore to persistent storage.
     */
    void save();

    /**
     * Adds a certificate to the keystore.
     */
    void addCertificate(X509Certificate certificate);

    /**
     * Hashes the given bytes
     */
    String hashBytes(byte data[], long start, int length);
}
