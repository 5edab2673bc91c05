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
       DesKeySchedule.expand(abyte0, 0, keyOne);
       DesKeySchedule.expand(abyte0, 8, keyTwo);
       // A 16-byte key reuses the first key as the third.
       if (abyte0.length == 24) {
           keyThree = new int[32];
           DesKeySchedule.expand(abyte0, 16, keyThree);
       } else {
           keyThree = keyOne;
       }
       keyReady = true;
       ivReady = true;
    }

    protected void processBlock() throws Exception {
      // Operations 3 and 4 decrypt; every other value encrypts.
      if (operation == 4 || operation == 3)
        TripleDesCipher.decrypt(buffer, keyOne, keyTwo, keyThree);
      else
        TripleDesCipher.encrypt(buffer, keyOne, keyTwo, keyThree);
   }
}
