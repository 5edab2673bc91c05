/*
 * Recursive descent parser over the filter bytes, with position as the cursor that every step
 * advances. The constructor parses at once. parseFilter handles the parenthesised and, or and not
 * forms and recurses. parseItem and parseExtensible build the leaf items, and readValue decodes
 * their values. Any syntax error throws CryptoException 202, which cites the cursor position at
 * the point of failure.
 */
package BriroLor;

import java.io.ByteArrayOutputStream;

/**
 * Turns an LDAP search filter in its string form (RFC 4515), such as "(&(objectClass=person)(cn=J*))",
 * into the BER Filter of a search request (RFC 4511): and [0], or [1], not [2], equalityMatch [3],
 * substrings [4], greaterOrEqual [5], lessOrEqual [6], present [7], approxMatch [8] and
 * extensibleMatch [9]. Values may hold \XX escapes.
 */
class LdapFilterParser {
	private final byte[] text;
	private int position;
	private final BerBuffer filter;

	LdapFilterParser(byte[] text, int offset) throws CryptoException {
		this.text = text;
		this.position = offset;
		// Parsing runs here, so a malformed filter throws before the object exists, and getFilter
		// only returns the finished result.
		this.filter = parseFilter();
	}

	BerBuffer getFilter() {
		return filter;
	}

	private CryptoException error(String message) {
		return new CryptoException(202, "Invalid search filter: " + message + " at position " + position + ".");
	}

	private void expect(char c) throws CryptoException {
		if (position >= text.length || text[position] != c)
			throw error("'" + c + "' expected");
		position++;
	}

	private BerBuffer parseFilter() throws CryptoException {
		expect('(');
		BerBuffer result = new BerBuffer();
		if (position >= text.length)
			throw error("filter expected");
		switch (text[position]) {
		case '&':
		case '|':
			// Children are parsed for as long as the next byte is '('. So "(&)" yields an empty
			// and set, and a stray byte falls through to expect(')').
			int tag = text[position++] == '&' ? 0xA0 : 0xA1;
			while (position < text.length && text[position] == '(')
				result.writeBuffer(parseFilter());
			result.setTag(tag);
			break;
		case '!':
			position++;
			// A not filter wraps exactly one nested filter.
			result.writeBuffer(parseFilter());
			result.setTag(0xA2);
			break;
		default:
			result = parseItem();
		}
		expect(')');
		return result;
	}

	// attr=value, attr~=value, attr>=value, attr<=value, attr=*, substrings, or attr:dn:rule:=value.
	private BerBuffer parseItem() throws CryptoException {
		int start = position;
		// The attribute runs up to the first operator or parenthesis byte and is then trimmed.
		while (position < text.length && "=~<>:()".indexOf(text[position]) < 0)
			position++;
		String attribute = StringUtil.toText(ByteUtils.subArray(text, start, position - start)).trim();
		if (position >= text.length)
			throw error("operator expected");
		BerBuffer item = new BerBuffer();
		byte op = text[position];
		if (op == ':')
			return parseExtensible(attribute);
		// For "(age>=30)", the attribute and the value become two octet strings under tag [5]; '~'
		// gives [8] and '<' gives [6].
		if (op == '~' || op == '<' || op == '>') {
			position++;
			expect('=');
			item.writeOctetString(StringUtil.encode(attribute));
			item.writeOctetString(readValue());
			item.setTag(op == '~' ? 0xA8 : op == '>' ? 0xA5 : 0xA6);
			return item;
		}
		expect('=');
		if (attribute.length() == 0)
			throw error("attribute expected");
		// An unescaped '*' in the value makes a presence or substrings filter.
		java.util.Vector parts = new java.util.Vector();
		parts.addElement(readValue());
		// Each unescaped '*' splits the value. "J*" gives the parts "J" and "", and "*" alone
		// gives "" and "".
		while (position < text.length && text[position] == '*') {
			position++;
			parts.addElement(readValue());
		}
		if (parts.size() == 1) {
			item.writeOctetString(StringUtil.encode(attribute));
			item.writeOctetString((byte[]) parts.elementAt(0));
			item.setTag(0xA3);
			return item;
		}
		// "(cn=*)" becomes a primitive present item [7] that holds only the attribute name.
		if (parts.size() == 2 && ((byte[]) parts.elementAt(0)).length == 0 && ((byte[]) parts.elementAt(1)).length == 0) {
			item.writeTaggedOctetString(StringUtil.encode(attribute), 0x87);
			item.setTag(0);
			return item;
		}
		BerBuffer substrings = new BerBuffer();
		for (int i = 0; i < parts.size(); i++) {
			byte[] part = (byte[]) parts.elementAt(i);
			// Empty parts are dropped. The first part is initial [0], the last is final [2], and
			// the others are any [1]. "cn=J*n*" yields initial "J" and any "n".
			if (part.length > 0)
				substrings.writeTaggedOctetString(part, i == 0 ? 0x80 : i == parts.size() - 1 ? 0x82 : 0x81);
		}
		substrings.wrapSequence();
		item.writeOctetString(StringUtil.encode(attribute));
		item.writeBuffer(substrings);
		item.setTag(0xA4);
		return item;
	}

	// type[:dn][:rule]:=value
	private BerBuffer parseExtensible(String attribute) throws CryptoException {
		boolean dnAttributes = false;
		String rule = "";
		// Each ':' segment is either "dn", matched ignoring case, or the rule. The loop stops at
		// ":=" and leaves '=' for expect. "cn:dn:r:=x" gives the rule "r" with dnAttributes set.
		while (position < text.length && text[position] == ':') {
			position++;
			if (position < text.length && text[position] == '=')
				break;
			int start = position;
			while (position < text.length && text[position] != ':')
				position++;
			String part = StringUtil.toText(ByteUtils.subArray(text, start, position - start));
			if (part.equalsIgnoreCase("dn"))
				dnAttributes = true;
			else
				rule = part;
		}
		expect('=');
		BerBuffer item = new BerBuffer();
		// matchingRule [1] and type [2] are written only when present, and dnAttributes [4] only
		// when true; matchValue [3] is always written.
		if (rule.length() > 0)
			item.writeTaggedOctetString(StringUtil.encode(rule), 0x81);
		if (attribute.length() > 0)
			item.writeTaggedOctetString(StringUtil.encode(attribute), 0x82);
		item.writeTaggedOctetString(readValue(), 0x83);
		if (dnAttributes)
			item.writeTaggedBoolean(true, 0x84);
		item.setTag(0xA9);
		return item;
	}

	// A value up to ')' or an unescaped '*', with \XX escapes decoded.
	private byte[] readValue() throws CryptoException {
		ByteArrayOutputStream value = new ByteArrayOutputStream();
		// Stops before ')' or an unescaped '*' without consuming it, so the caller decides what
		// follows.
		while (position < text.length && text[position] != ')' && text[position] != '*') {
			if (text[position] == '\\') {
				if (position + 2 >= text.length)
					throw error("escape expected");
				try {
					// Two hex digits after the backslash make one byte, so "\2a" gives 0x2A, a
					// literal '*' that does not split the value.
					value.write(Integer.parseInt(new String(text, position + 1, 2, "ISO-8859-1"), 16));
				}
				catch (Exception e) {
					throw error("invalid escape");
				}
				position += 3;
			}
			else {
				value.write(text[position++]);
			}
		}
		return value.toByteArray();
	}
}
