/*
 * Encodes and decodes a tag-48 structure made of a protocol header, body and footer, always in
 * that order and with no optional part. encode collects the three encodings in a scratch buffer
 * before appending it under the tag. decode reads them back from the nested content and then
 * closes it.
 */
package BriroLor;

class RecordAttributes extends EncodableBase {
	ProtocolHeader header = new ProtocolHeader();

	ProtocolBody body = new ProtocolBody();

	ProtocolFooter footer = new ProtocolFooter();

	public RecordAttributes() {
		tag = 48;
	}

	@Override
	public void encode(BerBuffer writer) throws CryptoException2 {
		BerBuffer data = new BerBuffer();

		header.encode(data);
		body.encode(data);
		footer.encode(data);
		
		data.setTag(tag);
		writer.append(data.getBuffer(), data.getOffset(), data.getLength(), data.getHeaderSize());
	}

	@Override
	public void decode(BerBuffer reader) throws CryptoException2 {
		BerBuffer data = reader.readNested();

		readHeader(data);

		header.decode(data);
		body.decode(data);
		footer.decode(data);
		
		data.endNested();
	}
}
