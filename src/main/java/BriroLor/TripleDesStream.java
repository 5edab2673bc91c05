package BriroLor;

/**
 * Triple DES with three expanded subkey schedules over 8-byte blocks.
 */
class TripleDesStream extends BlockCipherMode2 {
   
    private int keyOne[];
    private int keyTwo[];
    private int keyThree[];

   TripleDesStream(byte abyte0[], byte abyte1[], int blockSize, int mode) 
   {
       super(abyte1, 8, 8, blockSize, mode);
       keyOne = new int[32];
       keyTwo = new int[32];
       keyThree = new int[32];
       // Key bytes 0 to 7 and 8 to 15 give the first two schedules; a third needs bytes 16 to 23.
       DesCore.expandKey(abyte0, 0, keyOne);
       DesCore.expandKey(abyte0, 8, keyTwo);
       // A 16-byte key reuses the first key as the third.
       if (abyte0.length == 24) {
           keyThree = new int[32];
           DesCore.expandKey(abyte0, 16, keyThree);
       } else {
           keyThree = keyOne;
       }
       keyReady = true;
       ivReady = true;
    }

    protected void processBlock() throws Exception {
      // OFB and CFB (3 and 4) run the cipher forward; CBC and ECB decrypt.
      if (mode == 4 || mode == 3)
        DesCore.cryptTriple(block, keyOne, keyTwo, keyThree);
      else
        DesCore.decryptTriple(block, keyOne, keyTwo, keyThree);
   }
}
