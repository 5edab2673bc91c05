/*
 * Expands the key once into 32 round keys at construction; each processBlock call then passes the
 * inherited work block and those keys to DesCore.encrypt.
 */
package BriroLor;

class RoundKeys extends BlockCipherMode {

  private int roundKeys[] = new int[32];

  RoundKeys(byte key[], byte IV[], int padType, int bs) {
    super(IV, 8, 8, padType, bs);
    // expand the key into the 32 round keys
    DesCore.expandKey(key, 0, roundKeys);
    keyReady = true;
    ivReady = true;
  }

  protected void processBlock() throws Exception {
    DesCore.encrypt(workBlock, roundKeys);
  }
}
