/*
 * Reads RSA key parts from an encoded key. After the header, six blocks in a fixed order give
 * modulus, public exponent, private exponent, u, p and q, and then buildKeys runs with the
 * password.
 */
package BriroLor;

import java.math.BigInteger;

class EncryptedKeyReader extends RsaKeyBuilder
{
  
   public EncryptedKeyReader(byte[] encodedKey, String password)
    {
        try 
        {
            InputReader in;
            in = new InputReader(encodedKey);
            in.skipHeader();
            // Each block is read as an unsigned magnitude.
            modulus = new BigInteger(1, in.readBlock());
            publicExponent = new BigInteger(1, in.readBlock());
            privateExponent = new BigInteger(1, in.readBlock());
            u = new BigInteger(1, in.readBlock());
            p = new BigInteger(1, in.readBlock());
            q = new BigInteger(1, in.readBlock());           
        } 
        catch (Exception ex) 
        {
            throw new MessageException(280, "Error decoding key: password was incorrect.");
        }

        buildKeys(password);
    }
    
}
