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
        DesCore.expandKey(key, 0, keySchedule);

        //mark key and mode as set
        this.keyReady = true;
        // Key set in the constructor; one schedule for single DES.
        this.ivReady = true;
    }

    //process one block
    @Override
    protected void processBlock()
    throws Exception
    {
        DesCore.encrypt(workBlock, keySchedule);
    }
}
