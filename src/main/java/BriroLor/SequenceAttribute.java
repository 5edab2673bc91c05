/*
 * Encodes and decodes a tag-48 sequence of items. encode writes the items in list order into a
 * scratch buffer and appends it under the tag. decode rebuilds the list by reading elements until
 * the nested content ends.
 */
package BriroLor;

import java.util.Vector;

class SequenceAttribute extends EncodableBase {

	Vector items = new Vector();

	public SequenceAttribute() {
		tag = 48;
	}

	public void add(Property prop) {
		items.add(prop);
	}

	@Override
	public void encode(BerBuffer writer) throws CryptoException2 {
		BerBuffer data = new BerBuffer();

		for (int i = 0; i < items.size(); i++) {
			// Every item must be an EncodableItem, including those added through add; the first
			// one that is not stops encoding with error code 222, and nothing is appended to the
			// writer.
			if (!(items.get(i) instanceof EncodableItem)) {
				throw new CryptoException2(222, "Type validation error in PrivateKeyAttributes.");
			}

			EncodableItem item = (EncodableItem) items.get(i);
			item.encode(data);
		}

		data.setTag(tag);
		writer.append(data.getBuffer(), data.getOffset(), data.getLength(), data.getHeaderSize());
	}

	@Override
	public void decode(BerBuffer reader) throws CryptoException2 {
		BerBuffer data = reader.readNested();

		readHeader(data);

		// Decoding replaces the list, discarding any items held before.
		items = new Vector();

		while (!data.isAtEnd()) {
			EncodableItem item = new EncodableItem();
			// Each element read here is marked non-optional before it is decoded and stored.
			item.setOptional(false);
			item.decode(data);
			items.add(item);
		}

		data.endNested();
	}
}
