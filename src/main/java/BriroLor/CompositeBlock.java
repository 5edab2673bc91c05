package BriroLor;

/**
 * A tagged sequence (tag 48) of a header, an optional context-tagged block and a byte array.
 */
class CompositeBlock extends BaseRecord {
    
    HeaderRecord leadingBlock;
    BaseRecord optionalBlock;
    ByteArrayRecord trailingBlock;

    public CompositeBlock() {
        leadingBlock = new HeaderRecord();
        optionalBlock = new BaseRecord();
        trailingBlock = new ByteArrayRecord();
        tag = 48;
        optionalBlock.setContextTag(1);
    }

    @Override
    public void encode(BinaryStream binarystream) throws CryptoException2 {
        // The fields are written into a separate stream so the whole body can be wrapped with the
        // outer tag before it is appended.
        BinaryStream binarystream1 = new BinaryStream();
        leadingBlock.write(binarystream1);
        if (optionalBlock.isPresent()) optionalBlock.write(binarystream1);
        trailingBlock.write(binarystream1);
        binarystream1.wrap(tag);
        binarystream.append(binarystream1.getBuffer(), binarystream1.getOffset(), binarystream1.getLength(), binarystream1.getFlags());
    }

    @Override
    public void decode(BinaryStream binarystream) throws CryptoException2 {
        BinaryStream binarystream1 = binarystream.readSubStream();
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
        // Ends the sub-stream once all three blocks have been read.
        binarystream1.end();
    }
}
