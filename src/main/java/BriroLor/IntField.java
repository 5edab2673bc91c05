/*
 * Encodes value as a BER integer under the field's tag, and decodes by reading the integer and
 * then calling readEnd.
 */
package BriroLor;

/**
 * Integer field with tag 2.
 */
class IntField extends EncodableBase {
    int value;

    public IntField() {
        tag = 2;
    }

    public void encode(BerBuffer buf) throws CryptoException {
        buf.writeInt(value, tag);
    }

    public void decode(BerBuffer buf) throws CryptoException {
        value = buf.readInt();
        readEnd(buf);
    }
}
