package BriroLor;

/**
 * Makes the entries of [Content_Types].xml.
 */
class ContentTypeFactory {
	/**
	 * xml is taken as given; no XML is built for an Override here.
	 */
	public static ContentTypeOverride createOverride(String partName, String contentType, String xml) {
		ContentTypeOverride override = new ContentTypeOverride();
		override.partName = partName;
		override.contentType = contentType;
		override.xml = xml;
		return override;
	}

	/**
	 * A Default entry gives the content type of every part with the extension.
	 */
	public static ContentTypePart createDefault(String extension, String contentType) {
		// The XML is built now, so later changes to contentType do not change what is written.
		XmlBuilder builder = new XmlBuilder();
		builder.startElement("Default");
		builder.addAttribute("Extension", extension);
		builder.addAttribute("ContentType", contentType);
		builder.endElement();
		ContentTypePart part = new ContentTypePart();
		part.contentType = contentType;
		part.xml = builder.toString();
		return part;
	}
}
