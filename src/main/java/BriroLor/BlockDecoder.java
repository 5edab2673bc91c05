package BriroLor;

/**
 * Block cipher mode working on 8-byte blocks with an expanded key.
 *
 */
class BlockDecoder extends BlockCipherMode
{
    private int[] roundKeys;

    BlockDecoder(byte[] key, byte[] valueIV, int start, int count)
    {
        super(valueIV, 8, 8, start, count);
        roundKeys = ShortCipherCore.expandKey(key);

        // The key is expanded once here, so the mode is usable right after construction.
        keyReady = true;
        ivReady = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        ShortCipherCore.encryptBlock(workBlock, roundKeys);
    }
}
