/*
 * Hashes the UTF-8 bytes of the attribute value with MD5 and returns the 16-byte digest as Base64
 * text, ignoring any arguments.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import java.security.MessageDigest;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class md5hash extends SingleValueNotNullFormatter implements RSBFormatter {

    public String info() {
        return  "<rsb:info title='[rss:attr | md5hash()]' desc='Computes the MD5 hash of the attribute value.'>" +
                "<ns prefix=Miscellaneous    name=http://www.formatters.example/formatters/misc />" +
                "<output desc='The base64 encoded MD5 hash.'/>" +
                "</rsb:info>";
    }

    /* (non-Javadoc)
     * @see belvomex.formatters.SingleValueNotNullFormatter#format(java.lang.String, java.lang.String[])
     */
    @Override
    public String format(String attrValue, String[] args) throws RSBException {
        try {
            byte[] input = attrValue.getBytes("utf-8");
            // A new MessageDigest per call keeps digest state from being shared between calls.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input);
            return Formatter.encodeBase64(md.digest());
        } catch (Exception ex) {
            // Any failure, such as an unavailable encoding or algorithm, is rethrown as an
            // RSBException carrying the original message.
            throw new RSBException(Formatter.formatterName(this), ex.getMessage());
        }
    }
}
