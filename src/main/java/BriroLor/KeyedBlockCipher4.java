/*
 * Encrypts each work block of the base block mode with DesCore, using a key schedule expanded once
 * in the constructor, which also marks key and IV ready.
 */
package BriroLor;

class KeyedBlockCipher4 extends BlockCipherMode {



    // expanded key schedule
    private int[] buffer = new int[32];

    KeyedBlockCipher4(byte[] key, byte[] data, int feedbackSize, int countSize) {

        super(data, 8, 8, feedbackSize, countSize);

        DesCore.expandKey(key, 0, buffer);
        keyReady = true;
        ivReady = true;
    }

    protected void processBlock() throws Exception {

        DesCore.encrypt(workBlock, buffer);
    }
}
