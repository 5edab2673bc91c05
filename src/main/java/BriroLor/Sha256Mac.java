/*
 * Passes the SHA256 algorithm name and an optional key to the HMAC base.
 */
package BriroLor;

public class Sha256Mac extends HmacBase
{
	public Sha256Mac() throws DigestException 
	{
		this(null);
	}
	
	public Sha256Mac(byte[] p_byteKey) throws DigestException 
	{
		super("SHA256", p_byteKey);
	}
}
