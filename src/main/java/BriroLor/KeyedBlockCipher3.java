/*
 * Wraps CipherCore as a 16-byte block cipher: the constructor expands the key once into a schedule
 * and round count, and each block runs the forward transform.
 */
package BriroLor;

class KeyedBlockCipher3 extends BlockCipherMode {

  private int[] keySchedule = new int[64];
  private int rounds = 10;

  KeyedBlockCipher3(byte[] key, byte[] iv, int mode, int flags) {
    super(iv, 16, 16, mode, flags);
    this.rounds = CipherCore.expandKey(key, this.keySchedule, new int[64]);
    this.keyReady = true;
    this.ivReady = true;
  }

  @Override
  protected void processBlock() throws Exception {
    CipherCore.forwardTransform(this.workBlock, this.keySchedule, this.rounds);
  }
}
