/*
 * HMAC over MD5; the keyless constructor passes a null key to HmacBase.
 */
package BriroLor;

/**
 * HMAC using MD5.
 */
public class HmacMd5 extends HmacBase {
	public HmacMd5() throws DigestException {
		this(null);
	}

	public HmacMd5(byte[] key) throws DigestException {
		super("MD5", key);
	}
}
