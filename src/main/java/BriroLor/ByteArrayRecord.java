package BriroLor;

class ByteArrayRecord extends BaseRecord {
    byte[] data = new byte[0];

    public ByteArrayRecord() {
        recordType = 0x04;
    }
    public ByteArrayRecord(byte[] bbData) {
        recordType = 0x04;
        data = bbData;
    }

    @Override
    public void write(BinaryStream bs) throws CryptoException2 {
        bs.writeBytes(data, recordType);
    }

    @Override
    public void read(BinaryStream bs) throws CryptoException2 {
        data = bs.readBytes();
        finishRead(bs);
    }

}
