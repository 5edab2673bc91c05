package BriroLor;

import java.util.Vector;

//////////////////////////////////////////////////////////
// Signer information list.
//////////////////////////////////////////////////////////
class SignerInfoSet extends EncodableBase
{
  // Array of signer information items.
  //
  Vector signerInfos = new Vector();

 //////////////////////////////////////////////////////////
 // Construct new signer information set.
 //////////////////////////////////////////////////////////
  //
  public SignerInfoSet()
  {
    // 0x31 is the constructed SET tag in BER; decodeTag checks against it.
    tag = 0x31;
  }

 //////////////////////////////////////////////////////////
 // Encode signer infos.
 //////////////////////////////////////////////////////////
  //
  public void encode( BerBuffer buffer )
    throws MessageException
  {
    // Entries are encoded into a separate buffer first so the SET tag can wrap them before they
    // are appended.
    BerBuffer local = new BerBuffer();

    // An empty list still yields a SET tag with no content.
    for ( int i = 0; i < signerInfos.size(); i++ )
    {
      // Only SectionEncoder entries can be encoded; any other object stops encoding with error
      // 222.
      if ( signerInfos.get( i ) instanceof SectionEncoder )
        ((SectionEncoder) signerInfos.get( i )).encode( local );
      else
        throw new MessageException(
          222,
          "Type validation error in SignerInfos." );
    }

    // Encode Set tag.
    //
    local.writeTag( tag );

    // Append entries to the supplied body buffer.
    //
    buffer.append
    (
      local.getData(),
      local.getOffset(),
      local.getLength(),
      local.getEntryCount()
    );
  }

 //////////////////////////////////////////////////////////
 // Decode signer infos.
 //////////////////////////////////////////////////////////
  //
  public void decode( BerBuffer buffer )
    throws MessageException
  {
    // Get buffer from the current element.
    //
    BerBuffer local = buffer.readElement();

    // Decode the tag.
    //
    decodeTag( local );

    // Create a new list.
    //
    signerInfos = new Vector();

    // Reads signer infos until the element's content ends; an empty SET gives an empty list.
    while ( !local.isAtEnd() )
    {
      // Get signer info and decode it.
      //
      SectionEncoder encoder = new SectionEncoder();
      // Each entry is decoded as a SectionEncoder, the same type encode accepts.
      encoder.decode( local );
      // The list was replaced above, so earlier entries are discarded even if decoding fails here.
      signerInfos.add( encoder );
    }

    // Closes the element opened by readElement; keep it paired with that call.
    local.endElement();
  }

}
