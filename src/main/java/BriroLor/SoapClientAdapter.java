package BriroLor;

import java.beans.Beans;

/**
 * Adapter over one SoapClient: it passes itself to the client as both constructor arguments and
 * forwards the client's callbacks to an optional ClientListener. Every setter and operation turns
 * the checked SoapException into an unchecked SoapRuntimeException, so callers never declare it.
 */
public class SoapClientAdapter implements ExcelCallback
{
   public static final int STATE_IDLE = 0;
   public static final int STATE_RUNNING = 1;
   public static final int STATE_DONE = 2;
   public static final int STATE_FAILED = 3;
   public static final int STATE_CANCELLED = 4;
   public static final int STATE_TIMEOUT = 5;

   public static final int LEVEL_LOW = 0;
   public static final int LEVEL_MEDIUM = 1;
   public static final int LEVEL_HIGH = 2;

   public static final int MODE_DEFAULT = 0;
   public static final int MODE_FAST = 1;
   public static final int MODE_STRICT = 2;

   /**
    * Created in the constructor and never replaced, so every accessor below goes to this one
    * client.
    */
   private SoapClient client = null;
   private ClientListener listener = null;

   /**
    * With no listener, every callback method below does nothing until setListener is called.
    */
   public SoapClientAdapter()
   {
      this(null);
   }

   public SoapClientAdapter(ClientListener listener)
   {
      this.listener = listener;

      // Defaults are applied one by one. A SoapException from any setter is swallowed here, so the
      // defaults after the failing one stay unapplied and the constructor still returns normally.
      try
      {
         client = new SoapClient(this, this);
         // Marks the client as being set up while the defaults below are applied. It is cleared
         // after the try block, so it is reset even when a default fails.
         client.constructing = true;
         client.setGuiAvailable(Beans.isGuiAvailable());
         client.setNamespace("");
         client.setEncodingStyle("");
         client.setTimeoutSeconds(0);
         client.setBufferSize(0);
         client.setAgent("");
         client.setPassword("");
         client.setRealm("");
         client.setVersion("");
         client.setEncodingUri("http://schemas.xmlsoap.org/soap/encoding/");
         // Defaults: a connect timeout of 60 and a maximum length of 65536. Zero is used for the
         // timeout and buffer size above.
         client.setConnectTimeout(60);
         client.setMaxLength(65536L);
         client.setMessageId("");
         client.setNodeName("");
         client.setZone("");
      }
      catch (SoapException ex)
      {
      }

      client.constructing = false;
   }

   /**
    * Affects only callbacks that arrive after the call. Passing null turns callbacks back into
    * no-ops.
    */
   public void setListener(ClientListener listener)
   {
      this.listener = listener;
   }

   public java.lang.String getNamespace()
   {
      return client.getNamespace();
   }

   /**
    * Same pattern as every setter here: the value goes straight to the client, and any rejection
    * surfaces as SoapRuntimeException.
    */
   public void setNamespace(java.lang.String value)
   {
      try
      {
         client.setNamespace(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getEncodingStyle()
   {
      return client.getEncodingStyle();
   }

   public void setEncodingStyle(java.lang.String value)
   {
      try
      {
         client.setEncodingStyle(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public int getTimeoutSeconds()
   {
      return client.getTimeoutSeconds();
   }

   public void setTimeoutSeconds(int value)
   {
      try
      {
         client.setTimeoutSeconds(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public boolean isFormatted()
   {
      return client.isFormatted();
   }

   public void setFormatted(boolean value)
   {
      try
      {
         client.setFormatted(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getEncoding()
   {
      return client.getEncoding();
   }

   public void setEncoding(java.lang.String value)
   {
      try
      {
         client.setEncoding(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   /**
    * The index goes straight to the list's removeElementAt. An out-of-range index raises the
    * list's own index exception, not SoapRuntimeException. Later items shift down by one.
    */
   public void removeItemAt(int index)
   {
      client.getItems().removeElementAt(index);
   }

   public void clearItems()
   {
      client.getItems().clear();
   }

   /**
    * Appends an empty entry at the end, so its index is getItemCount() - 1 after the call.
    */
   public void addItem()
   {
      client.getItems().add(new ListItem());
   }

   public void addItem(java.lang.String name, java.lang.String value)
   {
      client.getItems().add(new ListItem(name, value));
   }

   public int getItemCount()
   {
      return client.getItems().size();
   }

   /**
    * The cast assumes the items list holds only ListItem entries, which the add methods here
    * guarantee.
    */
   public java.lang.String getItemName(int index)
   {
      return ((ListItem) client.getItems().elementAt(index)).getName();
   }

   public java.lang.String getItemValue(int index)
   {
      return ((ListItem) client.getItems().elementAt(index)).getValue();
   }

   public java.lang.String getItemType(int index)
   {
      return ((ListItem) client.getItems().elementAt(index)).getType();
   }

   /**
    * An index error comes from the list lookup. Only a rejected type from the entry itself is
    * wrapped.
    */
   public void setItemType(int index, java.lang.String value)
   {
      try
      {
         ((ListItem) client.getItems().elementAt(index)).setType(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getItemLabel(int index)
   {
      return ((ListItem) client.getItems().elementAt(index)).getLabel();
   }

   public boolean isItemRequired(int index)
   {
      return ((ListItem) client.getItems().elementAt(index)).isRequired();
   }

   public java.lang.String getItemDescription(int index)
   {
      return ((ListItem) client.getItems().elementAt(index)).getDescription();
   }

   public void setItemDescription(int index, java.lang.String value)
   {
      try
      {
         ((ListItem) client.getItems().elementAt(index)).setDescription(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getHeaderName()
   {
      return client.getFaultActor();
   }

   public java.lang.String getHeaderValue()
   {
      return client.getFaultCode();
   }

   public java.lang.String getHeaderType()
   {
      return client.getFaultString();
   }

   public void appendSection()
   {
      try
      {
         client.appendSection(new Section());
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   /**
    * Reads from the client's current section. These section accessors fail if the client has no
    * section yet.
    */
   public int getRetryCount()
   {
      return client.getSection().getType();
   }

   public void setRetryCount(int value)
   {
      try
      {
         client.getSection().setType(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getBaseUrl()
   {
      return client.getSection().getHost();
   }

   public void setBaseUrl(java.lang.String value)
   {
      try
      {
         client.getSection().setHost(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getProxyHost()
   {
      return client.getSection().getPassword();
   }

   public void setProxyHost(java.lang.String value)
   {
      try
      {
         client.getSection().setPassword(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public int getProxyPort()
   {
      return client.getSection().getPort();
   }

   public void setProxyPort(int value)
   {
      try
      {
         client.getSection().setPort(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getProxyUser()
   {
      return client.getSection().getUser();
   }

   public void setProxyUser(java.lang.String value)
   {
      try
      {
         client.getSection().setUser(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public int getBufferSize()
   {
      return client.getBufferSize();
   }

   public void setBufferSize(int value)
   {
      try
      {
         client.setBufferSize(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public boolean isKeepAlive()
   {
      return client.isKeepAlive();
   }

   public java.lang.String getCharset()
   {
      return client.getCharset();
   }

   public void setCharset(java.lang.String value)
   {
      try
      {
         client.setCharset(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getAgent()
   {
      return client.getAgent();
   }

   public void setAgent(java.lang.String value)
   {
      try
      {
         client.setAgent(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getUserName()
   {
      return client.getUserName();
   }

   public void setUserName(java.lang.String value)
   {
      try
      {
         client.setUserName(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getPassword()
   {
      return client.getPassword();
   }

   public void setPassword(java.lang.String value)
   {
      try
      {
         client.setPassword(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getRealm()
   {
      return client.getRealm();
   }

   public void setRealm(java.lang.String value)
   {
      try
      {
         client.setRealm(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   /**
    * The "header" methods work on the client's params list, which holds NameValuePair2 entries.
    */
   public void removeHeaderAt(int index)
   {
      client.getParams().removeElementAt(index);
   }

   public void clearHeaders()
   {
      client.getParams().clear();
   }

   public void addHeader()
   {
      client.getParams().add(new NameValuePair2());
   }

   public void addHeader(java.lang.String name, java.lang.String value)
   {
      client.getParams().add(new NameValuePair2(name, value));
   }

   /**
    * Counts the params list, the same list the add and remove header methods change.
    */
   public int getHeaderCount()
   {
      return client.getParams().size();
   }

   public java.lang.String getParamName(int index)
   {
      return ((NameValuePair2) client.getParams().elementAt(index)).getName();
   }

   public void setParamName(int index, java.lang.String value)
   {
      try
      {
         ((NameValuePair2) client.getParams().elementAt(index)).setName(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getParamValue(int index)
   {
      return ((NameValuePair2) client.getParams().elementAt(index)).getValue();
   }

   public void setParamValue(int index, java.lang.String value)
   {
      try
      {
         ((NameValuePair2) client.getParams().elementAt(index)).setValue(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getDefaultNamespace()
   {
      return client.getDefaultNamespace();
   }

   public void setDefaultNamespace(java.lang.String value)
   {
      try
      {
         client.setDefaultNamespace(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   /**
    * The "attribute" methods work on the client's headers list, which holds HeaderEntry entries.
    */
   public void removeAttributeAt(int index)
   {
      client.getHeaders().removeElementAt(index);
   }

   public void clearAttributes()
   {
      client.getHeaders().clear();
   }

   public void addAttribute()
   {
      client.getHeaders().add(new HeaderEntry());
   }

   public void addAttribute(java.lang.String name, java.lang.String value)
   {
      client.getHeaders().add(new HeaderEntry(name, value));
   }

   public int getAttributeCount()
   {
      return client.getHeaders().size();
   }

   public java.lang.String getAttributeName(int index)
   {
      return ((HeaderEntry) client.getHeaders().elementAt(index)).getName();
   }

   public void setAttributeName(int index, java.lang.String value)
   {
      try
      {
         ((HeaderEntry) client.getHeaders().elementAt(index)).setName(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getAttributeValue(int index)
   {
      return ((HeaderEntry) client.getHeaders().elementAt(index)).getValue();
   }

   public void setAttributeValue(int index, java.lang.String value)
   {
      try
      {
         ((HeaderEntry) client.getHeaders().elementAt(index)).setValue(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getAttributeType(int index)
   {
      return ((HeaderEntry) client.getHeaders().elementAt(index)).getType();
   }

   public void setAttributeType(int index, java.lang.String value)
   {
      try
      {
         ((HeaderEntry) client.getHeaders().elementAt(index)).setType(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   /**
    * Mappings can only be read and edited here. This adapter never adds or removes them.
    */
   public int getMappingCount()
   {
      return client.getMappings().size();
   }

   public java.lang.String getMappingKey(int index)
   {
      return ((NamedValue2) client.getMappings().elementAt(index)).getName();
   }

   public void setMappingKey(int index, java.lang.String value)
   {
      try
      {
         ((NamedValue2) client.getMappings().elementAt(index)).setName(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getMappingValue(int index)
   {
      return ((NamedValue2) client.getMappings().elementAt(index)).getValue();
   }

   public void setMappingValue(int index, java.lang.String value)
   {
      try
      {
         ((NamedValue2) client.getMappings().elementAt(index)).setValue(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getVersion()
   {
      return client.getVersion();
   }

   public void setVersion(java.lang.String value)
   {
      try
      {
         client.setVersion(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getTargetNamespace()
   {
      return client.getTargetNamespace();
   }

   public void setTargetNamespace(java.lang.String value)
   {
      try
      {
         client.setTargetNamespace(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public void addBodyPart()
   {
      try
      {
         client.addBodyPart(new BodyPart());
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public void addBodyPart(java.lang.String name, int value)
   {
      try
      {
         client.addBodyPart(new BodyPart(name, value));
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public void addBodyPart(java.lang.String name, int value, java.lang.String type, java.lang.String kind)
   {
      try
      {
         client.addBodyPart(new BodyPart(name, value, type, kind));
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   /**
    * Reads from the client's current body part, so it needs one to exist.
    */
   public int getRequestLimit()
   {
      return client.getBodyPart().getAuthType();
   }

   public void setRequestLimit(int value)
   {
      try
      {
         client.getBodyPart().setAuthType(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getRequestPath()
   {
      return client.getBodyPart().getPassword();
   }

   public void setRequestPath(java.lang.String value)
   {
      try
      {
         client.getBodyPart().setPassword(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public int getRequestTimeout()
   {
      return client.getBodyPart().getPort();
   }

   public void setRequestTimeout(int value)
   {
      try
      {
         client.getBodyPart().setPort(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getRequestMethod()
   {
      return client.getBodyPart().getHost();
   }

   public void setRequestMethod(java.lang.String value)
   {
      try
      {
         client.getBodyPart().setHost(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getRequestContentType()
   {
      return client.getBodyPart().getUser();
   }

   public void setRequestContentType(java.lang.String value)
   {
      try
      {
         client.getBodyPart().setUser(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getResponseFormat()
   {
      return client.getResponseFormat();
   }

   public void setResponseFormat(java.lang.String value)
   {
      try
      {
         client.setResponseFormat(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getPrefix()
   {
      return client.getPrefix();
   }

   public java.lang.String getEncodingUri()
   {
      return client.getEncodingUri();
   }

   public void setEncodingUri(java.lang.String value)
   {
      try
      {
         client.setEncodingUri(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getSeparator()
   {
      return client.getSeparator();
   }

   public void setSeparator(java.lang.String value)
   {
      try
      {
         client.setSeparator(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getTerminator()
   {
      return client.getTerminator();
   }

   public void setTerminator(java.lang.String value)
   {
      try
      {
         client.setTerminator(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getSchemaLocation()
   {
      return client.getSchemaLocation();
   }

   public int getConnectTimeout()
   {
      return client.getConnectTimeoutValue();
   }

   public void setConnectTimeout(int value)
   {
      try
      {
         client.setConnectTimeout(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public byte[] getPayload()
   {
      return client.getPayloadBytes();
   }

   public long getMaxLength()
   {
      return client.getMaxLengthValue();
   }

   public void setMaxLength(long value)
   {
      try
      {
         client.setMaxLength(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getSoapAction()
   {
      return client.getSoapActionValue();
   }

   public java.lang.String getMessageId()
   {
      return client.getMessageIdValue();
   }

   public void setMessageId(java.lang.String value)
   {
      try
      {
         client.setMessageId(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getNodeName()
   {
      return client.getNodeNameValue();
   }

   public void setNodeName(java.lang.String value)
   {
      try
      {
         client.setNodeName(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public int getDepth()
   {
      return client.getDepth();
   }

   public void setDepth(int value)
   {
      try
      {
         client.setDepth(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public int getChildCount()
   {
      return client.getChildren().size();
   }

   public java.lang.String getChildName(int index)
   {
      return ((ChildNode) client.getChildren().elementAt(index)).getName();
   }

   public java.lang.String getChildType(int index)
   {
      return ((ChildNode) client.getChildren().elementAt(index)).getType();
   }

   public java.lang.String getChildValue(int index)
   {
      return ((ChildNode) client.getChildren().elementAt(index)).getValue();
   }

   public java.lang.String getChildKind(int index)
   {
      return ((ChildNode) client.getChildren().elementAt(index)).getKind();
   }

   public int getFlagCount()
   {
      return client.getFlagCount();
   }

   public java.lang.String getLocale()
   {
      return client.getLocale();
   }

   public java.lang.String getCountry()
   {
      return client.getCountry();
   }

   public java.lang.String getLanguage()
   {
      return client.getLanguage();
   }

   public java.lang.String getZone()
   {
      return client.getZone();
   }

   public void setZone(java.lang.String value)
   {
      try
      {
         client.setZone(value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String getEncodingName()
   {
      return client.getEncodingName();
   }

   public java.lang.String getHost()
   {
      return client.getHostValue();
   }

   /**
    * Takes a name and value pair and passes both to the client unchanged.
    */
   public void setCredentials(java.lang.String name, java.lang.String value)
   {
      try
      {
         client.setCredentials(name, value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public void putKeyValue(java.lang.String name, java.lang.String value)
   {
      try
      {
         client.putKeyValue(name, value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public void appendPair(java.lang.String name, java.lang.String value)
   {
      try
      {
         client.appendPair(name, value);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String lookupValue(java.lang.String name)
   {
      try
      {
         return client.lookupValue(name);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public void flush()
   {
      try
      {
         client.flush();
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String resolveName(java.lang.String url)
   {
      try
      {
         return client.resolveName(url);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public void commit()
   {
      try
      {
         client.commit();
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public void reset()
   {
      try
      {
         client.reset();
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public void close()
   {
      try
      {
         client.close();
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public void open()
   {
      try
      {
         client.open();
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public void connect()
   {
      try
      {
         client.connect();
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public void disconnect()
   {
      try
      {
         client.disconnect();
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   public java.lang.String parseValue(java.lang.String text)
   {
      try
      {
         return client.parseValue(text);
      }
      catch (SoapException ex)
      {
         throw new SoapRuntimeException(ex);
      }
   }

   /**
    * Callback from the client. It is forwarded only while a listener is set and is otherwise
    * dropped without error. The same holds for every callback below.
    */
   public void writeCell(int index, java.lang.String value)
   {
      if (listener != null)
      {
         listener.writeCell(index, value);
      }
   }

   public void writeCellByName(java.lang.String name, int index, java.lang.String value)
   {
      if (listener != null)
      {
         listener.writeCellByName(name, index, value);
      }
   }

   public void writeHeader(int index, java.lang.String name)
   {
      if (listener != null)
      {
         listener.writeHeader(index, name);
      }
   }

   public void removeRow(int index)
   {
      if (listener != null)
      {
         listener.selectSheet(index);
      }
   }

   public void writeFormula(int index, java.lang.String formula)
   {
      if (listener != null)
      {
         listener.writeFormula(index, formula);
      }
   }

   public void setNamedValue(java.lang.String name, java.lang.String value)
   {
      if (listener != null)
      {
         listener.setNamedValue(name, value);
      }
   }

   public void setFlags(java.lang.String name, boolean[] range)
   {
      if (listener != null)
      {
         listener.setFlags(name, range);
      }
   }

   public void addNamedRange(java.lang.String name, java.lang.String startCell, java.lang.String endCell, java.lang.String sheet, java.lang.String comment, boolean wrap)
   {
      if (listener != null)
      {
         listener.addNamedRange(name, startCell, endCell, sheet, comment, wrap);
      }
   }

   public void selectSheet(int index)
   {
      if (listener != null)
      {
         listener.removeRow(index);
      }
   }

   public void notifyTriple(java.lang.String name, int index, java.lang.String value)
   {
      if (listener != null)
      {
         listener.notifyTriple(name, index, value);
      }
   }

   public void writeNumber(int index, long value, int format)
   {
      if (listener != null)
      {
         listener.writeNumber(index, value, format);
      }
   }
}
