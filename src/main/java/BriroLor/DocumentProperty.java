package BriroLor;

/**
 * One property of a package's core, extended or custom property part: an element's local name,
 * namespace and text.
 */
public class DocumentProperty {
    private String name;
    private String namespace;
    private String value;

    public DocumentProperty(XmlNode node) {
        name = node.getName();
        namespace = node.getNamespaceUri();
        value = node.getValue();
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getValue() {
        return value;
    }
}
