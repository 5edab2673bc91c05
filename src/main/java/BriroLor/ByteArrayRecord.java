package BriroLor;

/**
 * Holds a raw byte payload under tag 0x04, written with that tag and read back from a BerBuffer.
 */
class ByteArrayRecord extends EncodableBase {
    /**
     * Starts empty rather than null.
     */
    byte[] data = new byte[0];

    public ByteArrayRecord() {
        tag = 0x04;
    }
    public ByteArrayRecord(byte[] bbData) {
        tag = 0x04;
        data = bbData;
    }

    @Override
    public void encode(BerBuffer bs) throws CryptoException2 {
        bs.writeBytes(data, tag);
    }

    @Override
    public void decode(BerBuffer bs) throws CryptoException2 {
        data = bs.readBytes();
        finishRead(bs);
    }

}
