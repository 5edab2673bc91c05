/*
 * Models the RSS channel element and writes it in parts, each appending to a shared buffer: the
 * open tag with its attributes, the plain properties, the image and textInput groups, then the
 * close tag. The caller sets that order. Children whose names hold a slash belong to a group and
 * are left out of the plain properties.
 */
package BriroLor;

/**
 * The channel of an RSS feed. The elements of its image and textInput stand under it named
 * "image/..." and "textInput/..." and are written inside those two elements.
 */
public class RssChannel extends RssElement {
    public RssChannel() {
        super("channel");
    }

    /**
     * Empties children, attributes and value but keeps the name channel, so the object can be
     * loaded again.
     */
    public void clear() {
        properties.clear();
        attributeNames.clear();
        attributeValues.clear();
        value = "";
    }

    public String getGenerator() {
        RssElement generator = findProperty("generator");
        return generator == null ? "" : generator.getValue();
    }

    /**
     * Updates the first generator child, matched ignoring case, or appends a new one after the
     * properties already present.
     */
    public void setGenerator(String generator) {
        RssElement property = findProperty("generator");
        if (property == null) {
            property = new RssElement("generator");
            add(property);
        }
        property.setValue(generator);
    }

    public void writeOpenTag(StringBuffer out) {
        writeStartTag(out, "channel");
        out.append(">\r\n");
    }

    public void writeProperties(StringBuffer out) {
        writeChildren(out, null);
    }

    public void writeImage(StringBuffer out) {
        writeGroup(out, "image");
    }

    public void writeTextInput(StringBuffer out) {
        writeGroup(out, "textInput");
    }

    /**
     * The wrapper is written only when some child name starts with the group prefix, so a channel
     * without image children emits no image element; each child inside is written under the part
     * of its name after the last slash.
     */
    private void writeGroup(StringBuffer out, String group) {
        if (hasGroup(group)) {
            out.append('<').append(group).append(">\r\n");
            writeChildren(out, group + "/");
            out.append("</").append(group).append(">\r\n");
        }
    }

    private boolean hasGroup(String group) {
        for (int i = 0; i < properties.size(); i++) {
            if (((RssElement)properties.elementAt(i)).name.startsWith(group + "/")) {
                return true;
            }
        }
        return false;
    }

    public void writeCloseTag(StringBuffer out) {
        out.append("</channel>\r\n");
    }
}
