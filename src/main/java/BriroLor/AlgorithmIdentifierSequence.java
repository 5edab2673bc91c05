/*
 * Holds one object identifier string and writes or reads it as a single BER element with tag 6,
 * checking the tag after the read.
 */
package BriroLor;

class AlgorithmIdentifierSequence extends EncodableBase {
    String oid;

    public AlgorithmIdentifierSequence() {
        tag = 6;
    }

    public void encode(BerBuffer buf) throws CryptoException {
        buf.writeOid(oid, tag);
    }

    public void decode(BerBuffer buf) throws CryptoException {
        oid = buf.readOid();
        checkTag(buf);
    }

}
