package BriroLor;

import java.util.Vector;

/**
 * An element of an RSS feed: its name (with its prefix, and "image/" or "textInput/" before the
 * children of those two), its attributes, its text value and the elements added under it.
 * With value format 0 the value is text and is escaped when written; with 1 it is written as is.
 */
public class RssElement {
    protected String name = "";
    protected String value = "";
    protected Vector attributeNames = new Vector();
    protected Vector attributeValues = new Vector();
    protected Vector properties = new Vector();
    protected RssElement parent = null;
    protected int valueFormat = 0;

    public RssElement() {
    }

    public RssElement(String name) {
        this.name = name;
    }

    /** Reads the node's name and attributes, and its text too when loadValue is set. */
    public RssElement(XmlParser reader, XmlNode node, boolean loadValue) {
        load(reader, node, loadValue);
    }

    public void load(XmlParser reader, XmlNode node, boolean loadValue) {
        // A prefixed node keeps its prefix: "dc:creator".
        name = node.getPrefix().length() > 0 ? node.getPrefix() + ":" + node.getName() : node.getName();
        XmlNode owner = node.getParent();
        // Only a direct image or textInput parent adds the group: <url> under <image> is named
        // "image/url".
        if (owner != null && (owner.getName().equals("image") || owner.getName().equals("textInput"))) {
            name = owner.getName() + "/" + name;
        }
        attributeNames.clear();
        attributeValues.clear();
        for (int i = 0; node.attributes != null && i < node.attributes.size(); i++) {
            XmlAttribute attribute = (XmlAttribute)node.attributes.elementAt(i);
            attributeNames.add(attribute.getPrefix().length() > 0 ? attribute.getPrefix() + ":" + attribute.getName() : attribute.getName());
            attributeValues.add(attribute.getValue());
        }
        // Text is trimmed; without loadValue the value stays empty.
        value = loadValue ? node.getText().trim() : "";
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = StringUtil.safeString(value);
        changed();
    }

    /** The attribute's value, or null when the element has none of that name. */
    public String getAttribute(String name) {
        // Attribute names match exactly, case included, unlike findProperty.
        int i = attributeNames.indexOf(name);
        return i < 0 ? null : (String)attributeValues.elementAt(i);
    }

    public void setAttribute(String name, String value) {
        int i = attributeNames.indexOf(name);
        // Names and values are parallel vectors, so both must change at the same index. A new name
        // is appended; an existing one keeps its place.
        if (i < 0) {
            attributeNames.add(name);
            attributeValues.add(StringUtil.safeString(value));
        } else {
            attributeValues.setElementAt(StringUtil.safeString(value), i);
        }
        changed();
    }

    public void add(RssElement property) {
        // The parent link lets changed() climb up to the owning item.
        property.parent = this;
        properties.add(property);
    }

    /** The first element of that name under this one, or null. */
    public RssElement findProperty(String name) {
        for (int i = 0; i < properties.size(); i++) {
            RssElement property = (RssElement)properties.elementAt(i);
            if (property.name.equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }

    /** How many elements of that name stand under this one, as text. */
    public String getPropertyCount(String name) {
        int count = 0;
        for (int i = 0; i < properties.size(); i++) {
            if (((RssElement)properties.elementAt(i)).name.equalsIgnoreCase(name)) {
                count++;
            }
        }
        return String.valueOf(count);
    }

    public void setValueFormat(int valueFormat) {
        this.valueFormat = valueFormat;
    }

    /** A change of a value or attribute marks the item it stands in as modified. */
    protected void changed() {
        // Climbs until an element that overrides changed, such as RssItem, handles it.
        if (parent != null) {
            parent.changed();
        }
    }

    protected void writeStartTag(StringBuffer out, String tag) {
        out.append('<').append(tag);
        for (int i = 0; i < attributeNames.size(); i++) {
            // Attribute names are written as they are; only the values are escaped.
            out.append(' ').append(attributeNames.elementAt(i)).append("=\"").append(XmlUtil.escape((String)attributeValues.elementAt(i))).append('"');
        }
    }

    protected void writeChildren(StringBuffer out, String prefix) {
        for (int i = 0; i < properties.size(); i++) {
            RssElement property = (RssElement)properties.elementAt(i);
            // A null prefix selects names without '/'; otherwise names starting with the prefix.
            // Each child takes this element's valueFormat, so a format set on a child is
            // overwritten when the parent writes.
            if (prefix == null ? property.name.indexOf('/') < 0 : property.name.startsWith(prefix)) {
                property.valueFormat = valueFormat;
                property.write(out);
            }
        }
    }

    public void write(StringBuffer out) {
        // The group is dropped from the tag: "image/url" writes <url>. Without '/', lastIndexOf
        // gives -1 and the whole name is used.
        String tag = name.substring(name.lastIndexOf('/') + 1);
        writeStartTag(out, tag);
        // No value and no children gives a self-closing tag.
        if (value.length() == 0 && properties.size() == 0) {
            out.append("/>\r\n");
            return;
        }
        // The value is written before the children.
        out.append('>').append(valueFormat == 1 ? value : XmlUtil.escape(value));
        writeChildren(out, null);
        out.append("</").append(tag).append(">\r\n");
    }
}
