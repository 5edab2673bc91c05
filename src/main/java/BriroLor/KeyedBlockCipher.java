/*
 * Block cipher mode over 16-byte blocks. The constructor builds one key schedule, and processBlock
 * transforms the current block with it. The same mode test picks both the schedule and the
 * transform, so the two always match, and expandKey's return value sets the round count.
 */
package BriroLor;

class KeyedBlockCipher extends BlockCipherMode2 {

    private int[] encKey = new int[64];
    private int rounds = 10;

    KeyedBlockCipher(byte[] key, byte[] iv, int paddingMode, int mode) {
        super(iv, 16, 16, paddingMode, mode);
        // Modes 3 and 4 use the forward key schedule, all others the inverse one.
        if ((this.mode == 4) || (this.mode == 3)) {
            this.rounds = CipherCore.expandKey(key, this.encKey, new int[64]);
        } else {
            this.rounds = CipherCore.expandKey(key, new int[64], this.encKey);
        }
        keyReady = true;
        ivReady = true;
    }

    protected void processBlock() throws Exception {
        if ((this.mode == 4) || (this.mode == 3)) {
            CipherCore.forwardTransform(this.block, this.encKey, this.rounds);
        } else {
            CipherCore.inverseTransform(this.block, this.encKey, this.rounds);
        }
    }
}
