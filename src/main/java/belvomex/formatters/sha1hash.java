/*
 * Hashes the attribute text with SHA-1 and returns the digest encoded as Base64.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import java.security.MessageDigest;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class sha1hash extends SingleValueNotNullFormatter implements RSBFormatter {
	public String info() {
		return "<rsb:info title='[rss:attr | sha1hash()]' " +
				"desc='Computes SHA1 of the attribute value.'>" +
				"<ns prefix=Miscellaneous    name=http://www.belvomex.com/formatters/misc />" +
				"<output desc='The base64 encoded SHA1 hash.'/></rsb:info>";
	}
	
	@Override
	public String format(String text, String[] args) throws RSBException {
		try {
			MessageDigest digestor = MessageDigest.getInstance("SHA-1");
			// The text is encoded as UTF-8 before hashing, so equal strings give equal 20-byte
			// digests.
			byte[] aBytes = digestor.digest(text.getBytes("utf-8"));
		
			return Formatter.toBase64(aBytes);
		} catch (Exception e) {
			// Any failure, such as an unavailable algorithm or encoding, is rethrown as an
			// RSBException carrying the original message.
			throw new RSBException(Formatter.nameOf(this), e.getMessage());
		}
	}	
}
