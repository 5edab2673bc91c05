package BriroLor;

/**
 * This interface receives document processing events.
 */
public interface ContentHandler {
  /**
   * This method provides raw bytes encountered during the document
   * processing.
   * 
   * @param var_text
   *          The byte array providing a content handler event.
   */
  void onBytes(byte[] var_text);

  /**
   * This method provides the name for any tags to be found during document
   * processing.
   * 
   * @param var_name
   *          The name of a tag.
   */
  void onTag(String var_name);

  /**
   * This method notifies the client that an element has been detected and
   * processed.
   * 
   * @param var_name
   *          The name of the tag in the open element.
   * @param var_namespace
   *          The namespace prefix for the name, if present
   * @param var_uri
   *          The URI associated with the namespace
   * @param var_empty
   *          Suggests whether the element is immediately closed.
   */
  void onElement(String var_name, String var_namespace, String var_uri,
      boolean var_empty);

  /**
   * Provides notification for the end tag of an element.
   * 
   * @param var_name
   *          The name of the tag being processed.
   */
  void onEndTag(String var_name);

  /**
   * This method receives notifications that an error occurs during processing.
   * 
   * @param var_code
   *          The error code
   * @param var_text
   *          The message text.
   */
  void onErrorCode(int var_code, String var_text);

  /**
   * This method handles attribute lists found during processing.
   * 
   * @param var_name
   *          The name of the attribute.
   * @param var_pair
   *          The collection of strings.
   */
  void onAttributeList(String var_name, String[] var_pair);

  /**
   * This method notifies the client of a text node found during processing.
   * 
   * @param var_text
   *          The text node found in the document.
   */
  void onText(String var_text);

  /**
   * This method processes comment nodes found during document processing.
   * 
   * @param var_text
   *          The comments found in the document.
   */
  void onComment(String var_text);

  /**
   * This method provides notification of any CDATA encountered during document
   * processing.
   * 
   * @param var_text
   *          The CDATA section text in the document.
   */
  void onCdata(String var_text);

  /**
   * This method informs the client of attributes that have been discovered for
   * the current item.
   * 
   * @param var_name
   *          The attribute name.
   * @param var_value
   *          The value for the current attribute.
   */
  void onAttribute(String var_name, String var_value);

  /**
   * This method informs the client of a document type declaration found in
   * the document.
   * 
   * @param var_type
   *          The document type.
   * @param var_dtdType
   *          The type of DTD specified in this document.
   * @param var_dtdName
   *          The name of the DTD that applies to the document.
   * @param var_external
   *          Whether the DTD is external.
   */
  void onDoctype(String var_type, String var_dtdType, String var_dtdName,
      boolean var_external);

  /**
   * Informs the client of a new property.
   * 
   * @param var_name
   *          The name of the new property.
   * @param var_value
   *          The value associated with the new property.
   */
  void onProperty(String var_name, String var_value);
}
