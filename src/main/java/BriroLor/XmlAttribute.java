package BriroLor;

/**
 * An attribute of an XML element as the parser read it: local name, namespace URI, prefix and value.
 */
public class XmlAttribute {
   public String name;
   public String namespaceUri;
   public String prefix;
   public String value;

   /**
    * Values are stored as given, null included.
    */
   public XmlAttribute(String name, String namespaceUri, String prefix, String value) {
      this.name = name;
      this.namespaceUri = namespaceUri;
      this.prefix = prefix;
      this.value = value;
   }

   public String getName() {
      return this.name;
   }

   public String getNamespaceUri() {
      return this.namespaceUri;
   }

   public String getPrefix() {
      return this.prefix;
   }

   public String getValue() {
      return this.value;
   }
}
