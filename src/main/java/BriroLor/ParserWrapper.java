/*
 * Maps each MailMessageApi member onto one XmlParser property or action. Columns are the parser's
 * namespaces (prefix and URI), fields are its attributes, and groups are its child nodes, each
 * read by index from the parser's current lists. Getters return parser state directly, while
 * setters and actions turn a DecodeException into an AgentRuntimeException.
 */
package BriroLor;

import java.beans.Beans;

/**
 * Adapter that sends property calls to an XmlParser and forwards its callbacks to an optional
 * listener.
 */
public class ParserWrapper implements MailMessageApi {
  /**
   * Created once in the constructor and used by every member; no method replaces it.
   */
  private XmlParser engine = null;
  /**
   * May be null; each forwarding method checks it before use, and setListener can replace it at
   * any time.
   */
  private ContentHandler listener = null;

  public ParserWrapper() {
    this(null);
  }

  public ParserWrapper(ContentHandler handler) {
    this.listener = handler;
    try {
      // This object fills both parser constructor arguments, and the on* methods below are what
      // relay the parser's events onward.
      this.engine = new XmlParser(this, this);
      // The defaults below are applied while initializing is true.
      this.engine.initializing = true;
      this.engine.setGuiAvailable(Beans.isGuiAvailable());
      // These defaults build a DOM, flush on newline and track namespaces, which are the values
      // behind isOpen, setAutoSize and isWrapped.
      this.engine.setBuildDom(true);
      this.engine.setFlushOnNewline(true);
      this.engine.setNamespaceAware(true);
      this.engine.setExtraWhitespaceChars("");
    } catch (DecodeException ex) {
    }
    // This runs after the catch, which discards a DecodeException and skips the remaining
    // defaults, so initializing is cleared either way.
    this.engine.initializing = false;
  }

  public void setListener(ContentHandler listener) {
    this.listener = listener;
  }

  public boolean isOpen() {
    // The open state is the parser's build-DOM setting.
    return this.engine.isBuildDom();
  }

  /**
   * Each setter wraps the parser's DecodeException in an AgentRuntimeException.
   */
  public void setOpen(boolean open) {
    try {
      this.engine.setBuildDom(open);
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getPath() {
    // The path is the parser's XPath.
    return this.engine.getXPath();
  }

  public void setPath(String value) {
    try {
      this.engine.setXPath(value);
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getFilter() {
    // The filter is the parser's set of extra name characters.
    return this.engine.getExtraNameChars();
  }

  public void setFilter(String filter) {
    try {
      this.engine.setExtraNameChars(filter);
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public boolean isReadOnly() {
    // Read-only state is the parser's cache-content flag, and there is no matching setter.
    return this.engine.isCacheContent();
  }

  public void setAutoSize(boolean totalRow) {
    try {
      // Auto-size maps to flush-on-newline.
      this.engine.setFlushOnNewline(totalRow);
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public int getColumnCount() {
    // Columns are the parser's namespaces, and the column methods need an index below this count
    // or elementAt fails.
    return this.engine.getNamespaces().size();
  }

  public String getColumnName(int index) {
    // The column name is the namespace prefix.
    return ((XmlNamespace)this.engine.getNamespaces().elementAt(index)).getPrefix();
  }

  public void setColumnName(int index, String columnName) {
    // Changes the prefix on the stored namespace object itself.
    try {
      ((XmlNamespace)this.engine.getNamespaces().elementAt(index)).setPrefix(columnName);
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getColumnTitle(int index) {
    // The column title is the namespace URI.
    return ((XmlNamespace)this.engine.getNamespaces().elementAt(index)).getNamespaceUri();
  }

  public void setColumnTitle(int index, String columnTitle) {
    try {
      ((XmlNamespace)this.engine.getNamespaces().elementAt(index)).setNamespaceUri(columnTitle);
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public int getLineCount() {
    // The line count is the parser's current depth.
    return this.engine.getDepth();
  }

  public boolean isWrapped() {
    // Wrapped maps to namespace awareness.
    return this.engine.isNamespaceAware();
  }

  public void setWrapped(boolean wrapped) {
    try {
      this.engine.setNamespaceAware(wrapped);
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public int getFieldCount() {
    // Fields are the parser's attributes, and the field getters read name, URI, prefix and value
    // at an index below this count.
    return this.engine.getAttributes().size();
  }

  public String getFieldName(int index) {
    return ((XmlAttribute)this.engine.getAttributes().elementAt(index)).getName();
  }

  public String getFieldType(int index) {
    return ((XmlAttribute)this.engine.getAttributes().elementAt(index)).getNamespaceUri();
  }

  public String getFieldFormat(int index) {
    return ((XmlAttribute)this.engine.getAttributes().elementAt(index)).getPrefix();
  }

  public String getFieldAlias(int index) {
    return ((XmlAttribute)this.engine.getAttributes().elementAt(index)).getValue();
  }

  public int getGroupCount() {
    // Groups are the parser's child nodes, read as name, URI, prefix and text.
    return this.engine.getChildren().size();
  }

  public String getGroupName(int index) {
    return ((XmlNode)this.engine.getChildren().elementAt(index)).getName();
  }

  public String getGroupType(int index) {
    return ((XmlNode)this.engine.getChildren().elementAt(index)).getNamespaceUri();
  }

  public String getGroupKey(int index) {
    return ((XmlNode)this.engine.getChildren().elementAt(index)).getPrefix();
  }

  public String getGroupLabel(int index) {
    return ((XmlNode)this.engine.getChildren().elementAt(index)).getText();
  }

  public String getHeaderText() {
    // Header, footer, title and subtitle read the current node's name, content, parent name and
    // prefix.
    return this.engine.getNodeName();
  }

  public String getFooterText() {
    return this.engine.getNodeContent();
  }

  public String getTitleText() {
    return this.engine.getParentNodeName();
  }

  public String getSubtitle() {
    return this.engine.getNodePrefix();
  }

  public void setTheme(String value) {
    try {
      // The theme is the parser's extra whitespace set, which the constructor empties.
      this.engine.setExtraWhitespaceChars(value);
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getTheme() {
    return this.engine.getExtraWhitespaceChars();
  }

  public String getLocale() {
    // The locale is the parser's selected value.
    return this.engine.getSelectedValue();
  }

  public String getEncoding() {
    return this.engine.getEncoding();
  }

  public String lookupValue(String value) {
    try {
      // lookupValue asks the parser for the named attribute.
      return this.engine.getAttribute(value);
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public String formatValue(String value) {
    try {
      // formatValue passes the string to the parser's config call and returns its reply.
      return this.engine.config(value);
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public void reset() {
    try {
      this.engine.reset();
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public void addField(String descriptor) {
    try {
      // addField feeds the text to the parser's input.
      this.engine.input(descriptor);
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public void addGroup(String descriptor) {
    try {
      // addGroup registers a custom namespace from the descriptor.
      this.engine.addCustomNamespace(descriptor);
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public void addHeader(String descriptor) {
    try {
      // addHeader hands the descriptor to the parser's parseFile.
      this.engine.parseFile(descriptor);
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public void finish() {
    try {
      this.engine.finish();
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public void setFooterText(String value) {
    try {
      // Writing the footer sets the parser's node content, which is the same value getFooterText
      // reads.
      this.engine.setNodeContent(value);
    } catch (DecodeException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  /**
   * Each event is passed on to the listener, and dropped while none is set.
   */
  public void onCharacters(byte[] text) {
    // The listener is read on each call, so a setListener call takes effect from the next event.
    if (this.listener != null)
      this.listener.onCharacters(text);
  }

  public void onComment(String text) {
    if (this.listener != null)
      this.listener.onComment(text);
  }

  public void onEndElement(String namespaceUri, String localName, String qualifiedName, boolean isEmpty) {
    if (this.listener != null)
      this.listener.onEndElement(namespaceUri, localName, qualifiedName, isEmpty);
  }

  public void onEndPrefixMapping(String namespaceUri) {
    if (this.listener != null)
      this.listener.onEndPrefixMapping(namespaceUri);
  }

  public void onError(int code, String message) {
    if (this.listener != null)
      this.listener.onError(code, message);
  }

  public void onEvalEntity(String entity, String[] value) {
    if (this.listener != null)
      this.listener.onEvalEntity(entity, value);
  }

  public void onIgnorableWhitespace(String text) {
    if (this.listener != null)
      this.listener.onIgnorableWhitespace(text);
  }

  public void onDeclaration(String text) {
    if (this.listener != null)
      this.listener.onDeclaration(text);
  }

  public void onProcessingInstruction(String text) {
    if (this.listener != null)
      this.listener.onProcessingInstruction(text);
  }

  public void onSpecialSection(String sectionId, String text) {
    if (this.listener != null)
      this.listener.onSpecialSection(sectionId, text);
  }

  public void onStartElement(String namespaceUri, String localName, String qualifiedName, boolean isEmpty) {
    if (this.listener != null)
      this.listener.onStartElement(namespaceUri, localName, qualifiedName, isEmpty);
  }

  public void onStartPrefixMapping(String prefix, String namespaceUri) {
    if (this.listener != null)
      this.listener.onStartPrefixMapping(prefix, namespaceUri);
  }
}
