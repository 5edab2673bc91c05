/*
 * Runs an 8-byte block cipher from ShortCipherCore inside the BlockCipherMode2 framework,
 * expanding the key once in the constructor and marking key and IV ready.
 */
package BriroLor;

class ShortBlockCipher extends BlockCipherMode2
{
   private int[] schedule;


   ShortBlockCipher(byte[] key, byte[] iv, int cipherMode, int paddingMode)
   {
      super(iv, 8, 8, cipherMode, paddingMode);
      // Both branches expand the key the same way, so one schedule serves the encrypt and decrypt
      // paths in processBlock.
      if(mode == 4 || mode == 3)
         schedule = ShortCipherCore.expandKey(key);
      else
         schedule = ShortCipherCore.expandKey(key);
      keyReady = true;
      ivReady = true;
   }


   protected void processBlock() throws Exception
   {
      // OFB and CFB (3 and 4) run the cipher forward; CBC and ECB decrypt.
      if(mode == 4 || mode == 3)
         ShortCipherCore.encryptBlock(block, schedule);
      else
         ShortCipherCore.decryptBlock(block, schedule);
   }
}
