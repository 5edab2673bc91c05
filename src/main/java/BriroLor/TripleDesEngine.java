/*
 * Runs triple DES on each block of the inherited block mode, using three key schedules expanded
 * from 8-byte slices of the key.
 */
package BriroLor;

/*private*/ class TripleDesEngine
extends BlockCipherMode
{
    //private key data
    private int[] keySchedule1 = new int[32];
    private int[] keySchedule2 = new int[32];
    private int[] keySchedule3 = new int[32];
    
    
    //ctor
    TripleDesEngine(
        byte[] key,
        byte[] iv,
        int cipherMode,
        int padding)
    {
        //ctor
        super(iv, 8, 8, cipherMode, padding);
        
        //load key
        DesCore.expandKey(key, 0, keySchedule1);
        DesCore.expandKey(key, 8, keySchedule2);
        // A 24-byte key yields three distinct schedules. Any other length reuses the first
        // schedule as the third, as in a 16-byte two-key form.
        if (key.length == 24)
        {
            keySchedule3 = new int[32];
            DesCore.expandKey(key, 16, keySchedule3);
        }
        else
        {
            keySchedule3 = keySchedule1;
        }

        //mark key and mode as set
        this.keyReady = true;
        this.ivReady = true;
    }
    

    //process one block
    @Override
    protected void processBlock() throws Exception
    {
        DesCore.cryptTriple(workBlock, keySchedule1, keySchedule2, keySchedule3);
    }
}
