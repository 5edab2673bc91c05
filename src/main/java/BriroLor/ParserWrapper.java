package BriroLor;

import java.beans.Beans;

/**
 * Adapter that sends property calls to an HtmlParser and forwards its callbacks to an optional
 * listener.
 */
public class ParserWrapper implements MailMessageApi {
  private HtmlParser engine = null;
  private ContentHandler listener = null;

  public ParserWrapper() {
    this(null);
  }

  /**
   * The parser is given this object for both of its callbacks.
   */
  public ParserWrapper(ContentHandler handler) {
    this.listener = handler;
    try {
      this.engine = new HtmlParser(this, this);
      // The initializing flag is held while defaults are set and cleared afterwards.
      this.engine.initializing = true;
      this.engine.setGuiAvailable(Beans.isGuiAvailable());
      this.engine.setOpen(true);
      this.engine.setAutoSize(true);
      this.engine.setWrapped(true);
      this.engine.setTheme("");
    } catch (CryptoException ex) {
    }
    // If the parser constructor itself threw, engine is still null here and this line fails.
    this.engine.initializing = false;
  }

  public void setListener(ContentHandler listener) {
    this.listener = listener;
  }

  public boolean isOpen() {
    return this.engine.isOpen();
  }

  /**
   * Each setter wraps the parser's checked CryptoException in an unchecked AgentRuntimeException.
   */
  public void setOpen(boolean flag) {
    try {
      this.engine.setOpen(flag);
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getPath() {
    return this.engine.getPath();
  }

  public void setPath(String value) {
    try {
      this.engine.setPath(value);
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getFilter() {
    return this.engine.getFilter();
  }

  public void setFilter(String filter) {
    try {
      this.engine.setFilter(filter);
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public boolean isReadOnly() {
    return this.engine.isReadOnly();
  }

  /**
   * The argument is passed straight through as the auto-size flag.
   */
  public void setAutoSize(boolean totalRow) {
    try {
      this.engine.setAutoSize(totalRow);
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public int getColumnCount() {
    return this.engine.getColumns().size();
  }

  /**
   * Column, field and group indexes are zero-based positions in the parser's lists; an index out
   * of range throws.
   */
  public String getColumnName(int index) {
    return ((NameValuePair2)this.engine.getColumns().elementAt(index)).getName();
  }

  public void setColumnName(int index, String columnName) {
    try {
      ((NameValuePair2)this.engine.getColumns().elementAt(index)).setName(columnName);
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getColumnTitle(int index) {
    return ((NameValuePair2)this.engine.getColumns().elementAt(index)).getTitle();
  }

  public void setColumnTitle(int index, String columnTitle) {
    try {
      ((NameValuePair2)this.engine.getColumns().elementAt(index)).setTitle(columnTitle);
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public int getLineCount() {
    return this.engine.getLineCount();
  }

  public boolean isWrapped() {
    return this.engine.isWrapped();
  }

  public void setWrapped(boolean flag) {
    try {
      this.engine.setWrapped(flag);
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public int getFieldCount() {
    return this.engine.getFields().size();
  }

  public String getFieldName(int index) {
    return ((ChildNode)this.engine.getFields().elementAt(index)).getName();
  }

  public String getFieldType(int index) {
    return ((ChildNode)this.engine.getFields().elementAt(index)).getType();
  }

  public String getFieldFormat(int index) {
    return ((ChildNode)this.engine.getFields().elementAt(index)).getFormat();
  }

  public String getFieldAlias(int index) {
    return ((ChildNode)this.engine.getFields().elementAt(index)).getAlias();
  }

  public int getGroupCount() {
    return this.engine.getGroups().size();
  }

  public String getGroupName(int index) {
    return ((GroupEntry)this.engine.getGroups().elementAt(index)).getName();
  }

  public String getGroupType(int index) {
    return ((GroupEntry)this.engine.getGroups().elementAt(index)).getType();
  }

  public String getGroupKey(int index) {
    return ((GroupEntry)this.engine.getGroups().elementAt(index)).getKey();
  }

  public String getGroupLabel(int index) {
    return ((GroupEntry)this.engine.getGroups().elementAt(index)).getLabel();
  }

  public String getHeaderText() {
    return this.engine.getHeaderText();
  }

  public String getFooterText() {
    return this.engine.getFooterText();
  }

  public String getTitleText() {
    return this.engine.getTitleText();
  }

  public String getSubtitle() {
    return this.engine.getSubtitle();
  }

  public void setTheme(String value) {
    try {
      this.engine.setTheme(value);
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getTheme() {
    return this.engine.getTheme();
  }

  public String getLocale() {
    return this.engine.getLocale();
  }

  public String getEncoding() {
    return this.engine.getEncoding();
  }

  public String lookupValue(String value) {
    try {
      return this.engine.lookupValue(value);
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public String formatValue(String value) {
    try {
      return this.engine.formatValue(value);
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public void reset() {
    try {
      this.engine.reset();
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public void addField(String descriptor) {
    try {
      this.engine.addField(descriptor);
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public void addGroup(String descriptor) {
    try {
      this.engine.addGroup(descriptor);
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public void addHeader(String descriptor) {
    try {
      this.engine.addHeader(descriptor);
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public void finish() {
    try {
      this.engine.finish();
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  public void setFooterText(String value) {
    try {
      this.engine.setFooterText(value);
    } catch (CryptoException ex) {
      throw new AgentRuntimeException(ex);
    }
  }

  /**
   * Each emit method does nothing while no listener is set.
   */
  public void emitData(byte[] buffer) {
    if (this.listener != null)
      this.listener.onData(buffer);
  }

  public void emitNote(String data) {
    if (this.listener != null)
      this.listener.onNote(data);
  }

  public void emitRecord(String data, String type, String timestamp, boolean persistent) {
    if (this.listener != null)
      this.listener.onRecord(data, type, timestamp, persistent);
  }

  public void emitWarning(String value) {
    if (this.listener != null)
      this.listener.onWarning(value);
  }

  public void emitEvent(int type, String value) {
    if (this.listener != null)
      this.listener.onEvent(type, value);
  }

  public void emitRow(String value, String[] fields) {
    if (this.listener != null)
      this.listener.onRow(value, fields);
  }

  public void emitError(String message) {
    if (this.listener != null)
      this.listener.onError(message);
  }

  public void emitStatus(String message) {
    if (this.listener != null)
      this.listener.onStatus(message);
  }

  public void emitProgress(String message) {
    if (this.listener != null)
      this.listener.onProgress(message);
  }

  public void emitPair(String key, String value) {
    if (this.listener != null)
      this.listener.onPair(key, value);
  }

  public void emitLink(String url, String name, String title, boolean required) {
    if (this.listener != null)
      this.listener.onLink(url, name, title, required);
  }

  public void emitField(String name, String value) {
    if (this.listener != null)
      this.listener.onField(name, value);
  }
}
