package BriroLor;

/**
 * Represents an Override element used in the [Content_Types].xml OPC metadata file
 * <p>
 * A sample element looks like this
 * <Override ContentType="application/vnd.openxmlformats-officedocument.theme+xml" PartName="/xl/theme/theme1.xml"/>
 */
class ContentTypeOverride extends ContentTypePart implements CellLike {

    public String partName;

    private final static String OVERRIDE_TAG = "Override";

    private final static String PART_NAME_TAG = "PartName";

    private final static String CONTENT_TYPE_TAG = "ContentType";

    /**
     * A cached xml string, when present, takes precedence over partName and contentType.
     */
    @Override
    public String toXml()
    {
        if (xml != null) {
            return (xml);
        }
        XmlBuilder xb = new XmlBuilder();
        xb.startElement(OVERRIDE_TAG);
        xb.addAttribute(PART_NAME_TAG, partName);
        xb.addAttribute(CONTENT_TYPE_TAG, contentType);
        xb.endElement();
        return (xb.toString());
    }
}
