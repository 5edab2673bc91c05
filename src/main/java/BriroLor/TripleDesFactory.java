package BriroLor;

/**
* Creates 3DES (Triple DES) ciphers for data encryption and decryption.
*/
public class TripleDesFactory
extends ComponentBase
{
    public TripleDesFactory()
    {
        // Keys from 128 to 192 bits in 64-bit steps, so 16 or 24 bytes.
        keySizes = new KeySizeRange[] { new KeySizeRange(128, 192, 64) };
        keyBits = 128;
    }

    /**
     * Creates a new encryptor.
     * @param key The key data.
     * @param iv The initialization vector data.
     * 
     */
    @Override
    public BlockCipher createEncryptor(byte[] key, byte[] iv) throws DigestException
    {
        return new TripleDesEngine(key, iv, mode, padding);
    }
    
    /**
     * Creates a new decryptor.
     * @param key The key data.
     * @param iv The initialization vector data.
     * 
     */
    @Override
    public BlockCipher createDecryptor(byte[] key, byte[] iv) throws DigestException
    {
        return new TripleDesStream(key, iv, mode, padding);
    }


    //set key
    @Override
    public void setKey(byte[] k) throws DigestException
    {
        // Parity is fixed after the base class stores the key, and it acts on the stored key
        // field.
        super.setKey(k);

        //fix parity
        fixParity(key, 0);
        fixParity(key, 8);
        // A 16-byte key has two 8-byte parts; only a 24-byte key has a third.
        if(key.length == 24)
            fixParity(key, 16);
    }    
}
