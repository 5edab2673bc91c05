package BriroLor;

/**
 * An item of an RSS feed. An item read from a feed keeps its XML and is written back as read
 * until one of its values changes; then it is written from its elements.
 */
public class RssItem extends RssElement {
    public boolean modified = false;
    private String text = "";
    private String namespacePrefix = "";
    private String namespaceUrl = "";
    private String additionalData = "";

    public RssItem(String element, String namespacePrefix, String namespaceUrl) {
        // A new item has no XML that was read, so it starts out modified.
        super(namespacePrefix.length() > 0 ? namespacePrefix + ":" + element : element);
        this.namespacePrefix = namespacePrefix;
        this.namespaceUrl = namespaceUrl;
        this.modified = true;
    }

    public RssItem(XmlParser reader, XmlNode node, boolean loadValue) {
        super(reader, node, loadValue);
        try {
            // With content caching the exact read text is kept, otherwise the node is serialized
            // again. An IOException leaves the text empty.
            text = reader.isCacheContent() ? reader.getCachedText(node.startPosition, node.endPosition) : XmlSerializer.toXml(node);
        } catch (java.io.IOException e) {
            text = "";
        }
        // The line break is added even when the text is empty.
        text += "\r\n";
    }

    /** The item's XML as it was read. */
    public String getText() {
        return text;
    }

    /** XML written inside the item after its elements. */
    public void setAdditionalData(String additionalData) {
        this.additionalData = StringUtil.safeString(additionalData);
        changed();
    }

    protected void changed() {
        // Does not call the parent's changed, so a change stops at the item.
        modified = true;
    }

    public void write(StringBuffer out) {
        // write always builds from the elements; getText has the XML as read.
        writeStartTag(out, name);
        // An empty prefix declares the default namespace: xmlns="...".
        if (namespaceUrl.length() > 0) {
            out.append(" xmlns").append(namespacePrefix.length() > 0 ? ":" + namespacePrefix : "").append("=\"").append(XmlUtil.escape(namespaceUrl)).append('"');
        }
        out.append(">\r\n");
        writeChildren(out, null);
        // Additional data is appended as is, without escaping.
        out.append(additionalData);
        out.append("</").append(name).append(">\r\n");
    }
}
