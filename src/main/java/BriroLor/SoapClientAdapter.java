/*
 * Exposes one SoapCall as a flat set of bean-style properties, indexed item lists and operations,
 * and relays ExcelCallback events to a listener. The constructor builds the client and fills in
 * defaults while its initializing flag is raised. After that, every getter, setter and operation
 * forwards to that single client, so several differently named method pairs read or write the same
 * client field. The list members index live client lists: cookies, namespaces, params, response
 * headers and child nodes. Proxy and firewall settings are whole objects that the add and append
 * methods replace, and the callback methods do nothing while no listener is set.
 */
package BriroLor;

import java.beans.Beans;

/**
 * Adapter over one SoapCall: it passes itself to the client as both constructor arguments and
 * forwards the client's callbacks to an optional ClientListener. Every setter and operation turns
 * the client's CryptoException into an AgentRuntimeException.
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
    * The one client behind every property; it is created in the constructor and no shown member
    * assigns it again.
    */
   private SoapCall client = null;
   /**
    * Receives the ExcelCallback events; it may be null, and while it is, events are dropped.
    */
   private ClientListener listener = null;

   public SoapClientAdapter()
   {
      // With no listener, callback events are ignored until setListener supplies one.
      this(null);
   }

   public SoapClientAdapter(ClientListener listener)
   {
      this.listener = listener;

      // Defaults are applied one by one. A CryptoException from any setter is swallowed here, so the
      // defaults after the failing one stay unapplied and the constructor still returns normally.
      try
      {
         client = new SoapCall(this, this);
         // The flag stays raised for the whole run of defaults and is lowered after the try, so it
         // drops even when a setter threw partway.
         client.initializing = true;
         // The client is told whether java.beans reports a GUI as available in this JVM.
         client.setGuiAvailable(Beans.isGuiAvailable());
         client.setMethodNamespace("");
         // The encoding namespace is set twice in this run; the later value, near the end of the
         // list, is the one left in place when no earlier setter threw.
         client.setEncodingNamespace("");
         client.setTimeout(0);
         client.setBufferSize(0);
         client.setUserAgent("");
         client.setPassword("");
         client.setRealm("");
         client.setHttpVersion("");
         client.setEncodingNamespace("http://schemas.xmlsoap.org/soap/encoding/");
         // The connect timeout starts at 60 and the maximum length at 65536, which is 64 times
         // 1024.
         client.setConnectTimeout(60);
         client.setMaxLength(65536L);
         client.setSoapAction("");
         client.setMethodName("");
         client.setPath("");
      }
      catch (CryptoException ex)
      {
      }

      client.initializing = false;
   }

   public void setListener(ClientListener listener)
   {
      // Replaces the listener outright; passing null turns relaying off for all later events.
      this.listener = listener;
   }

   public java.lang.String getNamespace()
   {
      // getNamespace and getTargetNamespace read the same client field, and their setters write
      // it, so a change through either pair shows in both.
      return client.getMethodNamespace();
   }

   /**
    * Same pattern as every setter here: the value goes straight to the client, and any rejection
    * surfaces as AgentRuntimeException.
    */
   public void setNamespace(java.lang.String value)
   {
      try
      {
         client.setMethodNamespace(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getEncodingStyle()
   {
      // Reads the same encoding namespace as getEncodingUri; setEncodingStyle and setEncodingUri
      // are interchangeable.
      return client.getEncodingNamespace();
   }

   public void setEncodingStyle(java.lang.String value)
   {
      try
      {
         client.setEncodingNamespace(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public int getTimeoutSeconds()
   {
      // The same timeout as getRequestTimeout, so both setter pairs overwrite each other.
      return client.getTimeout();
   }

   public void setTimeoutSeconds(int value)
   {
      try
      {
         client.setTimeout(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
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
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getEncoding()
   {
      // The codec's charset backs getEncoding, getCharset and getEncodingName alike, so setting it
      // through setEncoding or setCharset changes what all three return.
      return client.codec.getCharset();
   }

   public void setEncoding(java.lang.String value)
   {
      try
      {
         client.codec.setCharset(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   /**
    * The index goes straight to the list's removeElementAt. An out-of-range index raises the
    * list's own index exception, not AgentRuntimeException. Later items shift down by one.
    */
   public void removeItemAt(int index)
   {
      client.getCookies().removeElementAt(index);
   }

   public void clearItems()
   {
      // Empties the cookie list; any index a caller still holds no longer names an item.
      client.getCookies().clear();
   }

   public void addItem()
   {
      // A blank cookie goes to the end of the list, at index getItemCount() minus one, ready for
      // setItemType and setItemDescription.
      client.getCookies().add(new CookieValue());
   }

   public void addItem(java.lang.String name, java.lang.String value)
   {
      // The cookie built from the name and value is appended after any existing items.
      client.getCookies().add(new CookieValue(name, value));
   }

   public int getItemCount()
   {
      return client.getCookies().size();
   }

   /**
    * The items are the client's cookies. The cast assumes the list holds only CookieValue entries,
    * which the add methods here guarantee.
    */
   public java.lang.String getItemName(int index)
   {
      return ((CookieValue) client.getCookies().elementAt(index)).getName();
   }

   public java.lang.String getItemValue(int index)
   {
      return ((CookieValue) client.getCookies().elementAt(index)).getValue();
   }

   public java.lang.String getItemType(int index)
   {
      // An item's type is the cookie's expiry text; setItemType writes that same field.
      return ((CookieValue) client.getCookies().elementAt(index)).getExpires();
   }

   public void setItemType(int index, java.lang.String value)
   {
      try
      {
         ((CookieValue) client.getCookies().elementAt(index)).setExpires(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getItemLabel(int index)
   {
      // The label is the cookie's domain, which this adapter can only read.
      return ((CookieValue) client.getCookies().elementAt(index)).getDomain();
   }

   public boolean isItemRequired(int index)
   {
      // Required reads the cookie's secure flag; there is no setter for it here.
      return ((CookieValue) client.getCookies().elementAt(index)).isSecure();
   }

   public java.lang.String getItemDescription(int index)
   {
      // The description is the cookie's path, which setItemDescription writes.
      return ((CookieValue) client.getCookies().elementAt(index)).getPath();
   }

   public void setItemDescription(int index, java.lang.String value)
   {
      try
      {
         ((CookieValue) client.getCookies().elementAt(index)).setPath(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getHeaderName()
   {
      // The three header getters read the client's fault actor, code and string; none of them can
      // be set through this adapter.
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

   /**
    * The section is the client's SOCKS firewall settings: appending one starts them afresh.
    */
   public void appendSection()
   {
      try
      {
         client.setFirewall(new FirewallSettings());
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public int getRetryCount()
   {
      return client.getRetryCount();
   }

   public void setRetryCount(int value)
   {
      try
      {
         client.setRetryCount(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getBaseUrl()
   {
      // The base URL is the client's URL field.
      return client.getUrl();
   }

   public void setBaseUrl(java.lang.String value)
   {
      try
      {
         client.setUrl(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getProxyHost()
   {
      // Proxy host, port, user and auth type live in the current proxy settings object, so
      // anything set through these methods is lost when addBodyPart installs a new one.
      return client.getProxyConfig().getHost();
   }

   public void setProxyHost(java.lang.String value)
   {
      try
      {
         client.getProxyConfig().setHost(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public int getProxyPort()
   {
      return client.getProxyConfig().getPort();
   }

   public void setProxyPort(int value)
   {
      try
      {
         client.getProxyConfig().setPort(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getProxyUser()
   {
      // The proxy user belongs to the same replaceable settings object as host and port.
      return client.getProxyConfig().getUser();
   }

   public void setProxyUser(java.lang.String value)
   {
      try
      {
         client.getProxyConfig().setUser(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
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
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public boolean isKeepAlive()
   {
      // Keep-alive can only be read through this adapter.
      return client.isKeepAlive();
   }

   public java.lang.String getCharset()
   {
      // The same charset as getEncoding and getEncodingName.
      return client.codec.getCharset();
   }

   public void setCharset(java.lang.String value)
   {
      try
      {
         client.codec.setCharset(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getAgent()
   {
      return client.getUserAgent();
   }

   public void setAgent(java.lang.String value)
   {
      try
      {
         client.setUserAgent(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getUserName()
   {
      return client.getUsername();
   }

   public void setUserName(java.lang.String value)
   {
      try
      {
         client.setUsername(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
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
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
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
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   /**
    * The "header" methods work on the client's namespace list, which holds XmlNamespace entries:
    * the name is the prefix and the value the URI.
    */
   public void removeHeaderAt(int index)
   {
      client.getHeaders().removeElementAt(index);
   }

   public void clearHeaders()
   {
      // Clears the namespace list, which the param methods also index.
      client.getHeaders().clear();
   }

   public void addHeader()
   {
      // A blank namespace entry goes to the end, at index getHeaderCount() minus one.
      client.getHeaders().add(new XmlNamespace());
   }

   public void addHeader(java.lang.String name, java.lang.String value)
   {
      client.getHeaders().add(new XmlNamespace(value, name));
   }

   /**
    * Counts the namespace list, the same list the add and remove header methods change.
    */
   public int getHeaderCount()
   {
      return client.getHeaders().size();
   }

   public java.lang.String getParamName(int index)
   {
      // The param methods index the namespace list that addHeader fills, not the params list that
      // the attribute methods use.
      return ((XmlNamespace) client.getHeaders().elementAt(index)).getPrefix();
   }

   public void setParamName(int index, java.lang.String value)
   {
      try
      {
         ((XmlNamespace) client.getHeaders().elementAt(index)).setPrefix(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getParamValue(int index)
   {
      // A param value is the namespace URI of the entry at that index.
      return ((XmlNamespace) client.getHeaders().elementAt(index)).getNamespaceUri();
   }

   public void setParamValue(int index, java.lang.String value)
   {
      try
      {
         ((XmlNamespace) client.getHeaders().elementAt(index)).setNamespaceUri(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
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
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   /**
    * The "attribute" methods work on the client's params list, which holds HeaderEntry entries;
    * the type is the attribute text.
    */
   public void removeAttributeAt(int index)
   {
      client.getParams().removeElementAt(index);
   }

   public void clearAttributes()
   {
      // Clears the params list; any index into it held elsewhere becomes stale.
      client.getParams().clear();
   }

   public void addAttribute()
   {
      // A blank entry is appended, ready for setAttributeName and setAttributeValue at index
      // getAttributeCount() minus one.
      client.getParams().add(new HeaderEntry());
   }

   public void addAttribute(java.lang.String name, java.lang.String value)
   {
      client.getParams().add(new HeaderEntry(name, value));
   }

   public int getAttributeCount()
   {
      return client.getParams().size();
   }

   public java.lang.String getAttributeName(int index)
   {
      return ((HeaderEntry) client.getParams().elementAt(index)).getName();
   }

   public void setAttributeName(int index, java.lang.String value)
   {
      try
      {
         ((HeaderEntry) client.getParams().elementAt(index)).setName(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getAttributeValue(int index)
   {
      return ((HeaderEntry) client.getParams().elementAt(index)).getValue();
   }

   public void setAttributeValue(int index, java.lang.String value)
   {
      try
      {
         ((HeaderEntry) client.getParams().elementAt(index)).setValue(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getAttributeType(int index)
   {
      return ((HeaderEntry) client.getParams().elementAt(index)).getAttributes();
   }

   public void setAttributeType(int index, java.lang.String value)
   {
      try
      {
         ((HeaderEntry) client.getParams().elementAt(index)).setAttributes(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   /**
    * Mappings are the headers of the last response. They can only be read and edited here.
    */
   public int getMappingCount()
   {
      return client.responseHeaders.size();
   }

   public java.lang.String getMappingKey(int index)
   {
      // Each response header is cast to NamedValue2 before its name is read.
      return ((NamedValue2) client.responseHeaders.elementAt(index)).getName();
   }

   public void setMappingKey(int index, java.lang.String value)
   {
      // The response header is renamed in place in the client's list; no new entry is added.
      try
      {
         ((NamedValue2) client.responseHeaders.elementAt(index)).setName(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getMappingValue(int index)
   {
      return ((NamedValue2) client.responseHeaders.elementAt(index)).getValue();
   }

   public void setMappingValue(int index, java.lang.String value)
   {
      try
      {
         ((NamedValue2) client.responseHeaders.elementAt(index)).setValue(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getVersion()
   {
      return client.getHttpVersion();
   }

   public void setVersion(java.lang.String value)
   {
      try
      {
         client.setHttpVersion(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getTargetNamespace()
   {
      // Reads the method namespace, the same field getNamespace returns.
      return client.getMethodNamespace();
   }

   public void setTargetNamespace(java.lang.String value)
   {
      try
      {
         client.setMethodNamespace(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   /**
    * A body part is the client's proxy settings (host, port, user, password): adding one replaces
    * them.
    */
   public void addBodyPart()
   {
      try
      {
         // A fresh settings object drops every proxy value set before, including the auth type
         // that setRequestLimit writes.
         client.setProxyConfig(new ProxyConfig());
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public void addBodyPart(java.lang.String name, int value)
   {
      try
      {
         // Like the no-argument form, this replaces the whole proxy settings object and does not
         // merge with the old one.
         client.setProxyConfig(new ProxyConfig(name, value));
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public void addBodyPart(java.lang.String name, int value, java.lang.String type, java.lang.String kind)
   {
      try
      {
         // All four values go into the new settings object; earlier proxy values are discarded
         // either way.
         client.setProxyConfig(new ProxyConfig(name, value, type, kind));
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   /**
    * The auth type of the client's proxy settings.
    */
   public int getRequestLimit()
   {
      return client.getProxyConfig().getAuthType();
   }

   public void setRequestLimit(int value)
   {
      try
      {
         // The value is written into the current proxy settings, so it must be set after any
         // addBodyPart or it is discarded.
         client.getProxyConfig().setAuthType(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getRequestPath()
   {
      // The request path is the client's upload file.
      return client.getUploadFile();
   }

   public void setRequestPath(java.lang.String value)
   {
      try
      {
         client.setUploadFile(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public int getRequestTimeout()
   {
      // The same timeout field as getTimeoutSeconds.
      return client.getTimeout();
   }

   public void setRequestTimeout(int value)
   {
      try
      {
         client.setTimeout(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getRequestMethod()
   {
      return client.getMethod();
   }

   public void setRequestMethod(java.lang.String value)
   {
      try
      {
         // The request method is a client field of its own, separate from the SOAP method name
         // that setNodeName writes.
         client.setMethod(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getRequestContentType()
   {
      return client.getContentType();
   }

   public void setRequestContentType(java.lang.String value)
   {
      try
      {
         client.setContentType(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getResponseFormat()
   {
      // The response format is the client's accept type.
      return client.getAcceptType();
   }

   public void setResponseFormat(java.lang.String value)
   {
      try
      {
         client.setAcceptType(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getPrefix()
   {
      // The same namespace prefix that getCountry returns.
      return client.getNamespacePrefix();
   }

   public java.lang.String getEncodingUri()
   {
      // The same encoding namespace as getEncodingStyle.
      return client.getEncodingNamespace();
   }

   public void setEncodingUri(java.lang.String value)
   {
      try
      {
         client.setEncodingNamespace(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getSeparator()
   {
      // The separator is the client's header XML text.
      return client.getHeaderXml();
   }

   public void setSeparator(java.lang.String value)
   {
      try
      {
         client.setHeaderXml(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getTerminator()
   {
      // The terminator is the request body text the client holds.
      return client.getRequestBody();
   }

   public void setTerminator(java.lang.String value)
   {
      try
      {
         client.setRequestBody(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getSchemaLocation()
   {
      // Schema location reads the status line and has no setter.
      return client.getStatusLine();
   }

   public int getConnectTimeout()
   {
      return client.getConnectTimeout();
   }

   public void setConnectTimeout(int value)
   {
      try
      {
         client.setConnectTimeout(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public byte[] getPayload()
   {
      // Returns the response body array exactly as the client hands it back.
      return client.getResponseBody();
   }

   public long getMaxLength()
   {
      return client.getMaxLength();
   }

   public void setMaxLength(long value)
   {
      try
      {
         client.setMaxLength(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getSoapAction()
   {
      // getSoapAction and getMessageId read the same field; only setMessageId writes it here, and
      // the constructor sets it first.
      return client.getSoapAction();
   }

   public java.lang.String getMessageId()
   {
      return client.getSoapAction();
   }

   public void setMessageId(java.lang.String value)
   {
      try
      {
         client.setSoapAction(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getNodeName()
   {
      // The node name is the SOAP method name.
      return client.getMethodName();
   }

   public void setNodeName(java.lang.String value)
   {
      try
      {
         client.setMethodName(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public int getDepth()
   {
      // Depth is the client's binding style, kept as an int.
      return client.getBindingStyle();
   }

   public void setDepth(int value)
   {
      try
      {
         client.setBindingStyle(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public int getChildCount()
   {
      // The child nodes can only be read; each entry is cast to XmlNode.
      return client.getChildNodes().size();
   }

   public java.lang.String getChildName(int index)
   {
      return ((XmlNode) client.getChildNodes().elementAt(index)).getName();
   }

   public java.lang.String getChildType(int index)
   {
      // A child's type is its namespace URI, and its kind, below, is its prefix.
      return ((XmlNode) client.getChildNodes().elementAt(index)).getNamespaceUri();
   }

   public java.lang.String getChildValue(int index)
   {
      return ((XmlNode) client.getChildNodes().elementAt(index)).getValue();
   }

   public java.lang.String getChildKind(int index)
   {
      return ((XmlNode) client.getChildNodes().elementAt(index)).getPrefix();
   }

   public int getFlagCount()
   {
      // Asks the client for its own child count instead of taking the size of the child list.
      return client.getChildCount();
   }

   public java.lang.String getLocale()
   {
      // The locale, country and language getters read the element name, the namespace prefix and
      // the namespace URI.
      return client.getElementName();
   }

   public java.lang.String getCountry()
   {
      return client.getNamespacePrefix();
   }

   public java.lang.String getLanguage()
   {
      return client.getNamespaceUri();
   }

   public java.lang.String getZone()
   {
      // The zone is the client's path, which the constructor also sets.
      return client.getPath();
   }

   public void setZone(java.lang.String value)
   {
      try
      {
         client.setPath(value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String getEncodingName()
   {
      // The third reader of the codec charset.
      return client.codec.getCharset();
   }

   public java.lang.String getHost()
   {
      return client.getHost();
   }

   public void setCredentials(java.lang.String name, java.lang.String value)
   {
      try
      {
         // The name and value go to the client together in one call.
         client.setCredentials(name, value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public void putKeyValue(java.lang.String name, java.lang.String value)
   {
      try
      {
         // putKeyValue adds a namespace through the client's own method, not straight to the list.
         client.addNamespace(name, value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public void appendPair(java.lang.String name, java.lang.String value)
   {
      try
      {
         // appendPair adds a parameter through the client's own method.
         client.addParameter(name, value);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String lookupValue(java.lang.String name)
   {
      try
      {
         // Returns the client's attribute value for the given name.
         return client.getAttributeValue(name);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public void flush()
   {
      try
      {
         // flush runs the client's buildRequest.
         client.buildRequest();
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String resolveName(java.lang.String url)
   {
      try
      {
         // The URL goes to the client's config call, and its string result comes back unchanged.
         return client.config(url);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public void commit()
   {
      try
      {
         // commit runs the client's invoke without arguments.
         client.invokeNoArgs();
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public void reset()
   {
      try
      {
         client.reset();
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public void close()
   {
      try
      {
         // close and disconnect make the same client call.
         client.disconnect();
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public void open()
   {
      try
      {
         // open and connect make the same client call.
         client.connect();
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public void connect()
   {
      try
      {
         client.connect();
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public void disconnect()
   {
      try
      {
         client.disconnect();
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public java.lang.String parseValue(java.lang.String text)
   {
      try
      {
         // parseValue returns the client's parameter for the given text.
         return client.getParameter(text);
      }
      catch (CryptoException ex)
      {
         throw new AgentRuntimeException(ex);
      }
   }

   public void writeCell(int index, java.lang.String value)
   {
      // Events are relayed only while a listener is set; with none they are dropped, not queued,
      // so a listener set later sees only later events.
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
         listener.removeRow(index);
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
         // The flag array is handed on as the same object, so the listener sees the caller's array
         // and can change it.
         listener.setFlags(name, range);
      }
   }

   public void addNamedRange(java.lang.String name, java.lang.String startCell, java.lang.String endCell, java.lang.String sheet, java.lang.String comment, boolean wrap)
   {
      if (listener != null)
      {
         // All six arguments pass through unchanged.
         listener.addNamedRange(name, startCell, endCell, sheet, comment, wrap);
      }
   }

   public void selectSheet(int index)
   {
      if (listener != null)
      {
         listener.selectSheet(index);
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
         // The number keeps its long width, and the format code is passed on as given.
         listener.writeNumber(index, value, format);
      }
   }
}
