package BriroLor;

/**
 * Reads text values out of a parsed document (built with its DOM) by path, "" where the path
 * leads nowhere.
 */
public class XmlNodeReader {
    public String readValue(XmlParser document, String path) {
        // A path that leads to no node returns "" and never reaches setXPath.
        if (!document.hasXPath(path)) {
            return "";
        }
        document.setXPath(path);
        return document.getNodeContent();
    }

    public String readValue(XmlParser document, String base, String path) {
        return readValue(document, base + path);
    }

    /** The value of a child of the component at base, path beginning with "/". */
    public String readChild(XmlParser document, String base, String path) {
        return readValue(document, base + path);
    }

    /** The value at a path whose "%i" stands for the child index; index counts from 0, XPath from 1. */
    public String readAt(XmlParser document, String pattern, int index) {
        // For "/a/item[%i]", index 0 gives "/a/item[1]"; every "%i" is replaced.
        return readValue(document, pattern.replace("%i", String.valueOf(index + 1)));
    }

    /** The number in the text, 0 when there is none. */
    public int toInt(String text) {
        try {
            // Surrounding whitespace is allowed, and "" or "12a" gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
