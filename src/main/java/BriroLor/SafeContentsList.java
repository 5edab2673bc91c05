/*
 * Holds SafeContentItem entries and encodes or decodes them as one tagged BER structure.
 */
package BriroLor;

import java.util.Vector;

/**
 * A sequence of SafeContents items.
 */
class SafeContentsList extends EncodableBase {

  Vector items = new Vector();
  
  public SafeContentsList() {
    tag = 48;
  }
  
  public void addItem(SafeContentItem item){
      items.add(item);
  }
  
  @Override
  public void encode(BerBuffer out) throws CryptoException2 {
    BerBuffer substream = new BerBuffer();
    
    for (int i = 0; i < items.size(); i++) {
      Object item = items.get(i);
      // Items sit untyped in a Vector, so each one is checked before it is written; a wrong type
      // aborts with error 222 before anything reaches out.
      if (!(item instanceof SafeContentItem) ) {
        throw new CryptoException2(222, 
        "Type validation error in SafeContents.");
      }

      ((SafeContentItem)items.get(i)).writeTo(substream);
    }
    
    substream.writeTag(tag);
    out.writeParts(substream.getData(), substream.getStart(),
                   substream.getLength(), substream.getTag());
  }
  
  @Override
  public void decode(BerBuffer src) throws CryptoException2 {
    BerBuffer tmp = src.subStream();
    readHeader(tmp);
  
    // Decoding replaces any existing items; each entry read until the sub-stream ends is marked as
    // not indirect.
    items = new Vector();
    
    while (!tmp.isAtEnd()) {
      SafeContentItem item = new SafeContentItem();
      item.setIndirect(false);
      item.readFrom(tmp);
    
      items.add(item);
    }
    
    tmp.close(); 
  }
}
