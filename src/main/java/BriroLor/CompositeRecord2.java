/*
 * Encodes and decodes a BER sequence of a version, a string, a boolean, two optional
 * context-tagged fields and a trailer. encode writes the children into a scratch buffer, wraps
 * them under its own tag and copies the raw result into the caller's buffer. decode reads the same
 * fields in the same order and finds each optional field by peeking at the next tag, so both
 * methods must keep the field order in step.
 */
package BriroLor;

class CompositeRecord2 extends EncodableBase {
    VersionField versionField = new VersionField();
    StringField stringField = new StringField();
    BoolField boolField = new BoolField(true);
    OptionalField optionalField = new OptionalField();
    FlagField flagField = new FlagField();
    TrailerField trailerField = new TrailerField();

    public CompositeRecord2() {
        // 48 is 0x30, the constructed SEQUENCE tag. flagField starts absent, so encode skips it
        // until it is marked present.
        tag = 48;
        optionalField.tag = 0xa0;
        flagField.setPresent(false);
    }

    @Override
    public void encode(BerBuffer buf) throws CryptoException2 {
        // The children go into a separate buffer so their total length is known before wrap adds
        // the outer tag and length.
        BerBuffer buf2 = new BerBuffer();

        versionField.encode(buf2);
        stringField.encode(buf2);
        boolField.encode(buf2);

        if (optionalField.isPresent()) {
            // The tags are set just before writing, and they must match the 0xa0 and 0xa1 that
            // decode peeks for.
            optionalField.setTag(0xa0);
            optionalField.encode(buf2);
        }
        if (flagField.isPresent()) {
            flagField.setTag(0xa1);
            flagField.encode(buf2);
        }

        trailerField.encode(buf2);

        buf2.wrap(tag);
        buf.writeRaw(buf2.getData(),
                buf2.getOffset(),
                buf2.getLength(),
                buf2.getFlags());
    }

    @Override
    public void decode(BerBuffer buf) throws CryptoException2 {
        BerBuffer sbuf = buf.readSequence();

        readHeader(sbuf);
        versionField.decode(sbuf);
        stringField.decode(sbuf);
        boolField.decode(sbuf);

        // optional parts are recognised by their tags
        if (sbuf.peekTag() == 0xa0) {
            optionalField.setPresent(true);
            optionalField.decode(sbuf);
        } else {
            optionalField.setPresent(false);
        }
        if (sbuf.peekTag() == 0xa1) {
            flagField.setPresent(true);
            flagField.decode(sbuf);
        } else {
            flagField.setPresent(false);
        }

        trailerField.decode(sbuf);

        sbuf.finish();
    }
}
