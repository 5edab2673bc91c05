/*
 * Exposes a MimeMessage through plain getters, setters and actions that throw no CryptoException:
 * each call is forwarded to the session field, and a CryptoException from a setter or action is
 * rethrown wrapped in the unchecked AgentRuntimeException. Properties and attachments are
 * addressed by index into the session's property and part lists, whose elements are cast to
 * NamedValue2 and MimeBodyPart. The wrapper passes itself twice to the MimeMessage constructor,
 * and its three callback methods relay codes and messages to the optional ErrorHandler, doing
 * nothing when none is set.
 */
package BriroLor;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;

public class DocumentWrapper implements DataListener
{
  /**
   * Assigned only in the constructor; every method dereferences it without a null check.
   */
  private MimeMessage session = null;
  /**
   * May be null, in which case the callbacks drop their notices.
   */
  private ErrorHandler listener = null;

  public DocumentWrapper(ErrorHandler listener)
  {
    this.listener = listener;

    // The initializing flag is set while the defaults are applied and cleared afterwards, so a new
    // wrapper starts with an empty title, author, subject, category and a zero-length thumbnail;
    // if a default setter throws, the remaining defaults are skipped silently and the flag is
    // still cleared.
    try
    {
      this.session = new MimeMessage(this, this);
      this.session.initializing = true;
      this.session.setGuiAvailable(Beans.isGuiAvailable());
      this.session.setTitle("");
      this.session.setAuthor("");
      this.session.setSubject("");
      this.session.setThumbnail(new byte[0]);
      this.session.setCategory("");
    }
    catch(CryptoException ex)
    {
    }
    this.session.initializing = false;
  }

  public DocumentWrapper()
  {
    // Builds a wrapper with no listener, so callbacks are dropped until setListener supplies one.
    this(null);
  }

  public void setListener(ErrorHandler listener)
  {
    this.listener = listener;
  }

  public String getTitle()
  {
    return this.session.getTitle();
  }

  public void setTitle(String value)
  {
    try
    {
      this.session.setTitle(value);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getAuthor()
  {
    return this.session.getAuthor();
  }

  public void setAuthor(String value)
  {
    try
    {
      this.session.setAuthor(value);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getSubject()
  {
    return this.session.getSubject();
  }

  public void setSubject(String value)
  {
    try
    {
      this.session.setSubject(value);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public byte[] getThumbnail()
  {
    return this.session.getThumbnail();
  }

  public void setThumbnail(byte[] data)
      throws CloneNotSupportedException
  {
    try
    {
      // The array is cloned, so later changes the caller makes to it do not reach the stored
      // thumbnail; null is passed through unchanged.
      this.session.setThumbnail(data != null ? data.clone() : null);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public void setThumbnail(byte[] data, int offset, int length)
  {
    try
    {
      // StringUtil.copyRange supplies the stored array for the range from offset for length bytes.
      this.session.setThumbnail(StringUtil.copyRange(data, offset, length));
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  /**
   * The string is stored as the thumbnail, in bytes of the platform default charset. A null value
   * throws NullPointerException.
   */
  public void setThumbnail(String value)
  {
    try
    {
      this.session.setThumbnail(value.getBytes());
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public void removeProperty(int index)
  {
    // Valid indices run from 0 to getPropertyCount() - 1; removing an entry shifts later
    // properties down by one, so indices the caller holds for them go stale.
    this.session.getProperties().removeElementAt(index);
  }

  public void clearProperties()
  {
    this.session.getProperties().clear();
  }

  public void addProperty()
  {
    // Appends an entry built by NamedValue2's no-argument constructor; its name and value can then
    // be set at index getPropertyCount() - 1.
    this.session.getProperties().add(new NamedValue2());
  }

  public void addProperty(String name, String value)
  {
    this.session.getProperties().add(new NamedValue2(name, value));
  }

  public int getPropertyCount()
  {
    return this.session.getProperties().size();
  }

  public String getPropertyName(int index)
  {
    // The cast assumes every element of the property list is a NamedValue2.
    NamedValue2 entry = (NamedValue2)this.session.getProperties().elementAt(index);
    return entry.getName();
  }

  public void setPropertyName(int index, String name)
  {
    // The entry is edited in place, so the change shows through the session's list without adding
    // it again.
    NamedValue2 entry = (NamedValue2)this.session.getProperties().elementAt(index);

    try
    {
      entry.setName(name);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getPropertyValue(int index)
  {
    NamedValue2 entry = (NamedValue2)this.session.getProperties().elementAt(index);
    return entry.getValue();
  }

  public void setPropertyValue(int index, String value)
  {
    NamedValue2 entry = (NamedValue2)this.session.getProperties().elementAt(index);

    try
    {
      entry.setValue(value);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getCategory()
  {
    return this.session.getCategory();
  }

  public void setCategory(String value)
  {
    try
    {
      this.session.setCategory(value);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public void removeAttachment(int index)
  {
    // Attachments follow the same index rules as properties: valid indices run from 0 to
    // getAttachmentCount() - 1, and removal shifts later parts down by one.
    this.session.getParts().removeElementAt(index);
  }

  public void clearAttachments()
  {
    this.session.getParts().clear();
  }

  public void addAttachment()
  {
    // Appends an empty MimeBodyPart, to be filled through the setAttachment methods at index
    // getAttachmentCount() - 1.
    this.session.getParts().add(new MimeBodyPart());
  }

  public void addAttachment(String value)
  {
    this.session.getParts().add(new MimeBodyPart(value));
  }

  public void addAttachment(byte[] data)
      throws CloneNotSupportedException
  {
    // Byte content is cloned before it reaches the part, so the caller may reuse its array; the
    // stream overloads hand over the stream object itself.
    this.session.getParts().add(new MimeBodyPart(data != null ? data.clone() : null));
  }

  public void addAttachment(InputStream stream)
  {
    this.session.getParts().add(new MimeBodyPart(stream));
  }

  public void addAttachment(InputStream stream, String value)
  {
    this.session.getParts().add(new MimeBodyPart(stream, value));
  }

  public int getAttachmentCount()
  {
    return this.session.getParts().size();
  }

  public String getAttachmentName(int index)
  {
    // Each attachment accessor looks the part up by index and casts it to MimeBodyPart, so a list
    // element of another type raises ClassCastException.
    return ((MimeBodyPart)this.session.getParts().elementAt(index)).getName();
  }

  public void setAttachmentName(int index, String value)
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setName(value);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getAttachmentType(int index)
  {
    return ((MimeBodyPart)this.session.getParts().elementAt(index)).getType();
  }

  public void setAttachmentType(int index, String value)
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setType(value);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getAttachmentPath(int index)
  {
    return ((MimeBodyPart)this.session.getParts().elementAt(index)).getPath();
  }

  public void setAttachmentPath(int index, String value)
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setPath(value);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getAttachmentDescription(int index)
  {
    return ((MimeBodyPart)this.session.getParts().elementAt(index)).getDescription();
  }

  public void setAttachmentDescription(int index, String value)
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setDescription(value);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getAttachmentId(int index)
  {
    return ((MimeBodyPart)this.session.getParts().elementAt(index)).getId();
  }

  public void setAttachmentId(int index, String value)
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setId(value);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getAttachmentUrl(int index)
  {
    return ((MimeBodyPart)this.session.getParts().elementAt(index)).getUrl();
  }

  public void setAttachmentUrl(int index, String value)
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setUrl(value);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public byte[] getAttachmentData(int index)
  {
    return ((MimeBodyPart)this.session.getParts().elementAt(index)).getData();
  }

  /**
   * Like setThumbnail, this clones a non-null array before storing it, so later edits to the
   * caller's array do not change the attachment.
   */
  public void setAttachmentData(int index, byte[] data)
      throws CloneNotSupportedException
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setData(data != null ? data.clone() : null);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public void setAttachmentData(int index, byte[] data, int offset, int length)
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setData(StringUtil.copyRange(data, offset, length));
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  /**
   * The string is stored as its bytes in the platform default charset; a null value throws
   * NullPointerException before the part is touched.
   */
  public void setAttachmentData(int index, String value)
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setData(value.getBytes());
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public int getAttachmentSize(int index)
  {
    return ((MimeBodyPart)this.session.getParts().elementAt(index)).getSize();
  }

  public void setAttachmentSize(int index, int size)
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setSize(size);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getAttachmentMime(int index)
  {
    return ((MimeBodyPart)this.session.getParts().elementAt(index)).getHeaders();
  }

  public void setAttachmentMime(int index, String value)
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setHeaders(value);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getAttachmentEncoding(int index)
  {
    return ((MimeBodyPart)this.session.getParts().elementAt(index)).getEncoding();
  }

  public void setAttachmentEncoding(int index, String value)
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setEncoding(value);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public String getAttachmentHash(int index)
  {
    return ((MimeBodyPart)this.session.getParts().elementAt(index)).getHash();
  }

  public void setAttachmentHash(int index, String value)
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setHash(value);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public InputStream getAttachmentStream(int index)
  {
    return ((MimeBodyPart)this.session.getParts().elementAt(index)).getInputStream();
  }

  public void setAttachmentStream(int index, InputStream stream)
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setInputStream(stream);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public OutputStream getAttachmentOutput(int index)
  {
    return ((MimeBodyPart)this.session.getParts().elementAt(index)).getOutputStream();
  }

  public void setAttachmentOutput(int index, OutputStream stream)
  {
    try
    {
      ((MimeBodyPart)this.session.getParts().elementAt(index)).setOutputStream(stream);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public int getAttachmentLength(int index)
  {
    return ((MimeBodyPart)this.session.getParts().elementAt(index)).getLength();
  }

  public String lookupValue(String name)
  {
    try
    {
      return this.session.lookupValue(name);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  /**
   * The load, save, flush, reset and close actions forward straight to the session; what each does
   * to properties and attachments is decided there.
   */
  public void load(InputStream stream)
  {
    try
    {
      this.session.load(stream);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public void load()
  {
    try
    {
      this.session.load();
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public void close()
  {
    try
    {
      this.session.close();
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public void save()
  {
    try
    {
      this.session.save();
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public void save(OutputStream stream)
  {
    try
    {
      this.session.save(stream);
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public void flush()
  {
    try
    {
      this.session.flush();
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  public void reset()
  {
    try
    {
      this.session.reset();
    }
    catch(CryptoException ex)
    {
      throw new AgentRuntimeException(ex);
    }
  }

  /**
   * Relayed as reportError(code, message); with no listener the notice is dropped.
   */
  public void notifyAttachmentChanged(int code, String message)
  {
    if (this.listener != null)
    {
      this.listener.reportError(code, message);
    }
  }

  /**
   * The data array goes to the listener as given, without a copy.
   */
  public void onData(int code, String message, byte[] data)
  {
    if (this.listener != null)
    {
      this.listener.reportError(code, message, data);
    }
  }

  /**
   * Only the code is passed on, through the single-argument reportError.
   */
  public void onProgress(int code)
  {
    if (this.listener != null)
    {
      this.listener.reportError(code);
    }
  }
}
