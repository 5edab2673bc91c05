/*
 * Encodes and decodes a BER constructed value with tag 48 that holds a header record, an optional
 * block context-tagged 1 and a byte-array record, in that order. Encoding writes the children into
 * a scratch buffer and wraps it under the tag; decoding reads the enclosed substream, checks its
 * tag and ends the substream after the last child.
 */
package BriroLor;

class CompositeBlock extends EncodableBase {
    
    HeaderRecord leadingBlock;
    EncodableBase optionalBlock;
    ByteArrayRecord trailingBlock;

    public CompositeBlock() {
        leadingBlock = new HeaderRecord();
        optionalBlock = new EncodableBase();
        trailingBlock = new ByteArrayRecord();
        tag = 48;
        optionalBlock.setContextTag(1);
    }

    @Override
    public void encode(BerBuffer binarystream) throws CryptoException2 {
        BerBuffer binarystream1 = new BerBuffer();
        leadingBlock.write(binarystream1);
        // The optional block is written only when its presence flag is set, and decode sets that
        // flag from the next tag.
        if (optionalBlock.isPresent()) optionalBlock.write(binarystream1);
        trailingBlock.write(binarystream1);
        binarystream1.wrap(tag);
        binarystream.append(binarystream1.getBuffer(), binarystream1.getOffset(), binarystream1.getLength(), binarystream1.getFlags());
    }

    @Override
    public void decode(BerBuffer binarystream) throws CryptoException2 {
        BerBuffer binarystream1 = binarystream.readSubStream();
        checkTag(binarystream1);
        leadingBlock.read(binarystream1);
        // The optional block is only present when the next tag is 1.
        if (binarystream1.peekTag() == 1) {
            optionalBlock.setPresent(true);
            optionalBlock.read(binarystream1);
        } else {
            optionalBlock.setPresent(false);
        }
        trailingBlock.read(binarystream1);
        binarystream1.end();
    }
}
