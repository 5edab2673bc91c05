package BriroLor;

/**
 * An entry of [Content_Types].xml. Its xml, when set, is written as it is.
 */
class ContentTypePart implements CellLike {
	public String contentType;
	public String xml;

	/**
	 * Returns xml unchanged; contentType plays no part in the output.
	 */
	public String toXml() {
		return xml;
	}
}
