/*
 * Encodes and decodes a tagged BER element that holds a header, a body and a content-info section
 * in that fixed order.
 */
package BriroLor;

class FileSection extends EncodableBase {

    HeaderSection header = new HeaderSection();
    BodySection body = new BodySection();
    ContentInfo contentInfo = new ContentInfo();

    public FileSection() {
        tag = 48;
    }

    public void encode(BerBuffer stream) throws MessageException {
        // Children are written to a temporary buffer first so the outer element can be emitted
        // with its tag wrapped around their combined bytes.
        BerBuffer tmp = new BerBuffer();
        header.writeTo(tmp);
        body.writeTo(tmp);
        contentInfo.writeTo(tmp);
        tmp.setTag(tag);
        stream.write(tmp.getBytes(), tmp.getOffset(), tmp.getLength(), tmp.getTag());
    }

    public void decode(BerBuffer stream) throws MessageException {
        BerBuffer tmp = stream.readNested();
        // Reads the three sections in the same order encode writes them; tmp.finish then ends the
        // nested read.
        readHeader(tmp);
        header.readFrom(tmp);
        body.readFrom(tmp);
        contentInfo.readFrom(tmp);
        tmp.finish();
    }
}
