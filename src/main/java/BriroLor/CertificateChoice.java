/*
 * Holds one of two alternatives and writes or reads it as BER: a SEQUENCE element kept in
 * sequence, or a context-tagged [0] element kept in tagged. decode picks the alternative by
 * peeking at the next tag, and encode writes whichever field is set, using sequence if both are.
 */
package BriroLor;

/**
 * ExtendedCertificateOrCertificate: either a certificate (SEQUENCE, tag 48)
 * or an extended certificate (context tag [0], 160).
 */
class CertificateChoice extends EncodableBase
{
   SheetBlock sequence = null;
   FilterCodec tagged = null;


   public CertificateChoice()
   {
   }


   public void encode(BerBuffer stream)
         throws CryptoException
   {
      // Encoding with neither alternative set fails with error 226 instead of writing nothing.
      if (this.sequence == null && this.tagged == null)
      {
         throw new CryptoException(226, "None of the choices were specified in ExtendedCertificateOrCertificate.");
      }
      if (this.sequence != null)
      {
         this.sequence.writeTo(stream);
      }
      else if (this.tagged != null)
      {
         this.tagged.encode(stream);
      }
   }


   public void decode(BerBuffer stream)
         throws CryptoException
   {
      // Both fields are cleared first, so a reused object keeps nothing from an earlier decode; a
      // tag other than 160 or 48 then leaves both null and throws error 222.
      this.sequence = null;
      this.tagged = null;
      if (stream.peekTag() == 160)
      {
         this.tagged = new FilterCodec();
         this.tagged.decode(stream);
      }
      else
      {
         if (stream.peekTag() != 48)
         {
            throw new CryptoException(222, "Unrecognized ASN type found in ExtendedCertificateOrCertificate.");
         }
         this.sequence = new SheetBlock();
         this.sequence.readFrom(stream);
      }
   }
}
