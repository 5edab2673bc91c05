/*
 * Encodes and decodes a two-part BER sequence: an object identifier naming the content type,
 * followed by optional content. Encoding writes both parts into a separate buffer and then appends
 * that buffer to the caller's under this object's tag. Decoding reads the element, checks the
 * sequence tag and reads the identifier. If bytes remain, it uses the identifier to pick the class
 * that the content field decodes into.
 */
package BriroLor;

class ContentInfo extends EncodableBase {
    AlgorithmIdentifierSequence contentType = new AlgorithmIdentifierSequence();

    ContentField content = new ContentField(160);

    boolean constructed = false;

    public ContentInfo() {
        tag = 48;
    }

    public ContentInfo(boolean constructed) {
        tag = 48;
        this.constructed = constructed;
    }

    public void encode(BerBuffer buf) throws CryptoException {
        BerBuffer val = new BerBuffer();

        contentType.encode(val);

        if (content.isPresent())
            content.encode(val);

        val.setTag(tag);
        buf.append(val.getBuffer(), val.getStart(), val.getEnd(),
                val.getTag());
    }

    public void decode(BerBuffer buf) throws CryptoException {
        BerBuffer val = buf.readElement();

        checkSequenceTag(val);
        contentType.decode(val);

        // Content counts as present only when bytes remain after the identifier; otherwise it is
        // marked absent and decoding ends there.
        content.setPresent(!val.isAtEnd());

        if (!content.isPresent()) {
            val.close();
            return;
        }
        CryptoException ex = null;

        if (contentType.oid.equals("1.2.840.113549.1.7.3")) {
            content.decodeContent(val, new EnvelopedData());
        } else if (contentType.oid.equals("1.2.840.113549.1.7.2")) {
            content.decodeContent(val, new SignedData());
        } else if (contentType.oid.equals("1.2.840.113549.1.7.1")) {
            content.decodeContent(val, new DataContent());
        } else if (contentType.oid.equals("1.2.840.113549.1.9.16.1.9")) {
            content.decodeContent(val, new FileSection());
        } else if (contentType.oid.equals("1.2.840.113549.1.7.6")) {
            content.decodeContent(val, new FileBlock());
        } else {
            // An unknown identifier is recorded rather than thrown at once, so that val.close()
            // still runs before the exception leaves.
            ex = new CryptoException(224,
                    "Unrecognized Content-Type object identifier " + contentType.oid);
        }

        val.close();

        if (ex != null)
            throw ex;
    }
}
