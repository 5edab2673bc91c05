package BriroLor;

/**
 * This interface receives document processing events.
 */
public interface ContentHandler {
  /**
   * This method provides the text of an element as raw bytes in the
   * document's encoding.
   * 
   * @param var_text
   *          The byte array providing a content handler event.
   */
  void onCharacters(byte[] var_text);

  /**
   * This method provides the comments found during document processing.
   * 
   * @param var_text
   *          The comment text.
   */
  void onComment(String var_text);

  /**
   * Provides notification for the end of an element.
   * 
   * @param var_uri
   *          The URI of the element's namespace
   * @param var_name
   *          The local name of the element.
   * @param var_qualifiedName
   *          The name as written, with its prefix if present
   * @param var_empty
   *          Whether the element was closed immediately.
   */
  void onEndElement(String var_uri, String var_name, String var_qualifiedName,
      boolean var_empty);

  /**
   * Notifies the client that a namespace declared on the element just
   * closed goes out of scope.
   * 
   * @param var_uri
   *          The URI of the namespace.
   */
  void onEndPrefixMapping(String var_uri);

  /**
   * This method receives notifications that an error occurs during processing.
   * 
   * @param var_code
   *          The error code
   * @param var_text
   *          The message text.
   */
  void onError(int var_code, String var_text);

  /**
   * This method handles entity references found during processing.
   * 
   * @param var_name
   *          The name of the entity.
   * @param var_value
   *          One string, the entity's text, which the client may replace.
   */
  void onEvalEntity(String var_name, String[] var_value);

  /**
   * This method notifies the client of whitespace found between tags.
   * 
   * @param var_text
   *          The whitespace.
   */
  void onIgnorableWhitespace(String var_text);

  /**
   * This method informs the client of a declaration such as a document type.
   * 
   * @param var_text
   *          The declaration without its angle brackets and '!'.
   */
  void onDeclaration(String var_text);

  /**
   * This method provides notification of processing instructions.
   * 
   * @param var_text
   *          The instruction text.
   */
  void onProcessingInstruction(String var_text);

  /**
   * This method informs the client of a bracketed section such as CDATA.
   * 
   * @param var_sectionId
   *          The section keyword.
   * @param var_text
   *          The section text.
   */
  void onSpecialSection(String var_sectionId, String var_text);

  /**
   * This method notifies the client that an element has been opened. Its
   * attributes can be read from the parser while this method runs.
   * 
   * @param var_uri
   *          The URI of the element's namespace
   * @param var_name
   *          The local name of the element.
   * @param var_qualifiedName
   *          The name as written, with its prefix if present
   * @param var_empty
   *          Whether the element is immediately closed.
   */
  void onStartElement(String var_uri, String var_name, String var_qualifiedName,
      boolean var_empty);

  /**
   * Informs the client of a namespace declaration.
   * 
   * @param var_prefix
   *          The prefix declared, "" for the default namespace.
   * @param var_uri
   *          The URI bound to the prefix.
   */
  void onStartPrefixMapping(String var_prefix, String var_uri);
}
