package BriroLor;

/**
 * Byte array item tagged with type 3 when written.
 */
class ByteArrayValue extends CompositeBase {
    byte[] data = new byte[0];
    public ByteArrayValue() {
        this.type = 3;
    }

    public void writeFields(DataStream s) throws CryptoException {
        s.writeBytes(data, type);
    }

    /**
     * finishRead runs after the data, so the bytes are read before anything that follows them.
     */
    public void readFields(DataStream s) throws CryptoException {
        data = s.readBytes();
        finishRead(s);
    }

}
