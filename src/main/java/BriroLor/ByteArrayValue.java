/*
 * Wraps a byte array, empty until decoded, as an encodable value with tag 3, written and read
 * through a BerBuffer.
 */
package BriroLor;

class ByteArrayValue extends EncodableBase {
    byte[] data = new byte[0];
    public ByteArrayValue() {
        this.tag = 3;
    }

    public void encode(BerBuffer s) throws CryptoException {
        s.writeBytes(data, tag);
    }

    public void decode(BerBuffer s) throws CryptoException {
        data = s.readBytes();
        finishRead(s);
    }

}
