package BriroLor;

class RoundKeys extends BlockCipher {

  private int roundKeys[] = new int[32];

  RoundKeys(byte key[], byte IV[], int padType, int bs) {
    super(IV, 8, 8, padType, bs);
    // expand the key into the 32 round keys
    CipherRounds.loadKeys(key, 0, roundKeys);
    keyInitialized = true;
    ready = true;
  }

  protected void prepareKey() throws Exception {
    CipherRounds.apply(data, roundKeys);
  }
}
