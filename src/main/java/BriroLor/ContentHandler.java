package BriroLor;

/**
 * This interface receives document processing events.
 */
public interface ContentHandler {
  /**
   * This method provides the text of an element as raw bytes in the
   * document's encoding.
   * 
   * @param text
   *          The byte array providing a content handler event.
   */
  void onCharacters(byte[] text);

  /**
   * This method provides the comments found during document processing.
   * 
   * @param text
   *          The comment text.
   */
  void onComment(String text);

  /**
   * Provides notification for the end of an element.
   * 
   * @param uri
   *          The URI of the element's namespace
   * @param name
   *          The local name of the element.
   * @param qualifiedName
   *          The name as written, with its prefix if present
   * @param empty
   *          Whether the element was closed immediately.
   */
  void onEndElement(String uri, String name, String qualifiedName,
      boolean empty);

  /**
   * Notifies the client that a namespace declared on the element just
   * closed goes out of scope.
   * 
   * @param uri
   *          The URI of the namespace.
   */
  void onEndPrefixMapping(String uri);

  /**
   * This method receives notifications that an error occurs during processing.
   * 
   * @param code
   *          The error code
   * @param text
   *          The message text.
   */
  void onError(int code, String text);

  /**
   * This method handles entity references found during processing.
   * 
   * @param name
   *          The name of the entity.
   * @param value
   *          One string, the entity's text, which the client may replace.
   */
  void onEvalEntity(String name, String[] value);

  /**
   * This method notifies the client of whitespace found between tags.
   * 
   * @param text
   *          The whitespace.
   */
  void onIgnorableWhitespace(String text);

  /**
   * This method informs the client of a declaration such as a document type.
   * 
   * @param text
   *          The declaration without its angle brackets and '!'.
   */
  void onDeclaration(String text);

  /**
   * This method provides notification of processing instructions.
   * 
   * @param text
   *          The instruction text.
   */
  void onProcessingInstruction(String text);

  /**
   * This method informs the client of a bracketed section such as CDATA.
   * 
   * @param sectionId
   *          The section keyword.
   * @param text
   *          The section text.
   */
  void onSpecialSection(String sectionId, String text);

  /**
   * This method notifies the client that an element has been opened. Its
   * attributes can be read from the parser while this method runs.
   * 
   * @param uri
   *          The URI of the element's namespace
   * @param name
   *          The local name of the element.
   * @param qualifiedName
   *          The name as written, with its prefix if present
   * @param empty
   *          Whether the element is immediately closed.
   */
  void onStartElement(String uri, String name, String qualifiedName,
      boolean empty);

  /**
   * Informs the client of a namespace declaration.
   * 
   * @param prefix
   *          The prefix declared, "" for the default namespace.
   * @param uri
   *          The URI bound to the prefix.
   */
  void onStartPrefixMapping(String prefix, String uri);
}
