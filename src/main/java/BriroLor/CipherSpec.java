package BriroLor;

import java.security.ProviderException;

/**
 * Cipher spec with a 64-bit block and a 64-bit default key.
 */
public class CipherSpec extends SymmetricCipherSpec {

    /**
     * Creates a new cipher specification object.
     */
    public CipherSpec()
    {
        // Key sizes from 8 to 128 bits in 8-bit steps; the block size is fixed at 64 bits, so its
        // step is 0.
        legalKeySizes = new KeySizeRange[] {new KeySizeRange(8, 128, 8)};
        legalBlockSizes = new KeySizeRange[] {new KeySizeRange(64, 64, 0)};

        feedbackSize = 64;
        blockSize = 64;
        keySize = 64;

        mode = 1;
        padding = 1;
    }

    /**
     * Re-randomizes the key used for encryption and decryption.
     * 
     * @exception ProviderException
     *                if the random bytes cannot be generated.
     */
    public void randomizeKey() throws ProviderException
    {
        // Sizes are in bits: a 64-bit key gives 8 random bytes.
        setKey(HmacRound.randomBytes(keySize / 8));
    }

    /**
     * Re-randomizes the initialization vector used for encryption.
     * 
     * @exception ProviderException
     *                if the random bytes cannot be generated.
     */
    public void randomizeIv() throws ProviderException
    {
        // The IV is one block long: 64 bits gives 8 bytes.
        setIv(HmacRound.randomBytes(blockSize / 8));
    }

    /**
     * Creates a block cipher for encrypting data.
     * 
     * @param key
     *            the key to be used for encryption.
     * @param iv
     *            the initialization vector to be used for encryption.
     * @exception ProviderException
     *                if an error occurs trying to instantiate a cipher.
     */
    public BlockCipher createEncryptor(byte[] key, byte[] iv) throws ProviderException
    {
        return new BlockDecoder(key, iv, mode, padding);
    }

    /**
     * Creates a block cipher for decrypting data.
     * 
     * @param key
     *            the key to be used for decryption.
     * @param iv
     *            the initialization vector to be used for decryption.
     * @exception ProviderException
     *                if an error occurs trying to instantiate a cipher.
     */
    public BlockCipher createDecryptor(byte[] key, byte[] iv) throws ProviderException
    {
        return new ShortBlockCipher(key, iv, mode, padding);
    }
}
