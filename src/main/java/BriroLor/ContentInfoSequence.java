/*
 * Encodes and decodes a BER sequence made of a header identifier, an optional body marked with
 * context tag 1, and a trailer, in that order. When decoding, the body counts as present only if
 * the next element carries context tag 1; otherwise decoding goes straight on to the trailer.
 */
package BriroLor;

class ContentInfoSequence extends EncodableBase {
    AlgorithmIdentifierSequence header = new AlgorithmIdentifierSequence();

    EncodableBase body = new EncodableBase();

    SequenceTrailer trailer = new SequenceTrailer();

    public ContentInfoSequence() {
        tag = 48;
        body.setContextTag(1);
    }

    public void encode(BerBuffer buf) throws CryptoException {
        BerBuffer val = new BerBuffer();

        header.encode(val);
        if (body.isPresent())
            body.encode(val);

        trailer.encode(val);

        val.setTag(tag);
        buf.append(val.getBuffer(), val.getStart(), val.getEnd(),
                val.getTag());
    }

    public void decode(BerBuffer buf) throws CryptoException {
        BerBuffer val = buf.readElement();

        checkSequenceTag(val);

        header.decode(val);
        if (val.peekContextTag() == 1) {
            body.setPresent(true);
            body.decode(val);
        } else {
            body.setPresent(false);
        }

        trailer.decode(val);

        val.close();
    }
}
