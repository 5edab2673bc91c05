package BriroLor;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses a WebDAV multistatus response and hands the properties it
 * finds to a WebDavResource.
 */
class DavMultiStatusParser extends XmlParser {

  /**
   * Receives the parsed properties.
   */
   private WebDavResource m_PropertyHandler = null;

  /*
   * Parser state: 0 outside, 1 in multistatus, 2 in response,
   * 3 in propstat, 4 in prop.
   */
  private int              m_State     = 0;

  /*
   * This section contains properties that specify the elements documented
   * in the WebDav specifications.
   */
  private StringBuffer m_HrefText            = new StringBuffer();
  private StringBuffer m_StatusText          = new StringBuffer();
  private StringBuffer m_ResponseDescription = new StringBuffer();

  private StringBuffer m_ResDisplayName     = new StringBuffer();
  private StringBuffer m_ResContentLanguage = new StringBuffer();
  private StringBuffer m_ResContentLength   = new StringBuffer();
  private StringBuffer m_ResContentType     = new StringBuffer();
  private StringBuffer m_ResLastModified    = new StringBuffer();

  /**
   * Element nesting counter. Outside state 4 it counts elements being skipped, and while it is
   * above zero start and end tags only change the count. In state 4 it counts nesting inside prop,
   * so a property's own tag raises it to 1.
   */
  private int          m_nElementDepth = 0;
  /**
   * Index of the first property added by the current propstat. -1 means no propstat is open, so no
   * status is applied.
   */
  private int          m_lastPropIndex = -1;
  private StringBuffer m_ElementText;
  private StringBuffer m_PropXML;
  private StringBuffer m_ResponseXML;
  /*
   * The namespace prefixes and URIs declared so far.  They are repeated
   * on the start tags of the collected XML fragments.
   */
  private Vector m_NS        = new Vector();
  /**
   * Parallel to m_NS: element i is the URI for prefix i. Both vectors must always be changed
   * together.
   */
  private Vector m_NSStrings = new Vector();
  /**
   * Attributes of the last tag passed through buildAttributes. They are read and cleared when a
   * property ends.
   */
  private Vector m_TagAttr   = new Vector();

  /**
   * Sole Constructor.
   */
  DavMultiStatusParser(WebDavResource propHandler, Object lock)
  {
    super(null, lock);
    m_PropertyHandler = propHandler;
    setNamespaceAware(true);
    config("PreserveWhitespace=true");
  }

  /**
   * Appends a character to the collected XML and passes it on.
   * @param  ch        the character to be appended.
   */
  protected void processChar(char ch)
    throws MessageException
  {
    // Each character read also goes into whichever raw fragments are open, so the property XML and
    // the response XML are kept verbatim.
    if (m_PropXML != null)
      m_PropXML.append(ch);

    if (m_ResponseXML != null)
      m_ResponseXML.append(ch);

    super.processChar(ch);
  }

  /**
   * Builds start tag attribute text: every namespace declaration in scope, then the tag's own
   * attributes. Redeclaring the namespaces lets the fragment be parsed on its own.
   */
  private String buildAttributes()
  {
    StringBuffer buffer = new StringBuffer();
    for (int i=0; i < m_NS.size() ; i++)
    try
    {
      buffer .append(" xmlns:")
        .append( (String) m_NS.elementAt(i) )
        .append("=\"")
        .append( (String) m_NSStrings.elementAt(i) )
        .append("\"");
    }
    catch (Exception e) {} // should not happen

    for (int i=0; i < attributes.size() ; i++)
    try
    {
      XmlAttribute attr = (XmlAttribute) attributes.elementAt(i);
      buffer .append(attr .getName())
          .append("=\"")
          .append(attr .getValue())
          .append("\"");
    }
    catch (MessageException e) { emitError(e.getCode(), e.getMessage()); }

    // Snapshot kept because attributes belongs to the current tag, while emitEndElement needs it when
    // the property closes.
    m_TagAttr = (Vector) attributes.clone();
    return buffer .toString();
  }

  public void emitStartElement(String uri, String localName,
          String qName, boolean isEmpty)
  {
    // Text collection stops at every start tag and only the cases below reopen it. This keeps text
    // of unrelated children out of href or status.
    m_ElementText = null;

    // State 4 is excluded because there the depth tracks nesting within a property, not skipped
    // elements.
    if (m_nElementDepth > 0 && m_State != 4)
    {
      m_nElementDepth++;
      return;
    }

    // Names compare as namespace URI plus local name, so uri "DAV:" with local name "href" gives
    // "DAV:href" whatever prefix was used.
    String name = String.valueOf(uri).concat(String.valueOf(localName));
    switch (m_State)
    {
    case 0:
      if (name.equals("DAV:multistatus"))
      {
        // start of a multi-status response
        m_State = 1;
      }
      else
        m_nElementDepth++;

      break;

    case 1:
      if (name.equals("DAV:response"))
      {
        m_State = 2;
        m_PropertyHandler.clearProperties();

        // The raw response XML starts with its own start tag; processChar adds the rest.
        m_ResponseXML = new StringBuffer();
        m_HrefText = new StringBuffer();
        m_ResponseXML.append("<")
               .append(qName)
               .append(buildAttributes())
               .append(">");
      }
      else
        m_nElementDepth++;

      break;

    case 2:
      if (name.equals("DAV:href"))
        m_ElementText = m_HrefText;
      else if (name.equals("DAV:propstat"))
      {
        m_State = 3;
        // Properties added from here on belong to this propstat and receive its status when it
        // closes.
        m_lastPropIndex = m_PropertyHandler.getPropertyCount();
        m_StatusText = new StringBuffer();
        break;
      }

      // href and unknown elements are counted here, so their end tags are absorbed by the skip
      // branch in emitEndElement and the state is kept.
      m_nElementDepth++;
      break;

    case 3:
      if (name.equals("DAV:status"))
        m_ElementText = m_StatusText;
      else if (name.equals("DAV:prop"))
      {
        m_State = 4;
        break;
      }
      else if (name.equals("DAV:responsedescription"))
        m_ElementText = m_ResponseDescription;

      m_nElementDepth++;
      break;

    case 4:
      // Depth 0 means a property element directly under prop; deeper elements are part of its
      // value.
      if (m_nElementDepth == 0)
      {
        //we're in the content of a property. Are we collecting our own?
        if (m_PropertyHandler.collectingResults)
        {
          // only collect the property if it is one of
          // the predefined properties.
          if (name.equals("DAV:displayname"))
            m_ElementText = new StringBuffer();
          else
          if (name.equals("DAV:getcontentlanguage"))
            m_ElementText = new StringBuffer();
          else
          if (name.equals("DAV:getcontentlength"))
            m_ElementText = new StringBuffer();
          else
          if (name.equals("DAV:getcontenttype"))
            m_ElementText = new StringBuffer();
          else
          if (name.equals("DAV:getlastmodified"))
            m_ElementText = new StringBuffer();

        }
        else
        {
          // Captures the property's start tag; processChar adds its content and end tag.
          m_PropXML = new StringBuffer();
          m_PropXML.append("<").append(qName)
                 .append(buildAttributes())
                 .append(isEmpty ? "/>" : ">");
        }
      }

      // Raised for properties too, so a property's end tag returns the depth to 0.
      m_nElementDepth++;
      break;
    }
  }

  public void emitEndElement(String uri, String localName, String qName, boolean isEmpty)
  {
    if (m_nElementDepth > 0 && m_State != 4)
    {
      m_nElementDepth--;
      m_ElementText = null;
      return;
    }

    switch (m_State)
    {
    case 1:
      // End tags in state 0 at depth 0 are ignored.
      m_State = 0;
      break;

    case 2:
      m_State = 1;

      if (!m_PropertyHandler.collectingResults)
      {
        // we're offering our own. Callback...
        m_PropertyHandler.onPair(m_HrefText.toString(), m_ResponseXML.toString());
      }
      else
      {
        // we're offering our own. Callback...
        m_PropertyHandler.onEntry(m_HrefText.toString(),
                     m_ResDisplayName.toString(),
                     m_ResContentLanguage.toString(),
                     m_ResContentLength.toString(),
                     m_ResContentType.toString(),
                     m_ResLastModified.toString());
      }

      // Reset so the next response does not inherit these values.
      m_ResDisplayName     = new StringBuffer();
      m_ResContentLanguage = new StringBuffer();
      m_ResContentLength   = new StringBuffer();
      m_ResContentType     = new StringBuffer();
      m_ResLastModified    = new StringBuffer();

      // Nulling these stops processChar collecting between responses.
      m_HrefText = null;
      m_ResponseXML = null;

      break;

    case 3:
      m_State = 2;

      if (!m_PropertyHandler.collectingResults)
      {
        try
        {
          String statusCode = parseStatusCode(m_StatusText.toString());
          String statusMessage = parseStatusMessage(m_StatusText.toString());
          // Non-200 statuses get the description appended, e.g. "HTTP/1.1 404 Not Found" with
          // "gone" gives "Not Found: gone".
          if (!statusCode.equals("200") && m_ResponseDescription.length() > 0)
            statusMessage = String.valueOf(statusMessage).concat(String.valueOf(": ".concat(String.valueOf(m_ResponseDescription.toString()))));

          // Status is applied only when the propstat had status text.
          if (m_lastPropIndex > -1 && m_StatusText.length() > 0)
          {
            for (int i = m_lastPropIndex; i < m_PropertyHandler.getPropertyCount(); i++)
              m_PropertyHandler.getProperty(i).setStatus(statusMessage);
          }
        }
        catch (MessageException e) {}
      }

      m_lastPropIndex = -1;
      m_StatusText = new StringBuffer();

      break;

    case 4:
      // Depth 0 here means the end of prop itself.
      if (m_nElementDepth == 0)
      {
        m_State = 3;
        break;
      }

      //we're in the content of a property. Are we ending?
      --m_nElementDepth;
      if (m_nElementDepth == 0)
      {
        //We're now back in the property content area, we must be
        //in the end of the property content.
        DavProperty property;

        try
        {

          // add the property text...
          String  name = String.valueOf(uri).concat(String.valueOf(localName));

          // Only the five known properties are kept; the break leaves the switch without creating
          // a property.
          if (m_PropertyHandler.collectingResults)
          {
            if (name.equals("DAV:displayname"))
              m_ResDisplayName = m_ElementText;
            else
            if (name.equals("DAV:getcontentlanguage"))
              m_ResContentLanguage = m_ElementText;
            else
            if (name.equals("DAV:getcontentlength"))
              m_ResContentLength = m_ElementText;
            else
            if (name.equals("DAV:getcontenttype"))
              m_ResContentType = m_ElementText;
            else
            if (name.equals("DAV:getlastmodified"))
              m_ResLastModified = m_ElementText;

            m_ElementText = null;
            break;
          }

          int count = m_PropertyHandler.getPropertyCount();
          // Grows the handler's list by one and fills the new last entry.
          m_PropertyHandler.setPropertyCount(count + 1);
          property = m_PropertyHandler.getProperty(count);

          // add the attributes...
          String  text = "";
          for (int i=0; i < m_TagAttr.size() ; i++)
          {
            if (i > 0)
              text = String.valueOf(text).concat(" ");// space

            XmlAttribute attr = (XmlAttribute) m_TagAttr.get(i);
            // Attributes are joined with spaces as prefix:name="value".
            text = String.valueOf(text).concat(String.valueOf(new StringBuffer(String.valueOf(attr .getPrefix()))
                           .append(":")
                           .append(attr .getName())
                           .append("=\"")
                           .append(attr .getValue())
                           .append("\"")));
          }
          m_TagAttr.clear();

          // set the property...
          String prefix = qName.indexOf(":") >= 0
                 ? qName.substring(0, qName.indexOf(":"))
                 : "";

          property.setAttributes(text);
          property.setName(localName);
          // The namespace is the URI the parser resolved for the element; none gives "".
          property.setNamespace(uri != null ? uri : "");

          // add all the custom text...
          text = m_PropXML.toString();
          // The value is the text between the first ">" and the last "<". "<d:x a=\"1\">abc</d:x>"
          // gives "abc". A self-closing "<d:x/>" gives start 6 and end 0, so no value is set.
          int     start = text.indexOf(">") + 1;
          int     end = text.lastIndexOf("<");
          if (start > 0 && end > start)
            property.setValue(text.substring(start, end));

          m_PropXML = null;
        }
        catch (MessageException e) {}
      }

      break;
    }
  }

  /**
   * Resolves an entity reference.
   * @param  entity		 - the entity
   * @param  buffer              - receives the entity text
   */
  public void emitEntityValue(String entity, StringBuffer buffer)
  {
    // Cleared first. If nothing resolves, the reference is kept literally as "&name;".
    buffer.setLength(0);

    if (entity.equals("lt"))
      buffer.append("<");
    else
    if (entity.equals("gt"))
      buffer.append(">");
    else
    if (entity.equals("amp"))
      buffer.append("&");
    else
    if (entity.equals("apos"))
      buffer.append("'");
    else
    if (entity.equals("quot"))
      buffer.append("\"");
    else
    if (entity.startsWith("#"))
    try
    {
      // Decimal references only; "#x41" fails to parse and stays literal.
      int  code = Integer.parseInt(entity.substring(1));
      buffer.append((char)code);
    }
    catch (Exception e) {}

    if (!(buffer.length()>0))
      buffer.append(String.valueOf(new StringBuffer("&").append(entity).append(";")));
  }

  private String lookupNamespace(String scope)
  {
    // Returns the URI of the first namespace whose prefix matches, or "" if none does.
    for (int i = 0; i < m_PropertyHandler.getNamespaces().size(); i++)
    {
      XmlNamespace ns = (XmlNamespace) m_PropertyHandler.getNamespaces().get(i);
      if (ns.getPrefix().equals(scope))
        return ns.getNamespaceUri();
    }

    return "";
  }

  /**
   * For a line like "HTTP/1.1 404 Not Found" the second token is the code. Fewer than two tokens
   * counts as "200".
   */
  protected String parseStatusCode(String call)
  {
    StringTokenizer m_Tokenizer = new StringTokenizer(call);
    try
    {
      m_Tokenizer.nextToken(); // ignore

      // get the status code
      return m_Tokenizer.nextToken();
    }
    catch (NoSuchElementException e)
    {
      return "200";
    }
  }

  protected String parseStatusMessage(String call)
  {
    StringTokenizer m_Tokenizer = new StringTokenizer(call);
    try
    {
      m_Tokenizer.nextToken(); // ignore
      // The message is everything after the code and one separator character, e.g. "Not Found".
      String  code = m_Tokenizer.nextToken();

      /*
      * Search the call parameter for the status code token
      * and return everything that occurs after that token.
      */
      return call.substring(Math.min(call.indexOf(code) + code.length() + 1, call.length()));
    }
    catch (NoSuchElementException e)
    {
      // Fewer than two tokens counts as "OK".
      return "OK";
    }
  }

  /**
   * Start of a namespace mapping.
   * @param  prefix              the prefix
   * @param  uri                 the namespace URI
   */
  public void emitAttribute(String prefix, String uri)
  {
    Vector ns = m_PropertyHandler.getNamespaces();

    // make sure the namespace exists...
    boolean  found = false;
    // The handler keeps one entry per URI, so the first prefix seen for a URI is the one stored.
    for (int i = 0; i < ns.size() ; i++)
    if (((XmlNamespace)ns.get(i)).getNamespaceUri().equals(uri))
      found = true;

    if (!found)
      m_PropertyHandler.getNamespaces()
                 .add(new XmlNamespace(uri, prefix));

    // One entry per prefix; redeclaring a prefix replaces its URI.
    int     index = m_NS.indexOf(prefix);
    if (index < 0)
    {
      m_NS.addElement(prefix);
      m_NSStrings.addElement(uri);
    }
    else
      m_NSStrings.setElementAt(uri, index);
  }

  /**
   * End of a namespace mapping.
   * @param prefix                 - the prefix
   */
  public void emitDeclarationText(String prefix)
  {
    int index = m_NS.indexOf(prefix);
    if (index > -1)
    {
      m_NS.removeElementAt(index);
      m_NSStrings.removeElementAt(index);
    }
  }

  /**
   * Character data of the current element.
   */
  public void emitText(String content)
  {
    if (m_ElementText != null)
      m_ElementText.append(content);
  }

  /**
   * Text of a typed section; only CDATA is collected.
   */
  public void emitPair(String type, String content)
  {
    // Other section types are dropped.
    if (m_ElementText != null && type.equals("CDATA"))
      m_ElementText.append(content);
  }

}
