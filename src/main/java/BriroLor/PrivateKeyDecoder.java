/*
 * Reads a key from bytes by skipping two leading ints and reading five byte arrays into p, q, g, y
 * and x, then passes the password to buildKeys. Any exception while reading becomes code 280 with
 * an incorrect-password message.
 */
package BriroLor;

import java.math.BigInteger;

class PrivateKeyDecoder extends BaseKey {

	public PrivateKeyDecoder(byte[] keyBytes, String pwd) {
        ByteReader br = new ByteReader(keyBytes);
        try {
            br.readInt();
            br.readInt();
            // Signum 1 makes each value non-negative whatever its first bit.
            p = new BigInteger(1, br.readBytes());
            q = new BigInteger(1, br.readBytes());
            g = new BigInteger(1, br.readBytes());
            y = new BigInteger(1, br.readBytes());
            x = new BigInteger(1, br.readBytes());
        } catch (Exception x) {
            throw new CryptoException2(2 * 100 + 80,
                    "Error decoding key: password was incorrect.");
        }

        buildKeys(pwd);
	}
	
}
