/*
 * Holds RC2 parameters (a key schedule record carrying a key size code, and a byte record) and
 * writes or reads them as one nested block tagged with the tag set in the constructor. setKeySize
 * and getKeySize translate between bit sizes and stored codes.
 */
package BriroLor;

/*private*/ class Rc2Cipher
extends EncodableBase
{
    public static final int ERROR_UNSUPPORTED_KEY = 223;
    
    KeySchedule keySchedule = new KeySchedule();
    ByteArrayRecord mixer = new ByteArrayRecord();
    
    //ctor
    public Rc2Cipher()
    {
        this.tag = 0x30;
    }
    
    
    //-------- key size --------------------

    //set key size
    public void setKeySize(int keySize) throws CryptoException2
    {
        // Only 40, 64 and 128 bits are accepted, each mapped to its own code; any other size
        // throws with ERROR_UNSUPPORTED_KEY.
        switch (keySize)
        {
            case 40:
                keySchedule.keySizeCode = 160;
                break;
            case 64:
                keySchedule.keySizeCode = 120;
                break;
            case 128:
                keySchedule.keySizeCode = 58;
                break;
            default:
                throw new CryptoException2(ERROR_UNSUPPORTED_KEY, "Unsupported key size for RC2.");
        }
    }
    
    //get key size
    public int getKeySize() throws CryptoException2
    {
        // This is the inverse of setKeySize. A code decoded from data that is none of the three
        // also throws.
        switch (keySchedule.keySizeCode)
        {
            case 160:
                return 40;
            case 120:
                return 64;
            case 58:
                return 128;
            default:
                throw new CryptoException2(ERROR_UNSUPPORTED_KEY, "Unsupported key size for RC2.");
        }
    }

    
    //-------- encoding --------------------

    
    //write
    @Override
    public void encode(BerBuffer out) throws CryptoException2
    {
        //get data
        BerBuffer context = new BerBuffer();
        // The order, keySchedule then mixer, must match the order in which decode reads them.
        keySchedule.write(context);
        mixer.write(context);
        
        //output
        context.wrap(tag);
        // The payload is wrapped with tag so read can check it.
        out.append(context.getBuffer(), context.getStart(), context.getLength(), context.getTag());
    }
    
    
    //read
    @Override
    public void decode(BerBuffer in) throws CryptoException2
    {
        //get context
        BerBuffer context = in.readNested();
        
        //read record type
        readRecordType(context);
        
        //read payload
        keySchedule.read(context);
        mixer.read(context);
        
        //all done
        context.finish();
    }
}
