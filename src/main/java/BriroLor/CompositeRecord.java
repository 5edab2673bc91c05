/*
 * Encodes and decodes a tag-48 structure that holds a header, parameters and an optional flag
 * section, in that fixed order. encode gathers the parts in a scratch buffer and appends it under
 * the tag. decode opens the nested content, reads the header and params, and peeks at the next tag
 * to decide whether flags follow.
 */
package BriroLor;

class CompositeRecord extends EncodableBase {
	HeaderSection header = new HeaderSection();

	ParamSection params = new ParamSection();

	FlagSection flags = new FlagSection();

	public CompositeRecord() {
		tag = 48;
	}

	public void encode(BerBuffer stream) throws MessageException {
		BerBuffer data = new BerBuffer();

		header.encode(data);

		params.encode(data);

		// the flag section is optional and only written when present
		if (flags.isPresent()) {
			flags.encode(data);
		}

		data.setTag(tag);

		stream.append(data.getBuffer(), data.getOffset(), data.getLength(), data.getHeaderSize());
	}

	public void decode(BerBuffer stream) throws MessageException {
		BerBuffer data = stream.readNested();

		readHeader(data);

		header.decode(data);

		params.decode(data);

		// A following tag of 48 is taken as the flag section; any other tag leaves it marked
		// absent.
		if (data.peekTag() == 48) {
			flags.setPresent(true);
			flags.decode(data);
		} else {
			flags.setPresent(false);
		}

		data.endNested();
	}
}
