package BriroLor;

/**
 * Block cipher with 16-byte blocks that transforms each block using a table of
 * round keys expanded from the key. Note that the methods in this class are not
 * synchronized.
 */
class RoundCipher extends BlockCipherMode {
  /**
   * Computed subkey table for encryption and decryption transformations.
   */
  private int[] roundKeys = new int[64];
  private int rounds = 10;

  /**
   * Initializes the cipher by expanding the key into the round key table.
   * 
   * @param key
   *          The key used as a base for block encryption
   * @param iv
   *          The initialization vector to use for the specified mode.
   * @param cipherMode
   *          The mode to use for encryption
   * @param paddingMode
   *          The padding method to use if padding is required.
   */
  RoundCipher(byte[] key, byte[] iv, int cipherMode, int paddingMode) {
	  super(iv, 16, 16, cipherMode, paddingMode);
	  int[] scratchpad = new int[64];
	  // expandKey returns the number of rounds for this key, which replaces the default of 10.
	  rounds = CipherCore.expandKey(key, roundKeys, scratchpad);
	  ivReady = true;
	  keyReady = true;
  }

  /**
   * Transforms the block in the work buffer in place using the round keys.
   * 
   * @exception Exception
   *              Thrown if the transformation fails.
   */
  protected void processBlock() throws Exception {
	  // Transforms the block in place; instances are not thread-safe.
	  CipherCore.forwardTransform(workBlock, roundKeys, rounds);
  }
}
