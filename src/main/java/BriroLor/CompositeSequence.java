/*
 * Encodes three SequenceElement parts as one BER SEQUENCE (tag 48). encode writes the parts into a
 * scratch BerBuffer and emits its contents as a single element under that tag. decode opens the
 * element's segment, verifies it and reads the parts back in the same order, so the two orders
 * must match.
 */
package BriroLor;

class CompositeSequence
        extends EncodableBase {
    public CompositeSequence() {
        tag = 48;
    }

    SequenceElement firstPart = new SequenceElement();
    SequenceElement secondPart = new SequenceElement();
    SequenceElement thirdPart = new SequenceElement();

    @Override
    public void encode(BerBuffer encoder)
            throws CryptoException2 {
        BerBuffer bs = new BerBuffer();
        this.firstPart.encode(bs);
        this.secondPart.encode(bs);
        this.thirdPart.encode(bs);
        bs.setTag(this.tag);
        encoder.writeElement(bs.getTag(), bs.getBuffer(), bs.getOffset(), bs.getLength());
    }

    @Override
    public void decode(BerBuffer decoder)
            throws CryptoException2 {
        BerBuffer segment = decoder.openSegment();
        verifySegment(segment);
        this.firstPart.decode(segment);
        this.secondPart.decode(segment);
        this.thirdPart.decode(segment);
        segment.closeSegment();
    }
}
