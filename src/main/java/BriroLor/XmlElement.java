/*
 * Builds either the plain text or the opening tag of an XML element held as a CellLike. Attributes
 * are kept as an ordered list of name/value pairs. loadAttributes fills the list from a parser,
 * setAttribute and removeAttribute edit it, and toXml writes the pairs in list order. Once
 * attributes exist, toXml writes only the start tag, closed with /> when empty is set, and the
 * text field is not written.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.List;

/**
 * An element holding either plain text or a tag with attributes; toXml() picks the form by
 * whether attributes is null.
 */
class XmlElement implements CellLike {
    public String name;
    public String text;
    public List<NameValuePair> attributes;
    public boolean empty;

    /**
     * Leaves attributes null, so toXml() returns only the text.
     */
    public static XmlElement create(String tagName, String contents) {
        XmlElement elem = new XmlElement();
        elem.name = tagName;
        elem.text = contents;
        return elem;
    }

    /**
     * Starts an empty attribute list, so toXml() writes a tag; only elements made this way can
     * take attributes.
     */
    public static XmlElement createWithName(String name) {
        XmlElement element = new XmlElement();
        element.name = name;
        element.attributes = new ArrayList();
        return element;
    }

    /**
     * Needs the list that createWithName starts. Each parser field becomes a pair named
     * format:name when its format text is non-empty; for example, format x and name id give x:id.
     * Fields are always appended, so repeated names become duplicates.
     */
    public void loadAttributes(ParserWrapper parser) {
        for (int i = 0; i < parser.getFieldCount(); i++) {
            String field = parser.getFieldFormat(i);
            String name = parser.getFieldName(i);
            String value = parser.getFieldAlias(i);
            NameValuePair elem = new NameValuePair();
            elem.name = name;
            elem.value = value;
            if (field.length() > 0) {
                elem.name = field + ":" + name;
            }
            attributes.add(elem);
        }
    }

    public void setAttribute(String name, String value) {
        // Updates the first pair with an equal name in place, keeping its position; otherwise a
        // new pair is appended at the end.
        for (NameValuePair elem : attributes) {
            if (elem.name.equals(name)) {
                elem.value = value;
                return;
            }
        }
        NameValuePair elem = new NameValuePair();
        elem.name = name;
        elem.value = value;
        attributes.add(elem);
    }

    public void removeAttribute(String name) {
        // Removes only the first match; later duplicates, such as those loadAttributes can add,
        // remain in the list.
        int remIndex = -1;
        for (int i = 0; i < attributes.size(); i++) {
            NameValuePair elem = attributes.get(i);
            if (elem.name.equals(name)) {
                remIndex = i;
                break;
            }
        }
        if (remIndex > -1) {
            attributes.remove(remIndex);
        }
    }

    public boolean hasAttribute(String name) {
        for (NameValuePair elem : attributes) {
            if (elem.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public String toXml() {
        if (attributes == null) {
            return text;
        }
        StringBuffer elemBuf = new StringBuffer();
        elemBuf.append("<").append(name);
        for (NameValuePair elem : attributes) {
            // Each pair is rendered by its own toString after a single space, and no escaping is
            // done here.
            elemBuf.append(" " + elem.toString());
        }
        // empty selects a self-closed tag; otherwise only the opening tag is written, with no text
        // and no closing tag.
        if (empty) {
            elemBuf.append("/>");
        } else {
            elemBuf.append(">");
        }
        return elemBuf.toString();
    }
}
