package BriroLor;

/**
 * Triple DES with three expanded subkey schedules over 8-byte blocks.
 */
class TripleDesStream extends BlockCipherMode2 {
   
    private int keyOne[];
    private int keyTwo[];
    private int keyThree[];

   TripleDesStream(byte keyBytes[], byte ivBytes[], int mode, int padding) 
   {
       super(ivBytes, 8, 8, mode, padding);
       keyOne = new int[32];
       keyTwo = new int[32];
       keyThree = new int[32];
       // Key bytes 0 to 7 and 8 to 15 give the first two schedules; a third needs bytes 16 to 23.
       DesCore.expandKey(keyBytes, 0, keyOne);
       DesCore.expandKey(keyBytes, 8, keyTwo);
       // A 16-byte key reuses the first key as the third.
       if (keyBytes.length == 24) {
           keyThree = new int[32];
           DesCore.expandKey(keyBytes, 16, keyThree);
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
