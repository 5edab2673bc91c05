package BriroLor;

class LongBlockCipher extends BlockCipherMode2
{
   /**
    * The schedule holds 32 ints and is filled once in the constructor from the key, starting at
    * offset 0.
    */
   private int[] schedule = new int[32];


   LongBlockCipher(byte[] key, byte[] iv, int cipherMode, int paddingMode)
   {
      super(iv, 8, 8, cipherMode, paddingMode);
      DesCore.expandKey(key, 0, schedule);
      keyReady = true;
      ivReady = true;
   }


   @Override
   protected void processBlock() throws Exception
   {
      // OFB and CFB (3 and 4) run the cipher forward; CBC and ECB decrypt, with the same schedule.
      if(mode == 4 || mode == 3)
         DesCore.encrypt(block, schedule);
      else
         DesCore.decrypt(block, schedule);
   }
}
