/*
 * Encodes a VersionField followed by an EncodingStage as one BER SEQUENCE (tag 48) through a
 * scratch buffer, and decodes them from the verified segment in the same order.
 */
package BriroLor;

class PairSequence
        extends EncodableBase {
    public PairSequence() {
        tag = 48;
    }

    VersionField headPart = new VersionField();
    EncodingStage bodyPart = new EncodingStage();

    @Override
    public void encode(BerBuffer encoder)
            throws CryptoException2 {
        BerBuffer bs = new BerBuffer();
        this.headPart.encode(bs);
        this.bodyPart.encode(bs);
        bs.setTag(this.tag);
        encoder.writeElement(bs.getTag(), bs.getBuffer(), bs.getOffset(), bs.getLength());
    }

    @Override
    public void decode(BerBuffer decoder)
            throws CryptoException2 {
        BerBuffer segment = decoder.openSegment();
        // The segment is verified before either part is read, and closed after the last one.
        verifySegment(segment);
        this.headPart.decode(segment);
        this.bodyPart.decode(segment);
        segment.closeSegment();
    }
}
