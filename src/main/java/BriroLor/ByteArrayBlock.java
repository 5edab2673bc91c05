/*
 * Holds raw bytes as one BER element with tag 4, the OCTET STRING tag, writing them with
 * writeBytes and reading them back with readBytes and then verifyValue.
 */
package BriroLor;

class ByteArrayBlock extends EncodableBase {
    public ByteArrayBlock() {
        this(new byte[0]);
    }

    public ByteArrayBlock(byte[] data) {
        tag = 4;
        this.data = data;
    }

    byte[] data = new byte[0];

    @Override
    public void encode(BerBuffer encoder) throws CryptoException2 {
        encoder.writeBytes(data, tag);
    }

    @Override
    public void decode(BerBuffer decoder) throws CryptoException2 {
        data = decoder.readBytes();
        verifyValue(decoder);
    }
}
