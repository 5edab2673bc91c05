package BriroLor;

class KeyedBlockCipher4 extends BlockCipherBase {



    // expanded key schedule
    private int[] buffer = new int[32];

    KeyedBlockCipher4(byte[] key, byte[] data, int feedbackSize, int countSize) {

        super(data, 8, 8, feedbackSize, countSize);

        // The 32-word schedule is built once from the key and reused for every processBlock call.
        CipherCore.expandKey(key, 0, buffer);
        keySet = true;
        initialized = true;
    }

    protected void processBlock() throws Exception {

        CipherCore.cryptBlock(block, buffer);
    }
}
