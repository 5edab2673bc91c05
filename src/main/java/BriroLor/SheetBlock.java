/*
 * Encodes and decodes a tagged block holding three parts, grid, row and cell, in that order.
 * encode writes the parts into a private buffer, wraps it in this block's tag and appends it to
 * the caller's buffer; decode reads the nested element and must read the parts in the same order.
 */
package BriroLor;

class SheetBlock extends EncodableBase {
    GridPart gridPart = new GridPart();
    RowPart rowPart = new RowPart();
    ByteArrayValue cellPart = new ByteArrayValue();

    public SheetBlock() {
        this.tag = 48;
    }

    public void encode(BerBuffer buffer) throws CryptoException {
        BerBuffer internalBuffer = new BerBuffer();
        this.gridPart.writeTo(internalBuffer);
        this.rowPart.writeTo(internalBuffer);
        this.cellPart.writeFields(internalBuffer);
        internalBuffer.wrapWithTag(this.tag);
        // The wrapped bytes are appended using the inner buffer's own start, end and flags.
        buffer.append(internalBuffer.getData(), internalBuffer.getStart(), internalBuffer.getEnd(), internalBuffer.getFlags());
    }

    public void decode(BerBuffer buffer) throws CryptoException {
        BerBuffer child = buffer.readNested();
        // The nested element's tag is checked before any part is read from it.
        this.checkTag(child);
        this.gridPart.readFrom(child);
        this.rowPart.readFrom(child);
        this.cellPart.readFields(child);
        // Called after all three parts are read, so the nested element is checked as fully
        // consumed.
        child.checkComplete();
    }
}
