package BriroLor;

/**
 * Represents a namespace declaration as a node, holding a URI, a prefix and a flag for whether it
 * is declared.
 */
public class XmlNamespace extends XmlNode {

	private String namespaceUri;
	private String prefix;
	private boolean declared;

	/**
	 * Constructs an XML namespace object with an empty namespace URI and an
	 * empty prefix.
	 * 
	 */
	public XmlNamespace() {
		this("", "");
	}

	/**
	 * Constructs an XML namespace object with the specified namespace URI and
	 * prefix.
	 * 
	 * @param namespaceUri
	 * @param prefix
	 */
	public XmlNamespace(String namespaceUri, String prefix) {
		this.namespaceUri = namespaceUri;
		this.prefix = prefix;
	}

	/**
	 * @return the namespace URI
	 */
	public String getNamespaceUri() {
		return namespaceUri;
	}

	/**
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Indicates whether the namespace is declared in the current element.
	 * 
	 * @return the declared
	 */
	public boolean isDeclared() {
		return declared;
	}

	/**
	 * Sets the namespace URI.
	 * 
	 * @param namespaceUri
	 *            the namespace URI value
	 */
	public void setNamespaceUri(String namespaceUri) {
		this.namespaceUri = namespaceUri;
	}

	/**
	 * Sets the namespace prefix.
	 * 
	 * @param prefix
	 *            the prefix value
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * indicates whether the namespace is declared in the current element.
	 * 
	 * @param declared
	 *            the declared to set
	 */
	public void setDeclared(boolean declared) {
		this.declared = declared;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// A plain string is compared against the namespace URI. For a string containing ':' after
		// its first character, the whole string is compared with the URI under the same prefix.
		if (obj instanceof String) {
			String uri = (String) obj;
			if (uri.indexOf(":") > 0) {
				return (prefix + ":" + uri)
						.equals(prefix + ":"
								+ namespaceUri);
			}

			return uri.equals(namespaceUri);
		}

		// Comparing with a String is one-sided and not symmetric. hashCode does not follow the
		// string comparison.
		return super.equals(obj);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer declaration = new StringBuffer();
		declaration.append("xmlns");
		// A prefix of "xmlns" renders as a default declaration, xmlns="uri". Any other prefix,
		// including an empty one, is appended after a colon.
		if (!prefix.equals("xmlns"))
			declaration.append(":" + prefix);
		declaration.append("=\"" + namespaceUri + "\"");

		return declaration.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean matches(String namespaceUri) {
		return ByteUtils.stringEquals(this.namespaceUri, namespaceUri);
	}

}
