package BriroLor;

class LongBlockCipher extends BlockCipherBase
{
   /**
    * The schedule holds 32 ints and is filled once in the constructor from the key, starting at
    * offset 0.
    */
   private int[] schedule = new int[32];


   LongBlockCipher(byte[] key, byte[] iv, int cipherMode, int paddingMode)
   {
      super(iv, 8, 8, cipherMode, paddingMode);
      LongCipherCore.expandKey(key, 0, schedule);
      canEncrypt = true;
      canDecrypt = true;
   }


   @Override
   protected void processBlock() throws Exception
   {
      // Modes 3 and 4 decrypt the block; all other modes encrypt it, using the same schedule.
      if(mode == 4 || mode == 3)
         LongCipherCore.decryptBlock(block, schedule);
      else
         LongCipherCore.encryptBlock(block, schedule);
   }
}
