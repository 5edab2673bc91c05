/*
 * Encodes and decodes a container with tag 0x30. It holds nine sections that are always present,
 * in a fixed order, followed by an optional extensions field tagged 0xA0. encode writes each part
 * into a scratch buffer, writes the tag, then appends the result to the caller's stream. decode
 * opens a nested view, reads the parts back in the same order, and closes the view.
 */
package BriroLor;

class PropertyBlock extends EncodableBase {
	
	HeaderSection numberFormats;
	SequenceField fonts;
	SequenceField fills;
	SequenceField borders;
	SequenceField cellStyles;
	SequenceField cellXfs;
	SequenceField cellStyleXfs;
	SequenceField dxfs;
	SequenceField tableStyles;
	
	// Extensions
	OptionalField extensions;
	
	public PropertyBlock() {
		this.numberFormats = new HeaderSection();
		this.fonts = new SequenceField();
		this.fills = new SequenceField();
		this.borders = new SequenceField();
		this.cellStyles = new SequenceField();
		this.cellXfs = new SequenceField();
		this.cellStyleXfs = new SequenceField();
		this.dxfs = new SequenceField();
		this.tableStyles = new SequenceField();
		this.extensions = new OptionalField();
		
		// This is the outer tag that encode writes after collecting the content.
		tag = 0x30;
	}

	@Override
	public void encode(BerBuffer stream) throws MessageException {
		
		// Sections go into a separate buffer before the tag is written, so the whole encoded block
		// can be appended to stream in one call along with its header length.
		BerBuffer temp = new BerBuffer();
		
		this.numberFormats.write(temp);
		this.fonts.write(temp);
		this.fills.write(temp);
		this.borders.write(temp);
		this.cellStyles.write(temp);
		this.cellXfs.write(temp);
		this.cellStyleXfs.write(temp);
		this.dxfs.write(temp);
		this.tableStyles.write(temp);
		// Extensions are written only when marked present. They get context tag 0xA0 so decode can
		// recognise them with peekTag.
		if (this.extensions.isPresent()) {
			this.extensions.setTag(0xA0);
			this.extensions.write(temp);
		}
		temp.writeTag(tag);
		stream.append(temp.getBuffer(), temp.getOffset(), temp.getLength(), temp.getHeaderLength());
	}

	@Override
	public void decode(BerBuffer stream) throws MessageException {
		
		// The read order below must match the write order in encode. Reads stay inside the nested
		// view that closeNested ends.
		BerBuffer next = stream.openNested();	
		// The loop always runs once. Extensions are read only when the next tag is 0xA0;
		// otherwise they are marked absent.
		while (true) {
			readHeader(next);	
			this.numberFormats.read(next);
			this.fonts.read(next);
			this.fills.read(next);
			this.borders.read(next);
			this.cellStyles.read(next);
			this.cellXfs.read(next);
			this.cellStyleXfs.read(next);
			this.dxfs.read(next);
			this.tableStyles.read(next);
			if (next.peekTag() == 0xA0) { 
				extensions.setPresent(true);
				this.extensions.read(next); 
				break; 
			}
			else
				extensions.setPresent(false);
			break;
		}
		next.closeNested();
	}

}
