/*
 * Encodes a ByteArrayRecord followed by a SequenceElement as one BER SEQUENCE (tag 48) through a
 * scratch buffer, and decodes them from the verified segment in the same order.
 */
package BriroLor;

class LeftRightSequence
        extends EncodableBase {
    public LeftRightSequence() {
        tag = 48;
    }

    ByteArrayRecord prefixPart = new ByteArrayRecord();
    SequenceElement suffixPart = new SequenceElement();

    @Override
    public void encode(BerBuffer encoder)
            throws CryptoException2 {
        BerBuffer bs = new BerBuffer();
        // The record part uses write and read, where the element uses encode and decode.
        this.prefixPart.write(bs);
        this.suffixPart.encode(bs);
        bs.setTag(this.tag);
        encoder.writeElement(bs.getTag(), bs.getBuffer(), bs.getOffset(), bs.getLength());
    }

    @Override
    public void decode(BerBuffer decoder)
            throws CryptoException2 {
        BerBuffer segment = decoder.openSegment();
        verifySegment(segment);
        this.prefixPart.read(segment);
        this.suffixPart.decode(segment);
        segment.closeSegment();
    }
}
