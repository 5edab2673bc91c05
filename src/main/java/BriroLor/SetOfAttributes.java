package BriroLor;

import java.util.Vector;

/**
 * A BER SET whose items must all be AttributeValue objects.
 */
class SetOfAttributes extends EncodableBase {

    Vector values;

    /**
     * Constructor
     */
    public SetOfAttributes()
    {
        super();
        values = new Vector();
        // 49 is 0x31, the BER tag for a constructed SET.
        tag = 49;
    }

    /**
     * Encode values to BER.
     * 
     * @param berBuf
     *            Buffer to store encoded data.
     * @exception CryptoException
     *                If there is a type validation error in SetOfAttributeValues
     */
    public void encode(BerBuffer berBuf) throws CryptoException
    {
        BerBuffer aBer = new BerBuffer();
        // All items are encoded into a separate buffer first, so that buffer can be wrapped with
        // the tag and length once.
        for ( int i = 0 ; i < values.size() ; ++i ) {
            // Encoding stops at the first item of another type; the items already encoded are
            // discarded with the local buffer.
            if (!(values.get(i) instanceof AttributeValue)) {
                throw new CryptoException(222, "Type validation error in SetOfAttributeValues.");
            }
            AttributeValue aValue = (AttributeValue)values.get(i);
            aValue.encode(aBer);
        }
        aBer.wrap(tag);
        berBuf.append(aBer.getBuffer(), aBer.getOffset(), aBer.getLength(), aBer.getFlags());
    }

    /**
     * Decode BER to values.
     * 
     * @param berBuf
     *            Buffer to decode.
     * @exception CryptoException
     *                If the data cannot be decoded
     */
    public void decode(BerBuffer berBuf) throws CryptoException
    {
        BerBuffer rBer = berBuf.openSequence();
        readHeader(rBer);
        // Decoding replaces any earlier values instead of appending to them.
        values = new Vector();
        while (!rBer.isEnd()) {
            AttributeValue aValue = new AttributeValue();
            aValue.setOptional(false);
            aValue.decode(rBer);
            values.add(aValue);
        }
        rBer.closeSequence();
    }
}
