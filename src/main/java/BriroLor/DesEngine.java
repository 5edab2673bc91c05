package BriroLor;

/*private*/ class DesEngine
extends BlockCipherMode
{
    //private key data
    private int[] keySchedule = new int[32];

    //ctor
    DesEngine(
        byte[] key,
        byte[] iv,
        int cipherMode,
        int paddingMode)
    {
        //ctor
        super(iv, 8, 8, cipherMode, paddingMode);

        //load key
        KeyLoader.loadKey(key, 0, keySchedule);

        //mark key and mode as set
        this.keyLoaded = true;
        // Key set in the constructor; one schedule for single DES.
        this.modeSet = true;
    }

    //process one block
    @Override
    protected void processBlock()
    throws Exception
    {
        // Encrypts or decrypts the single 8-byte block in place.
        KeyLoader.crypt(block, keySchedule);
    }
}
