package BriroLor;

/**
 * The events XmlParser sends to the object it was created with.
 */
public interface MailMessageApi {
   /** Element text, in the document's encoding. */
   void onCharacters(byte[] text);

   void onComment(String text);

   /**
    * isEmpty marks an element written as a single empty tag.
    */
   void onEndElement(String namespaceUri, String localName, String qualifiedName, boolean isEmpty);

   void onEndPrefixMapping(String namespaceUri);

   void onError(int code, String message);

   /** The handler may replace value[0], the text that stands for the entity. */
   void onEvalEntity(String entity, String[] value);

   /** Whitespace between tags. */
   void onIgnorableWhitespace(String text);

   /** A declaration such as DOCTYPE, without "<!" and ">". */
   void onDeclaration(String text);

   void onProcessingInstruction(String text);

   /** A bracketed section such as CDATA: its keyword and its text. */
   void onSpecialSection(String sectionId, String text);

   /**
    * localName is the name without its prefix; namespaceUri is the namespace that prefix stands
    * for.
    */
   void onStartElement(String namespaceUri, String localName, String qualifiedName, boolean isEmpty);

   void onStartPrefixMapping(String prefix, String namespaceUri);
}
