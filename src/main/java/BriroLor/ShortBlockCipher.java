package BriroLor;

class ShortBlockCipher extends BlockCipherMode2
{
   private int[] schedule;


   ShortBlockCipher(byte[] key, byte[] iv, int cipherMode, int paddingMode)
   {
      // Block size and unit are both 8 bytes.
      super(iv, 8, 8, cipherMode, paddingMode);
      // Both branches expand the key the same way, so one schedule serves both directions.
      if(mode == 4 || mode == 3)
         schedule = ShortCipherCore.expandKey(key);
      else
         schedule = ShortCipherCore.expandKey(key);
      canEncrypt = true;
      canDecrypt = true;
   }


   protected void processBlock() throws Exception
   {
      // Modes 3 and 4 run the block through the decrypt direction; every other mode encrypts.
      if(mode == 4 || mode == 3)
         ShortCipherCore.decryptBlock(block, schedule);
      else
         ShortCipherCore.encryptBlock(block, schedule);
   }
}
