/*
 * Parses XML or loose HTML one character at a time: input, feed, parseStream and parseFile push
 * each character through processChar, which copies it into an optional cache, counts it and runs
 * the processState state machine. Finished pieces (text, tags, attributes, entities, comments,
 * processing instructions, declarations, marked sections) go to the emit methods, which forward
 * them to a MailMessageApi handler when one was given. A stack of per-element namespace scopes and
 * a name cache resolve prefixes. With buildDom, XmlNode objects that record their cache offsets
 * form a tree, which findNode and selectXPath query. reset clears all per-document state between
 * documents.
 */
package BriroLor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parsing state lives in instance fields, so one instance parses one document at a time, and that
 * document may arrive in any number of pieces.
 */
public class XmlParser extends XmlReaderBase {
   /**
    * Group 1 is taken as the name and group 3 as the value. Group 2 is the optional opening quote,
    * and the trailing \2? closes with the same quote, so version="1.0" gives version and 1.0, and
    * standalone=yes gives standalone and yes. Only processing instructions are scanned with it.
    */
   private static RegexWrapper attributePattern = new RegexWrapper("(\\w*)=(\"|')?((?:(?<=')[^']*)|(?:(?<=\")[^\"]*)|[\\w]*)\\2?");
   /**
    * Binding with an empty URI and an empty prefix; reset restores currentNamespace to it.
    */
   private XmlNamespace emptyNamespace;
   /**
    * Number of the processState context that the next character belongs to; 0 is plain text
    * content.
    */
   private int state;
   /**
    * The two characters processed before the current one. They detect "/>", "?>", "]]>" and "</"
    * without look-ahead. reset sets both to a space so a new document never sees the old one's
    * markup.
    */
   private char previousChar;
   private char charBeforePrevious;
   /**
    * Character data waiting to be emitted; inside a marked section it holds the section content
    * instead.
    */
   private StringBuffer textBuffer;
   /**
    * Name read after '&' until the entity ends.
    */
   private StringBuffer entityNameBuffer;
   /**
    * Scratch buffer for whatever markup token the current state reads: tag name, attribute name or
    * value, comment, processing instruction or declaration text.
    */
   private StringBuffer tagBuffer;
   /**
    * Replacement text produced by resolveEntity for the last entity.
    */
   private StringBuffer entityValueBuffer;
   /**
    * Copy of every character fed since the cache was last cleared, while caching is on; XmlNode
    * positions and getCachedText index into it.
    */
   protected StringBuffer cache;
   /**
    * Raw name of the start tag being read, kept until openElement has reported it.
    */
   private String elementName;
   /**
    * Name of the attribute whose value is being read; "" when none is pending.
    */
   private String attributeName;
   /**
    * When set, element prefixes are resolved and each end tag must match the innermost open start
    * tag.
    */
   private boolean namespaceAware;
   private boolean buildDom;
   private boolean htmlComments;
   /**
    * Raw names of open elements, kept only in namespace-aware mode, for the end-tag balance check.
    */
   protected Vector openElements;
   /**
    * One entry per open element, pushed at each start tag and popped at each end tag. An entry
    * stays null until an xmlns attribute or a custom namespace adds a binding to it.
    */
   protected Vector namespaceStack;
   /**
    * Bindings declared so far; selectXPath swaps in the selected node's list.
    */
   protected Vector namespaces;
   /**
    * Maps a qualified name, and also "qname:uri", to its resolved NamespacedPath; reset does not
    * clear it.
    */
   protected Hashtable nameCache;
   private boolean recordNamespaces;
   private String xPath;
   /**
    * When set, selectXPath stores the found node's own XPath instead of the string it was given.
    */
   private boolean resolveXPathOnSet;
   /**
    * Attributes gathered for the start tag being read; openElement hands the list to the new node
    * and starts a fresh one.
    */
   protected Vector attributes;
   /**
    * Innermost open DOM node while parsing. Closing a node that has no parent leaves it here, so
    * after a complete document this is the root.
    */
   protected XmlNode currentNode;
   /**
    * Node chosen by selectXPath; the attribute, child and value getters read from it when it is
    * set.
    */
   protected XmlNode selectedNode;
   private XmlNamespace currentNamespace;
   private String extraNameChars;
   private String extraWhitespaceChars;
   /**
    * Bit 1 ignores unknown attribute prefixes and bit 2 unknown element prefixes. The default 3
    * sets both, so such prefixes go to reportError and resolve to "" instead of throwing.
    */
   private int ignoreFlags;
   /**
    * When set, text is emitted at each newline rather than only at the next markup.
    */
   private boolean flushOnNewline;
   /**
    * Set by a SCRIPT start tag in any letter case and cleared by its end tag; while it is set, an
    * ordinary start tag is given back as text.
    */
   private boolean inScript;
   private boolean preserveWhitespace;
   private boolean errorOnEmptyAttr;
   /**
    * Characters processed since the last reset; nodes record it as their end offset.
    */
   private int charCount;
   /**
    * Cache offset of the '<' that opened the current tag.
    */
   private int tagStartPosition;
   /**
    * Receives every event; stays null when the constructor's handler is not a MailMessageApi, and
    * the emit methods then do nothing.
    */
   private MailMessageApi contentHandler;

   public XmlParser(Object handler, Object dataSource) {
      super(dataSource);
      this.emptyNamespace = new XmlNamespace("", "");
      this.state = 0;
      this.previousChar = 0;
      this.charBeforePrevious = 0;
      this.textBuffer = null;
      this.entityNameBuffer = null;
      this.tagBuffer = null;
      this.entityValueBuffer = null;
      this.cache = null;
      this.elementName = null;
      this.attributeName = null;
      this.namespaceAware = false;
      this.buildDom = false;
      this.htmlComments = false;
      this.openElements = null;
      this.namespaceStack = null;
      this.namespaces = null;
      this.nameCache = new Hashtable();
      this.recordNamespaces = true;
      this.xPath = "";
      this.resolveXPathOnSet = true;
      this.attributes = null;
      this.currentNode = null;
      this.selectedNode = null;
      this.currentNamespace = null;
      this.extraNameChars = "";
      this.extraWhitespaceChars = "";
      this.ignoreFlags = 3;
      this.flushOnNewline = true;
      this.inScript = false;
      this.preserveWhitespace = false;
      this.errorOnEmptyAttr = false;
      this.charCount = 0;
      this.tagStartPosition = 0;
      this.contentHandler = null;

      // Any other kind of handler is dropped, so parsing then only updates state and, with
      // buildDom, the tree.
      if (handler instanceof MailMessageApi) {
         this.contentHandler = (MailMessageApi)handler;
      }

      // Caching is on by default; setCacheContent(false) turns it off.
      this.cache = new StringBuffer();
      // The buffers must exist before reset runs, because reset empties them.
      this.initBuffers();
   }

   /**
    * A query returns the current value as a string. A set returns "". HasXPath only answers; the
    * path to test is its argument, "HasXPath(path)", or its value, "HasXPath=path". Unknown names
    * go to the base class.
    */
   protected String handleProperty(ArchiveOption opt) throws DecodeException {
      if (opt.isNamed("IgnoreBadAttributePrefixes")) {
         if (opt.isQuery()) {
            return "" + String.valueOf(this.isIgnoreBadAttributePrefixes());
         }

         this.setIgnoreBadAttributePrefixes(opt.getBoolValue());
      }     else if (opt.isNamed("IgnoreBadElementPrefixes")) {
         if (opt.isQuery()) {
            return "" + String.valueOf(this.isIgnoreBadElementPrefixes());
         }

         this.setIgnoreBadElementPrefixes(opt.getBoolValue());
      }     else if (opt.isNamed("CacheContent")) {
         if (opt.isQuery()) {
            return "" + String.valueOf(this.isCacheContent());
         }

         this.setCacheContent(opt.getBoolValue());
      }     else if (opt.isNamed("HTMLComments")) {
         if (opt.isQuery()) {
            return "" + String.valueOf(this.htmlComments);
         }

         this.htmlComments = opt.getBoolValue();
      }     else if (opt.isNamed("ResolveXPathOnSet")) {
         if (opt.isQuery()) {
            return "" + String.valueOf(this.resolveXPathOnSet);
         }

         this.resolveXPathOnSet = opt.getBoolValue();
      }     else if (opt.isNamed("CustomNamespace")) {
         if (opt.isQuery()) {
            // CustomNamespace has no value to read back; a set adds the binding through
            // addCustomNamespace.
            return "";
         }

         this.addCustomNamespace(opt.getStringValue());
      }     else if (opt.isNamed("PreserveWhitespace")) {
         if (opt.isQuery()) {
            return "" + String.valueOf(this.preserveWhitespace);
         }

         this.preserveWhitespace = opt.getBoolValue();
      }     else {
         // ErrorOnEmptyAttr is only stored here and read back by a query.
         if (!opt.isNamed("ErrorOnEmptyAttr")) {
            if (opt.isNamed("HasXPath")) {
               return "" + String.valueOf(this.hasXPath(opt.getArgument()));
            }

            return super.handleProperty(opt);
         }

         if (opt.isQuery()) {
            return "" + String.valueOf(this.errorOnEmptyAttr);
         }

         this.errorOnEmptyAttr = opt.getBoolValue();
      }

      return "";
   }

   public void addCustomNamespace(String nsPrefix) {
      // The text is split at the first colon, so "p:urn:x" binds prefix "p" to "urn:x". Text
      // without a colon is ignored.
      int pos = nsPrefix.indexOf(":");
      if (pos > -1) {
         String prefix = nsPrefix.substring(0, pos);
         String name = nsPrefix.substring(pos + 1);
         XmlNamespace custBinding = new XmlNamespace(name, prefix);
         if (this.recordNamespaces) {
            this.namespaces.add(custBinding);
         }

         // Once names have been cached, cached entries with this prefix and no namespace take the
         // URI directly, instead of the binding being added to a scope.
         if (LegacyUtils.mapSize(this.nameCache) > 0) {
            KeyEnumerator keys = LegacyUtils.keysOf(this.nameCache);

            while(keys.hasMore()) {
               String key = (String)keys.next();
               NamespacedPath val = (NamespacedPath)LegacyUtils.mapGet(this.nameCache, key);
               if (val.prefix.equals(prefix) && val.path.equals("")) {
                  val.path = name;
               }
            }
         } else {
            // reset empties both the namespaces list and the scope stack, so a binding added
            // before parse(String), which resets, is lost, while input and feed keep it. Before
            // any element is open, a bottom scope entry is created; it counts in getDepth and
            // outlives the entries pushed above it.
            if (this.namespaceStack.size() == 0) {
               this.namespaceStack.add((Object)null);
            }

            int top = this.namespaceStack.size() - 1;
            Vector nsList = (Vector)this.namespaceStack.get(top);
            if (nsList == null) {
               nsList = new Vector();
               this.namespaceStack.setElementAt(nsList, top);
            }

            nsList.add(custBinding);
         }
      }
   }

   public void setIgnoreBadAttributePrefixes(boolean value) {
      // -2 has every bit set except bit 1, so false clears only that bit: 3 becomes 2.
      this.ignoreFlags = value ? this.ignoreFlags | 1 : this.ignoreFlags & -2;
   }

   public boolean isIgnoreBadAttributePrefixes() {
      return (this.ignoreFlags & 1) != 0;
   }

   public void setIgnoreBadElementPrefixes(boolean value) {
      // -3 clears only bit 2: 3 becomes 1.
      this.ignoreFlags = value ? this.ignoreFlags | 2 : this.ignoreFlags & -3;
   }

   public boolean isIgnoreBadElementPrefixes() {
      return (this.ignoreFlags & 2) != 0;
   }

   /**
    * Creates the buffers and vectors once; reset later only empties them.
    */
   private void initBuffers() {
      this.textBuffer = new StringBuffer();
      this.entityNameBuffer = new StringBuffer(16);
      this.tagBuffer = new StringBuffer(16);
      this.entityValueBuffer = new StringBuffer(16);
      this.openElements = new Vector();
      this.namespaceStack = new Vector();
      this.attributes = new Vector();
      this.namespaces = new Vector();
      this.reset();
   }

   /**
    * Clears the per-document state, the DOM references and the cache. Options, the name cache and
    * the handler stay.
    */
   public void reset() {
      this.state = 0;
      this.previousChar = 32;
      this.charBeforePrevious = 32;
      this.inScript = false;
      this.textBuffer.setLength(0);
      this.entityNameBuffer.setLength(0);
      this.tagBuffer.setLength(0);
      this.entityValueBuffer.setLength(0);
      this.elementName = "";
      this.attributeName = "";
      this.charCount = 0;
      this.tagStartPosition = 0;
      this.openElements.clear();
      this.namespaceStack.clear();
      this.currentNode = null;
      this.selectedNode = null;
      this.attributes.clear();
      this.namespaces.clear();
      this.currentNamespace = this.emptyNamespace;
      if (this.cache != null) {
         this.cache.setLength(0);
      }

      // Each document starts as UTF-8; an encoding pseudo-attribute in a processing instruction
      // changes it again.
      this.setEncoding("utf-8");
   }

   public void parseStream(InputStream strm) {
      try {
         // The reader's charset is fixed here from getEncoding, so an encoding named later in the
         // document does not change how this stream is decoded.
         InputStreamReader isr = new InputStreamReader(strm, this.getEncoding());
         char[] charBuf = new char[4096];

         int numRead;
         // read returns -1 at end of stream, which stops the loop. Nothing is reset before or
         // ended after, so state and the DOM remain for queries.
         while((numRead = isr.read(charBuf, 0, charBuf.length)) > 0) {
            this.feed(charBuf, 0, numRead);
         }

      } catch (IOException e){
         // IO failures are wrapped with code 305 and the description from
         // DecodeException.describe.
         throw new DecodeException(e, 305, DecodeException.describe(e));
      }
   }

   public void finish() throws DecodeException {
      // endParse resets, which drops the DOM and the selection, so query them before finishing.
      this.endParse();
   }

   public void setCacheContent(boolean value) {
      // Turning caching on starts an empty buffer with 64K capacity and discards earlier cached
      // text; turning it off makes getSelectedValue return "".
      this.cache = value ? new StringBuffer(65536) : null;
   }

   public boolean isCacheContent() {
      return this.cache != null;
   }

   public Vector getAttributes() {
      return this.selectedNode != null ? this.selectedNode.attributes : this.attributes;
   }

   void addAttribute(String attribName, String namespaceUri, String nsPrefix, String attribValue) {
      this.attributes.add(new XmlAttribute(attribName, namespaceUri, nsPrefix, attribValue));
   }

   public Vector getChildren() {
      // A new empty Vector when nothing is selected, so callers need no null check.
      return this.selectedNode == null ? new Vector() : this.selectedNode.getChildren();
   }

   public Vector getNamespaces() {
      // After selectXPath this is the selected node's list, not the parser's own.
      return this.namespaces;
   }

   public int getNamespaceCount() {
      return this.namespaces.size();
   }

   public void setBuildDom(boolean enabled) {
      // Building a DOM forces namespace-aware mode, which also turns on end-tag checking; turning
      // it off leaves namespaceAware as it is.
      this.buildDom = enabled;
      if (enabled) {
         this.namespaceAware = true;
      }

   }

   public boolean isBuildDom() {
      return this.buildDom;
   }

   public String getExtraNameChars() {
      return this.extraNameChars;
   }

   public void setExtraNameChars(String chars) {
      // null is stored as "", so the indexOf checks in isNameChar never see null.
      this.extraNameChars = chars == null ? "" : chars;
   }

   public String getExtraWhitespaceChars() {
      return this.extraWhitespaceChars;
   }

   public void setExtraWhitespaceChars(String chars) {
      // null is stored as "" for the same reason, for isWhitespace.
      this.extraWhitespaceChars = chars == null ? "" : chars;
   }

   public void setFlushOnNewline(boolean flush) {
      this.flushOnNewline = flush;
   }

   /**
    * How many elements are open at this point of the document.
    */
   public int getDepth() {
      return this.namespaceStack.size();
   }

   /**
    * The value of the named attribute of the element being reported, or of the selected node, or
    * "" when it has none. The name may carry its prefix, as in "r:id".
    */
   public String getAttribute(String name) {
      // The local name is compared first, so "id" also finds "r:id"; the first matching attribute
      // in list order wins.
      Vector attribs = this.getAttributes();
      for (int i = 0; i < attribs.size(); i++) {
         XmlAttribute attr = (XmlAttribute)attribs.get(i);
         if (attr.name.equals(name) || (attr.prefix.length() > 0 && name.equals(attr.prefix + ":" + attr.name))) {
            return attr.value;
         }
      }
      return "";
   }

   /**
    * Parses the next piece of a document; the pieces may split it anywhere.
    */
   public void input(String text) throws DecodeException {
      // Parser state carries over between calls, so "<a" followed by "b>" still reads one tag
      // named ab.
      char[] chars = text.toCharArray();
      this.feed(chars, 0, chars.length);
   }

   /**
    * Parses a whole document after clearing the previous one, keeping its DOM; with selectRoot the
    * root element is selected afterwards.
    */
   public void parse(String text, boolean selectRoot) throws DecodeException {
      this.reset();
      this.input(text);
      // The root is selected only when a DOM was built, because selectXPath throws 210 without
      // one; "/" resolves to currentNode, which is the root once the document is complete.
      if (selectRoot && this.currentNode != null) {
         this.selectXPath("/");
      }
   }

   public void parse(String text) throws DecodeException {
      this.parse(text, false);
   }

   public void clearCache() {
      if (this.cache != null) {
         // Node positions recorded earlier still point at offsets in the discarded content.
         this.cache.setLength(0);
      }
   }

   /**
    * Reads a whole document from a file, which keeps the DOM built from it.
    */
   public void parseFile(String fileName) throws DecodeException {
      try {
         // The file's bytes are decoded by parseStream with the encoding in effect at this point.
         InputStream in = new FileInputStream(fileName);
         try {
            this.parseStream(in);
         } finally {
            // The stream is closed even when parsing throws; an IOException from opening, reading
            // or closing becomes DecodeException 305.
            in.close();
         }
      } catch (IOException e) {
         throw new DecodeException(e, 305, DecodeException.describe(e));
      }
   }

   public boolean isNamespaceAware() {
      return this.namespaceAware;
   }

   public void setNamespaceAware(boolean nsaware) {
      this.namespaceAware = nsaware;
   }

   public void feed(char[] charBuf, int startPos, int charCount) throws DecodeException {
      // A null array or a negative start does nothing. A count past the end is cut to fit, so
      // length 10, start 8, count 5 reads 2 characters, and a count of zero or less reads none.
      if (charBuf != null && startPos >= 0) {
         if (startPos + charCount > charBuf.length) {
            charCount = charBuf.length - startPos;
         }

         for(int i = 0; i < charCount; ++i) {
            this.processChar(charBuf[startPos + i]);
         }

      }
   }

   public void endParse() {
      // Text still pending, such as text after the last tag, is emitted untrimmed before reset
      // discards the state.
      this.flushText(0);
      // reset drops currentNode and selectedNode, so the tree is gone after this.
      this.reset();
      this.xPath = "";
      this.setError((Exception)null);
   }

   public String getSelectedValue() {
      // Needs both a selection and the cache, otherwise "". The text is the raw cached markup
      // between the positions the node recorded when its tag opened and when it closed.
      return this.selectedNode != null && this.cache != null ? this.getCachedText(this.selectedNode.startPosition, this.selectedNode.endPosition) : "";
   }

   public String getCachedText(int startPos, int endPos) {
      return AsciiCodec.substring(this.cache, startPos, endPos);
   }

   public String getNodeName() {
      return this.selectedNode == null ? "" : this.selectedNode.getName();
   }

   public String getParentNodeName() {
      return this.selectedNode != null && this.selectedNode.getParent() != null ? this.selectedNode.getParent().getName() : "";
   }

   public String getNodeValue() {
      return this.selectedNode == null ? "" : this.selectedNode.getValue();
   }

   public String getNodeContent() {
      return this.selectedNode == null ? "" : this.selectedNode.content.toString();
   }

   /**
    * The text of the node at the XPath, or "" when there is none.
    */
   public String getValue(String targetXPath) {
      XmlNode node = this.findNode(targetXPath);
      return node == null ? "" : node.getText();
   }

   public String getNodePrefix() {
      return this.selectedNode == null ? "" : this.selectedNode.getPrefix();
   }

   public String getNodeNamespace() {
      return this.selectedNode == null ? "" : this.selectedNode.getNamespaceUri();
   }

   public void setNodeContent(String text) {
      if (this.selectedNode != null) {
         this.selectedNode.content.setLength(0);
         this.selectedNode.content.append(text);
      }
   }

   public String getXPath() {
      return this.xPath;
   }

   public boolean hasXPath(String targetXPath) {
      // null, "" and "." count as no path. Unlike selectXPath, a missing DOM gives false instead
      // of an exception.
      if (targetXPath != null && !targetXPath.equals("") && !targetXPath.equals(".")) {
         if (this.currentNode == null) {
            return false;
         } else {
            XmlNode findNode = this.findNode(targetXPath);
            return findNode != null;
         }
      } else {
         return false;
      }
   }

   public XmlNode findNode(String targetXPath) {
      // A leading '/' starts from currentNode; otherwise the search starts from the selected node,
      // or from currentNode when nothing is selected. StringTokenizer splits the steps on '/' and
      // skips empty steps, and XmlNode.findChild resolves them. With no steps, as for "/", the
      // start node itself is returned. targetXPath must not be null.
      boolean absPath = false;
      if (targetXPath.startsWith("/")) {
         absPath = true;
         targetXPath = targetXPath.substring(1);
      }

      XmlNode startNode = !absPath && this.selectedNode != null ? this.selectedNode : this.currentNode;
      StringTokenizer st = new StringTokenizer(targetXPath, "/");
      if (st.hasMoreTokens() && startNode != null) {
         startNode = startNode.findChild(st, absPath);
      }

      return startNode;
   }

   public void setXPath(String targetXPath) throws DecodeException {
      // null, "" and "." keep the current selection without error.
      if (targetXPath != null && !targetXPath.equals("") && !targetXPath.equals(".")) {
         if (!this.selectXPath(targetXPath)) {
            throw new DecodeException(207, "Invalid XPath.");
         }
      }
   }

   public boolean selectXPath(String targetXPath) {
      if (targetXPath != null && !targetXPath.equals("") && !targetXPath.equals(".")) {
         if (this.currentNode == null) {
            throw new DecodeException(210, "DOM tree unavailable (set BuildDOM to true and reparse).");
         } else {
            XmlNode findNode = this.findNode(targetXPath);
            if (findNode != null) {
               this.selectedNode = findNode;
               // The parser's attribute and namespace views now point at the node's lists, so
               // getAttributes, getAttribute and getNamespaces describe the selected node.
               this.attributes = this.selectedNode.attributes;
               this.namespaces = this.selectedNode.namespaces;
               if (this.resolveXPathOnSet) {
                  // Otherwise the path is stored exactly as the caller wrote it.
                  targetXPath = findNode.getXPath();
               }

               this.xPath = targetXPath;
            }

            return findNode != null;
         }
      } else {
         return false;
      }
   }

   private boolean isWhitespace(char c) {
      // ASCII whitespace plus any character listed in extraWhitespaceChars.
      return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || this.extraWhitespaceChars.indexOf(c) != -1;
   }

   private boolean isNameChar(char c) {
      // ':' counts as a name character so prefixed names such as "w:p" stay one token;
      // extraNameChars widens the set.
      return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.' || c == '-' || c == '_' || c == ':' || this.extraNameChars.indexOf(c) != -1;
   }

   private boolean isNameStartChar(char c) {
      // Digits, '.' and '-' may continue a name but not start one, so "<1" or "< " is text, not a
      // tag.
      return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == ':';
   }

   // Tag names are currently always accepted.
   private boolean checkTagName(StringBuffer tag) {
      return true;
   }

   private void appendChar(char c) {
      this.textBuffer.append(c);
   }

   private void appendString(String s) {
      this.textBuffer.append(s);
   }

   private void flushText(int flushMode)  {
      // Mode 0 emits all the text and mode 1 emits all of it as ignorable whitespace. Modes 2 and
      // 3 split off trailing whitespace, and any other mode discards the buffer. An empty buffer
      // emits nothing in any mode.
      if (this.textBuffer.length() == 0) {
         return;
      }

      switch(flushMode) {
      case 0:
         String textValue = this.textBuffer.toString();
         this.emitText(textValue);
         // With a DOM, every piece emitted as text is also appended to the open node's content.
         if (this.buildDom && this.currentNode != null) {
            this.currentNode.content.append(textValue);
         }

         this.textBuffer.setLength(0);
         break;
      case 1:
         this.emitProcessingText(this.textBuffer.toString());
         this.textBuffer.setLength(0);
         break;
      case 2:
         // Mode 2 runs before '<' and walks back over trailing whitespace. For "ab  " it stops
         // with i at 2: "ab" goes out as text and "  " as ignorable whitespace. An all-whitespace
         // buffer leaves i at 0, so all of it is ignorable.
         int i = this.textBuffer.length();

         while(i > 0) {
            if (!this.isWhitespace(AsciiCodec.charAt(this.textBuffer, --i))) {
               ++i;
               break;
            }
         }

         if (this.preserveWhitespace) {
            // preserveWhitespace turns the whole buffer into text.
            i = this.textBuffer.length();
         }

         if (i > 0) {
            String flushText = AsciiCodec.substring(this.textBuffer, 0, i);
            this.emitText(flushText);
            if (this.buildDom && this.currentNode != null) {
               this.currentNode.content.append(flushText);
            }
         }

         if (i < this.textBuffer.length()) {
            this.emitProcessingText(AsciiCodec.substringFrom(this.textBuffer, i));
         }

         this.textBuffer.setLength(0);
         break;
      case 3:
         // Mode 3 runs at newlines and ignores preserveWhitespace. For "ab\n" only "ab" is emitted
         // and "\n" stays buffered; if markup comes next, mode 2 reports it as ignorable.
         int cut = this.textBuffer.length();

         while(cut > 0) {
            if (!this.isWhitespace(AsciiCodec.charAt(this.textBuffer, --cut))) {
               ++cut;
               break;
            }
         }

         if (cut > 0) {
            String textText = AsciiCodec.substring(this.textBuffer, 0, cut);
            this.emitText(textText);
            if (this.buildDom && this.currentNode != null) {
               this.currentNode.content.append(textText);
            }
         }

         // keep the trailing whitespace for the next flush
         this.textBuffer = new StringBuffer(AsciiCodec.substringFrom(this.textBuffer, cut));
         break;
      default:
         this.textBuffer.setLength(0);
         break;
      }
   }

   private void resolveEntity(char cc) {
      // Pending text is flushed first so the entity is reported as its own event. Only with
      // buildDom are the five predefined names and decimal references replaced: "#65" gives 'A',
      // while "#x41" fails parseInt and falls back like an unknown name.
      this.flushText(0);
      this.entityValueBuffer.setLength(0);
      String entityName = this.entityNameBuffer.toString();
      if (this.buildDom) {
         if (entityName.equals("lt")) {
            this.entityValueBuffer.append("<");
         }         else if (entityName.equals("gt")) {
            this.entityValueBuffer.append(">");
         }         else if (entityName.equals("amp")) {
            this.entityValueBuffer.append("&");
         }         else if (entityName.equals("apos")) {
            this.entityValueBuffer.append("'");
         }         else if (entityName.equals("quot")) {
            this.entityValueBuffer.append("\"");
         }         else if (entityName.startsWith("#")) {
            try {
               char c = (char)Integer.parseInt(entityName.substring(1));
               this.entityValueBuffer.append(c);
            } catch (Exception numEx){
            }
         }
      }

      // The fallback rebuilds the source text. "&foo;" stays "&foo;", while "&foo" ended by a
      // space becomes "&foo", because only a ';' terminator is consumed.
      if (this.entityValueBuffer.length() == 0) {
         this.entityValueBuffer.append('&');
         this.entityValueBuffer.append(entityName);
         if (cc == ';') {
            this.entityValueBuffer.append(cc);
         }
      }

      // The handler may rewrite the replacement before the caller appends it.
      this.emitEntityValue(entityName, this.entityValueBuffer);
      this.entityNameBuffer.setLength(0);
   }

   private void startElement() {
      // Runs when the tag name ends; text before the tag is emitted before the element.
      this.flushText(0);
      this.elementName = this.tagBuffer.toString();
      this.tagBuffer.setLength(0);
      this.attributeName = "";
      // The scope is pushed before attributes are read, so xmlns attributes of this tag bind in
      // the element's own scope.
      this.pushNamespaceScope();
      if (this.namespaceAware) {
         this.openElements.addElement(this.elementName);
      }

   }

   private void endAttrName() {
      this.attributeName = this.tagBuffer.toString();
      this.tagBuffer.setLength(0);
   }

   private void endAttribute() {
      // In namespace-aware mode, attributes whose names start with "xmlns" declare a binding
      // instead of becoming attributes: "xmlns" binds the default prefix "" and "xmlns:p" binds p,
      // with the value in tagBuffer as the URI.
      if (this.namespaceAware && this.attributeName.startsWith("xmlns")) {
         String prefix = "";
         int pos = this.attributeName.indexOf(":");
         if (pos > 0) {
            prefix = this.attributeName.substring(pos + 1);
         }

         String name = this.tagBuffer.toString();
         XmlNamespace nsb = new XmlNamespace(name, prefix);
         if (prefix.equals("xmlns")) {
            this.currentNamespace = nsb;
         }

         if (this.recordNamespaces) {
            this.namespaces.add(nsb);
         }

         this.addNamespaceToScope(nsb);
         // The declaration is reported with its prefix and URI.
         this.emitAttribute(prefix, name);
      } else {
         NamespacedPath prettyName = null;

         try {
            // Attributes resolve as each one ends, so a prefix declared by an xmlns attribute
            // later in the same tag is not yet in scope.
            prettyName = this.resolveAttributeName(this.attributeName);
         } catch (DecodeException attrNameEx) {
            // An unknown prefix that is not being ignored throws; the throw is caught here, so the
            // attribute keeps its raw name and parsing continues.
            prettyName = new NamespacedPath(this.attributeName);
         }

         this.addAttribute(prettyName.name, prettyName.path, prettyName.prefix, this.tagBuffer.toString());
      }

      this.attributeName = "";
      this.tagBuffer.setLength(0);
   }

   private void closeEmptyElement() throws DecodeException {
      // closeElement reads the end name from tagBuffer, so the start name is put there; the
      // element then opens and closes at once with isEmpty true.
      this.tagBuffer.setLength(0);
      this.tagBuffer.append(this.elementName);
      this.openElement(true);
      this.closeElement(true);
   }

   private void openElement(boolean isEmpty) throws DecodeException {
      NamespacedPath prettyName = null;
      // Element names resolve only now, after all attributes, so an xmlns anywhere in the same tag
      // applies to the element's own prefix.
      if (this.namespaceAware) {
         prettyName = this.resolveElementName(this.elementName);
      }
      else {
         prettyName = new NamespacedPath(this.elementName);
      }

      if (this.elementName.equalsIgnoreCase("SCRIPT")) {
         this.inScript = true;
      }

      this.emitStartElement(prettyName.path, prettyName.name, this.elementName, isEmpty);
      if (this.buildDom) {
         String ns = prettyName.path;
         // The new node becomes a child-to-be of the current one and then the current node. It
         // takes this tag's attribute list and the namespaces list, plus the tag's start offset
         // and the current count.
         this.currentNode = new XmlNode(this.currentNode, prettyName, this.attributes, this.namespaces, this.tagStartPosition, this.charCount);
      }

      // A fresh list so the next tag's attributes do not land in the node just built.
      this.attributes = new Vector();
      this.elementName = "";
   }

   private void closeElement(boolean emptyClose) throws DecodeException {
      this.flushText(0);
      String currentElementName = this.tagBuffer.toString();
      NamespacedPath closingName;
      if (this.namespaceAware) {
         closingName = this.resolveElementName(currentElementName);
      } else {
         closingName = new NamespacedPath(currentElementName);
      }

      if (this.inScript && currentElementName.equalsIgnoreCase("SCRIPT")) {
         this.inScript = false;
      }

      this.emitEndElement(closingName.path, closingName.name, currentElementName, emptyClose);
      // The end offset is the count when the end tag is recognised; an empty element's close-tag
      // start is its own start tag.
      if (this.buildDom && this.currentNode != null) {
         this.currentNode.endPosition = this.charCount;
         if (emptyClose) {
            this.currentNode.closeTagStart = this.currentNode.tagStart;
         } else {
            this.currentNode.closeTagStart = this.tagStartPosition;
         }

         // A node joins its parent's children only when it closes. A parentless node stays
         // current, which keeps the root available after the document ends.
         if (this.currentNode.getParent() != null) {
            this.currentNode.getParent().addChild(this.currentNode);
            this.currentNode = this.currentNode.getParent();
         }
      }

      // When a mismatch throws 201, the end event and the DOM step above have already happened.
      // Outside namespace-aware mode names are not compared, and any end tag closes the innermost
      // element.
      if (this.namespaceAware) {
         if (!this.openElements.isEmpty() && currentElementName.equals(this.openElements.lastElement())) {
            this.openElements.setSize(this.openElements.size() - 1);
            this.getNamespaceCount();
            Vector nsList = (Vector)this.namespaceStack.get(this.namespaceStack.size() - 1);
            if (nsList != null) {
               // Each binding declared on the closing element is reported by its URI.
               for(int x = 0; x < nsList.size(); ++x) {
                  this.emitDeclarationText(((XmlNamespace)nsList.get(x)).getNamespaceUri());
               }
            }
         } else {
            throw new DecodeException(201, "Unbalanced element tag: " + String.valueOf(currentElementName));
         }
      }

      // The scope is popped in every mode, matching the push in startElement.
      this.popNamespaceScope();
      // currentNamespace becomes the innermost default binding still in scope, or null when none
      // remains.
      this.currentNamespace = this.findNamespace("");
      this.tagBuffer.setLength(0);
   }

   private void endComment() {
      this.flushText(0);
      this.emitComment(this.tagBuffer.toString());
      this.tagBuffer.setLength(0);
   }

   private void endProcessingInstruction() {
      this.flushText(0);
      String piText = this.tagBuffer.toString();
      // Pairs are read only after the first space, so for xml version="1.0" encoding="utf-8" the
      // target name is skipped and both pairs are read.
      int pos = piText.indexOf(" ");
      if (pos > -1) {
         String attribsText = piText.substring(pos + 1);
         RegexMatch matcher = attributePattern.matcher(attribsText);
         if(matcher.find()) {
            do {
               String attribName = matcher.group(1);
               String attribValue = matcher.group(3);
               if (attribName.equalsIgnoreCase("encoding")) {
                  // Later text events are converted with the new encoding; a stream reader that
                  // already exists keeps its own charset.
                  this.setEncoding(attribValue);
               }

               // The pairs are visible through getAttributes only during the event and are cleared
               // after it.
               this.attributes.add(new XmlAttribute(attribName, "", "", attribValue));
            } while(matcher.findNext());
         }
      }

      this.emitProcessingInstruction(piText);
      this.attributes.clear();
      this.tagBuffer.setLength(0);
   }

   private void endDeclaration() {
      this.flushText(0);
      this.emitDeclaration(this.tagBuffer.toString());
      this.tagBuffer.setLength(0);
   }

   private void endCData() {
      // tagBuffer holds the keyword between "<![" and the next '[', such as CDATA, and textBuffer
      // holds the content; the '!' in state 1 flushed pending text, so textBuffer has only the
      // section. Only an untrimmed CDATA keyword adds the content to the DOM node.
      this.emitPair(this.tagBuffer.toString().trim(), this.textBuffer.toString());
      if (this.buildDom && this.tagBuffer.toString().equals("CDATA") && this.currentNode != null) {
         this.currentNode.content.append(this.textBuffer);
      }

      this.tagBuffer.setLength(0);
      this.textBuffer.setLength(0);
   }

   private NamespacedPath resolveElementName(String qname) throws DecodeException {
      // A cached name is reused unless the URI now in scope differs from its path by reference;
      // cacheName then looks it up again under its "qname:uri" key.
      NamespacedPath prettyName = this.getCachedName(qname);
      String elementNamespace;
      if (prettyName != null) {
         elementNamespace = this.getElementNamespace(prettyName.prefix);
         if (elementNamespace != prettyName.path) {
            prettyName = this.cacheName(qname, prettyName.prefix, prettyName.name, elementNamespace);
         }
      } else {
         // 58 is ':'. Without a colon pos is -1, so the whole name is the local part and the
         // prefix is "".
         int pos = qname.indexOf(58);
         String localPart = qname.substring(pos + 1);
         String prefix = "";
         if (pos > 0) {
            prefix = qname.substring(0, pos);
         }

         // Unprefixed elements look up the default binding, so with no xmlns in scope every
         // element name takes the unknown-prefix path: reported and "" with the default flags,
         // error 202 otherwise.
         elementNamespace = this.getElementNamespace(prefix);
         prettyName = this.cacheName(qname, prefix, localPart, elementNamespace);
      }

      return prettyName;
   }

   private String getElementNamespace(String prefix) {
      XmlNamespace nsBinding = this.findNamespace(prefix);
      if (nsBinding == null) {
         DecodeException de = new DecodeException(202, "Unknown element prefix (can't find namespace).");
         if (!this.isIgnoreBadElementPrefixes()) {
            throw de;
         } else {
            this.reportError(de);
            return "";
         }
      } else {
         return nsBinding.getNamespaceUri();
      }
   }

   private String getAttributeNamespace(String prefix) {
      // Unprefixed attributes get no namespace and need no lookup, unlike elements.
      if (prefix != null && prefix.length() != 0) {
         XmlNamespace nsBinding = this.findNamespace(prefix);
         if (nsBinding == null) {
            DecodeException de = new DecodeException(203, "Unknown attribute prefix (can't find namespace).");
            if (!this.isIgnoreBadAttributePrefixes()) {
               throw de;
            } else {
               this.reportError(de);
               return "";
            }
         } else {
            return nsBinding.getNamespaceUri();
         }
      } else {
         return "";
      }
   }

   private NamespacedPath getCachedName(String qname) {
      return (NamespacedPath)LegacyUtils.mapGet(this.nameCache, qname);
   }

   NamespacedPath cacheName(String qname, String prefix, String localPart, String namespaceUri) {
      // Names with a namespace are stored under "qname:uri" and also under the bare qname, which
      // getCachedName reads: for "w:p" bound to "u", both "w:p:u" and "w:p" map to one entry. An
      // existing "qname:uri" entry is returned as it is, leaving the bare key unchanged.
      String qKey = qname;
      if (namespaceUri != null && namespaceUri.length() > 0) {
         qKey = String.valueOf(qname) + ":" + namespaceUri;
      }

      NamespacedPath prettyName = (NamespacedPath)LegacyUtils.mapGet(this.nameCache, qKey);
      if (prettyName == null) {
         prettyName = new NamespacedPath(prefix, localPart, namespaceUri, qname);
         LegacyUtils.mapPut(this.nameCache, qKey, prettyName);
         if (namespaceUri != null && namespaceUri.length() > 0) {
            LegacyUtils.mapPut(this.nameCache, qname, prettyName);
         }
      }

      return prettyName;
   }

   private void popNamespaceScope() {
      // An end tag with no scope open leaves the stack empty instead of failing.
      if (this.namespaceStack.size() > 0) {
         this.namespaceStack.setSize(this.namespaceStack.size() - 1);
      }

   }

   private void pushNamespaceScope() {
      this.namespaceStack.add((Object)null);
   }

   private void addNamespaceToScope(XmlNamespace nsBinding) {
      // Called only while a tag is being read, after startElement has pushed its scope, so the
      // stack has a top entry.
      int pos = this.namespaceStack.size() - 1;
      Vector nsList = (Vector)this.namespaceStack.get(pos);
      if (nsList == null) {
         nsList = new Vector();
         this.namespaceStack.setElementAt(nsList, pos);
      }

      nsList.add(nsBinding);
   }

   private XmlNamespace findNamespace(String prefix) {
      // Searches from the innermost scope outwards; within one scope the earliest binding with the
      // prefix wins. A null prefix means the default "".
      String wantPrefix = prefix == null ? "" : prefix;

      for(int pos = this.namespaceStack.size() - 1; pos >= 0; --pos) {
         Vector nsList = (Vector)this.namespaceStack.get(pos);
         if (nsList != null) {
            for(int i = 0; i < nsList.size(); ++i) {
               XmlNamespace nsb = (XmlNamespace)nsList.get(i);
               if (wantPrefix.equals(nsb.getPrefix())) {
                  return nsb;
               }
            }
         }
      }

      return null;
   }

   private NamespacedPath resolveAttributeName(String qname) throws DecodeException {
      NamespacedPath prettyName = this.getCachedName(qname);
      if (prettyName != null) {
         String attrNamespace = this.getAttributeNamespace(prettyName.prefix);
         if (attrNamespace != prettyName.path) {
            prettyName = this.cacheName(qname, prettyName.prefix, prettyName.name, attrNamespace);
         }
      } else {
         String prefix = "";
         String localPart = qname;
         String attrNamespace = "";
         int pos = qname.indexOf(':');
         if (pos > 0) {
            prefix = qname.substring(0, pos);
            if (prefix.equals("xml")) {
               attrNamespace = "http://www.w3.org/XML/1998/namespace";
            }

            localPart = qname.substring(pos + 1);
         }

         prettyName = this.cacheName(qname, prefix, localPart, this.getAttributeNamespace(prefix));
      }

      return prettyName;
   }

   protected void processChar(char c) throws DecodeException {
      // Every character is cached and counted before dispatch, markup included, so offsets cover
      // the raw document.
      if (this.cache != null) {
         this.cache.append(c);
      }

      ++this.charCount;
      this.processState(c);
   }

   // Character-driven state machine; the state number tells which markup context the character belongs to.
   private void processState(char c) throws DecodeException {
      // States: 0 text, 8 whitespace after a tag, 2 just after '<', 1 tag name, 3 inside a start
      // tag, 4 attribute name, 5 after a name, 6 after '=', 7/11/12 unquoted, single- and
      // double-quoted values, 14 to 17 entities, 13 end-tag name, 29 after it, 18 extra characters
      // before '>', 22 after "<!", 19/20/30/31 comments, 21 processing instruction, 23 and 26 to
      // 28 declarations, 25 and 24 marked sections.
      switch(this.state) {
      case 8:
         if (this.isWhitespace(c)) {
            this.appendChar(c);
            break;
         }

         // Before '<', or when whitespace is not preserved, the held whitespace is reported as
         // ignorable. With preserveWhitespace and other text it stays buffered, so "<a>  b" gives
         // the text "  b".
         if (c == '<' || !this.preserveWhitespace) {
            this.flushText(1);
         }

         // Falls through so the same character is handled as text.
         this.state = 0;
      case 0:
         switch(c) {
         case '<':
            // Pending text is split before the tag: its trailing whitespace goes out as ignorable.
            this.flushText(2);
            this.tagBuffer.setLength(0);
            this.state = 2;
            break;
         case '&':
            this.entityNameBuffer.setLength(0);
            this.state = 14;
            break;
         case '\n':
            this.appendChar(c);
            if (this.flushOnNewline) {
               this.flushText(3);
            }

            break;
         default:
            this.appendChar(c);
            break;
         }
         break;
      case 2:
         // charCount already includes this character, one after '<', so minus 2 is the 0-based
         // cache offset of '<': in "<a>" the 'a' arrives with count 2, giving offset 0.
         this.tagStartPosition = this.charCount - 2;
         // A character that cannot start a tag makes the '<' literal text: in "1 < 2" the '<' is
         // buffered and the space is run again in state 0.
         if (!this.isNameStartChar(c) && c != '/' && c != '?' && c != '!') {
            this.appendChar('<');
            this.state = 0;
            this.processState(c);
            // Returns so the trailing bookkeeping is not done a second time for this character.
            return;
         }

         // Falls through so this first character is read as part of the name.
         this.state = 1;
      case 1:
         if (this.isNameChar(c)) {
            this.tagBuffer.append(c);
         } else if (c == '!') {
            this.tagBuffer.setLength(0);
            this.flushText(0);
            this.state = 22;
         } else if (c == '?') {
            this.tagBuffer.setLength(0);
            this.flushText(0);
            this.state = 21;
         } else if (c == '/' && this.previousChar == '<') {
            this.state = 13;
         } else if (this.inScript) {
            this.appendChar('<');
            this.appendString(this.tagBuffer.toString());
            this.state = 0;
            this.processState(c);
            return;
         } else if (!this.checkTagName(this.tagBuffer)) {
            this.appendChar('<');
            this.appendString(this.tagBuffer.toString());
            this.state = 0;
            this.processState(c);
            return;
         } else {
            // Any other character ends the name. For "<br/>", 'b' and 'r' are collected, '/'
            // starts the element and moves to state 3, and '>' after '/' closes it as empty.
            this.startElement();
            if (c == '>') {
               if (this.previousChar == '/') {
                  this.closeEmptyElement();
               } else {
                  this.openElement(false);
               }

               this.state = 8;
            } else {
               this.state = 3;
            }
         }

         break;
      case 3:
         // The '/' is skipped here and only checked when '>' arrives.
         if (this.isWhitespace(c) || c == '/') {
            break;
         }

         if (c == '>') {
            if (this.previousChar == '/') {
               this.closeEmptyElement();
            } else {
               this.openElement(false);
            }

            this.state = 8;
         } else {
            this.tagBuffer.append(c);
            this.state = 4;
         }

         break;
      case 4:
         if (!this.isWhitespace(c) && c != '>' && c != '=' && c != '/') {
            this.tagBuffer.append(c);
         } else {
            this.endAttrName();
            if (this.isWhitespace(c)) {
               this.state = 5;
               break;
            }

            if (c != '=') {
               // A name ended by '>' or '/' has no value and is stored with "", as in "<input
               // disabled>".
               this.endAttribute();
            }

            if (c == '>') {
               if (this.previousChar == '/') {
                  this.closeEmptyElement();
               } else {
                  this.openElement(false);
               }

               this.state = 8;
            } else {
               this.state = c == '=' ? 6 : 3;
            }
         }

         break;
      case 5:
         if (this.isWhitespace(c)) {
            break;
         }

         switch(c) {
         case '=':
            this.state = 6;
            break;
         case '>':
            this.endAttribute();
            if (this.previousChar == '/') {
               this.closeEmptyElement();
            } else {
               this.openElement(false);
            }

            this.state = 8;
            break;
         case '/':
            this.endAttribute();
            this.state = 3;
            break;
         default:
            // The previous attribute had no value; this character starts the next name.
            this.endAttribute();
            this.tagBuffer.append(c);
            this.state = 4;
            break;
         }
         break;
      case 6:
         if (this.isWhitespace(c)) {
            break;
         }

         switch(c) {
         case '"':
            this.state = 12;
            break;
         case '&':
            this.entityNameBuffer.setLength(0);
            this.state = 15;
            break;
         case '\'':
            this.state = 11;
            break;
         case '>':
            // '>' with nothing after '=' is error 204 in namespace-aware mode; otherwise the
            // attribute gets "".
            if (this.namespaceAware) {
               throw new DecodeException(204, "Invalid XML markup.");
            }

            this.endAttribute();
            if (this.previousChar == '/') {
               this.closeEmptyElement();
            } else {
               this.openElement(false);
            }

            this.state = 8;
            break;
         default:
            this.tagBuffer.append(c);
            this.state = 7;
            break;
         }
         break;
      case 7:
         if (c == '&') {
            this.entityNameBuffer.setLength(0);
            this.state = 15;
         } else if (!this.isWhitespace(c) && c != '>') {
            this.tagBuffer.append(c);
         } else {
            if (c == '>' && this.previousChar == '/') {
               // In "<a b=c/>" the '/' was added to the value; removing it leaves "c" and the
               // element closes as empty.
               this.tagBuffer.setLength(this.tagBuffer.length() - 1);
            }

            this.endAttribute();
            if (c == '>') {
               if (this.previousChar == '/') {
                  this.closeEmptyElement();
               } else {
                  this.openElement(false);
               }

               this.state = 8;
            } else {
               this.state = 3;
            }
         }

         break;
      case 13:
         // "</" followed by a character that cannot start a name, as in "</ " or "</1", is kept as
         // text and the character is run again. Otherwise name characters are collected, and any
         // other character ends the name and is run again in state 29.
         if (this.previousChar == '/' && !this.isNameStartChar(c)) {
            this.appendString("</");
            this.state = 0;
            this.processState(c);
         } else if (this.isNameChar(c)) {
            this.tagBuffer.append(c);
         } else {
            this.state = 29;
            this.processState(c);
         }

         break;
      case 11:
         // Double quotes are ordinary characters here; entities go through state 16 and come back.
         switch(c) {
         case '&':
            this.entityNameBuffer.setLength(0);
            this.state = 16;
            break;
         case '\'':
            this.endAttribute();
            this.state = 3;
            break;
         default:
            this.tagBuffer.append(c);
            break;
         }
         break;
      case 12:
         // Single quotes are ordinary characters here; entities go through state 17 and come back.
         switch(c) {
         case '"':
            this.endAttribute();
            this.state = 3;
            break;
         case '&':
            this.entityNameBuffer.setLength(0);
            this.state = 17;
            break;
         default:
            this.tagBuffer.append(c);
            break;
         }
         break;
      case 14:
         // An entity ends at the first character that is neither a name character nor '#'. A ';'
         // is consumed. Any other terminator is re-fed, so "&amp<" still opens a tag.
         if (!this.isNameChar(c) && c != '#') {
            this.resolveEntity(c);
            this.appendString(this.entityValueBuffer.toString());
            this.state = 0;
            if (c != ';') {
               this.processState(c);
               return;
            }
         } else {
            this.entityNameBuffer.append(c);
         }

         break;
      case 15:
         // Same as state 14, but the value goes into the unquoted attribute value and parsing
         // returns to state 7; states 16 and 17 do the same for quoted values.
         if (!this.isNameChar(c) && c != '#') {
            this.resolveEntity(c);
            this.tagBuffer.append(this.entityValueBuffer.toString());
            this.state = 7;
            if (c != ';') {
               this.processState(c);
               return;
            }
         } else {
            this.entityNameBuffer.append(c);
         }

         break;
      case 16:
         if (!this.isNameChar(c) && c != '#') {
            this.resolveEntity(c);
            this.tagBuffer.append(this.entityValueBuffer.toString());
            this.state = 11;
            if (c != ';') {
               this.processState(c);
               return;
            }
         } else {
            this.entityNameBuffer.append(c);
         }

         break;
      case 17:
         if (!this.isNameChar(c) && c != '#') {
            this.resolveEntity(c);
            this.tagBuffer.append(this.entityValueBuffer.toString());
            this.state = 12;
            if (c != ';') {
               this.processState(c);
               return;
            }
         } else {
            this.entityNameBuffer.append(c);
         }

         break;
      case 18:
         // Characters after the end-tag name up to '>': namespace-aware mode rejects every one of
         // them, the '>' included, with 204; otherwise they are skipped.
         if (this.namespaceAware) {
            throw new DecodeException(204, "Invalid XML markup.");
         } else {
            if (c == '>') {
               this.state = 0;
            }

            break;
         }
      case 19:
         // After "<!-", a second '-' starts a comment body with a cleared buffer; any other
         // character makes a declaration that begins with "-".
         if (c == '-') {
            this.tagBuffer.setLength(0);
            this.state = 20;
         } else {
            this.state = 23;
            this.tagBuffer.append(c);
         }

         break;
      case 20:
         // A '-' is held back for state 30, which decides whether it ends the body.
         if (c == '-') {
            this.state = 30;
            break;
         }

         this.tagBuffer.append(c);
         break;
      case 21:
         // The '?' of "?>" was already appended, so it is removed before the instruction is
         // handled.
         if (c == '>' && this.previousChar == '?') {
            if (this.tagBuffer.length() > 0) {
               this.tagBuffer.setLength(this.tagBuffer.length() - 1);
            }

            this.endProcessingInstruction();
            this.state = 8;
            break;
         }

         this.tagBuffer.append(c);
         break;
      case 22:
         if (c == '[') {
            this.state = 25;
         } else if (c == '-') {
            this.tagBuffer.append(c);
            this.state = 19;
         } else if (c == '>') {
            // "<!>" is dropped without an event.
            this.state = 8;
         } else {
            this.state = 23;
            this.tagBuffer.append(c);
         }

         break;
      case 23:
         // A declaration ends at '>' outside quotes or brackets. States 26 to 28 carry quoted
         // strings and the bracketed part so that '>' inside them does not end it; the first
         // matching quote or ']' returns, with no nesting.
         if (c == '>') {
            this.state = 8;
            this.endDeclaration();
            break;
         }

         if (c == '[') {
            this.state = 28;
         } else if (c == '"') {
            this.state = 27;
         } else if (c == '\'') {
            this.state = 26;
         }

         this.tagBuffer.append(c);
         break;
      case 24:
         // The section ends at "]]>". The two ']' already appended are removed, so "<![CDATA[a]]>"
         // gives "a". Parsing resumes in state 0, not 8, so following whitespace is text.
         if (c == '>' && this.previousChar == ']' && this.charBeforePrevious == ']') {
            this.textBuffer.setLength(this.textBuffer.length() - 2);
            this.endCData();
            this.state = 0;
         } else {
            this.textBuffer.append(c);
         }

         break;
      case 25:
         // Reads the keyword after "<![" up to '['; "]>" ends a section with no content, and the
         // ']' is removed from the keyword.
         if (c == '[') {
            this.state = 24;
         } else if (c == '>' && this.previousChar == ']') {
            this.tagBuffer.setLength(this.tagBuffer.length() - 1);
            this.endCData();
            this.state = 0;
         } else {
            this.tagBuffer.append(c);
         }

         break;
      case 26:
         if (c == '\'') {
            this.state = 23;
         }

         this.tagBuffer.append(c);
         break;
      case 27:
         if (c == '"') {
            this.state = 23;
         }

         this.tagBuffer.append(c);
         break;
      case 28:
         if (c == ']') {
            this.state = 23;
         }

         this.tagBuffer.append(c);
         break;
      case 29:
         // After the end-tag name, whitespace is skipped and the first other character closes the
         // element: '>' moves to 8, anything else to 18, where the rest is skipped up to '>'.
         if (this.isWhitespace(c)) {
            break;
         } else if (this.checkTagName(this.tagBuffer)) {
            this.closeElement(false);
            this.state = c != '>' ? 18 : 8;
            break;
         } else {
            this.appendString("</");
            this.appendString(this.tagBuffer.toString());
            this.state = 0;
            this.processState(c);
            return;
         }
      case 30:
         // A second '-' ends the body, so any "--" ends the comment and state 31 then expects '>'.
         // Otherwise the held '-' and this character go back into the body, so "a-b" stays "a-b".
         if (c == '-') {
            this.endComment();
            this.state = 31;
         } else {
            this.tagBuffer.append(this.previousChar);
            this.tagBuffer.append(c);
            this.state = 20;
         }

         break;
      case 31:
         // With htmlComments, whitespace after "--" is skipped and another '-' returns to state
         // 19, where one more '-' opens a new body, so "-- --" inside a comment splits it into two
         // comment events.
         if (this.htmlComments) {
            if (c == '-') {
               this.state = 19;
               break;
            } else if (Character.isWhitespace(c)) {
               break;
            }
         }

         if (c != '>') {
            throw new DecodeException(204, "Invalid XML: extra characters in comment declaration.");
         }

         this.state = 8;
         break;
      default:
         break;
      }

      // Per-character bookkeeping; trackPosition belongs to the base class.
      this.charBeforePrevious = this.previousChar;
      this.previousChar = c;
      this.trackPosition();
   }

   public void emitText(String text) {
      if (this.contentHandler != null) {
         // The text is converted by AsciiCodec.decode with the current encoding and then turned
         // into bytes before it reaches the handler.
         this.contentHandler.onCharacters(this.toDocumentBytes(AsciiCodec.decode(text, this.getEncoding())));
      }

   }

   /**
    * Text events carry the text in the document's encoding, or in UTF-8 when Java does not know it.
    */
   private byte[] toDocumentBytes(String text) {
      try {
         // Uses getEncoding at the moment of the event, so an encoding set by a processing
         // instruction applies to later text.
         return text.getBytes(this.getEncoding());
      } catch (UnsupportedEncodingException e) {
         return text.getBytes(StandardCharsets.UTF_8);
      }
   }

   public void emitAttribute(String key, String value) {
      if (this.contentHandler != null) {
         // Called only for xmlns declarations, with the prefix and URI.
         this.contentHandler.onStartPrefixMapping(key, value);
      }

   }

   public void emitDeclarationText(String text) {
      if (this.contentHandler != null) {
         // Called at element close with the URI of each binding declared on that element.
         this.contentHandler.onEndPrefixMapping(text);
      }

   }

   public void emitProcessingText(String text) {
      if (this.contentHandler != null) {
         // Called by flushText for whitespace that is not kept as text.
         this.contentHandler.onIgnorableWhitespace(text);
      }

   }

   public void emitEntityValue(String entityKey, StringBuffer entityValue) {
      if (this.contentHandler != null) {
         // The handler gets a one-element array and may replace its entry; the buffer then holds
         // that value, which the state machine appends. Without a handler the buffer is unchanged.
         String[] myEntityValue = new String[]{entityValue.toString()};
         this.contentHandler.onEvalEntity(entityKey, myEntityValue);
         entityValue.setLength(0);
         entityValue.append(myEntityValue[0]);
      }

   }

   public void emitStartElement(String elementUri, String elementName, String elementKey, boolean isEmptyElement) {
      if (this.contentHandler != null) {
         this.contentHandler.onStartElement(elementUri, elementName, elementKey, isEmptyElement);
      }

   }

   public void emitEndElement(String elementUri, String elementName, String elementKey, boolean isEmptyElement) {
      if (this.contentHandler != null) {
         this.contentHandler.onEndElement(elementUri, elementName, elementKey, isEmptyElement);
      }

   }

   public void emitProcessingInstruction(String content) {
      if (this.contentHandler != null) {
         this.contentHandler.onProcessingInstruction(content);
      }

   }

   public void emitComment(String content) {
      if (this.contentHandler != null) {
         this.contentHandler.onComment(content);
      }

   }

   public void emitPair(String sectionName, String content) {
      if (this.contentHandler != null) {
         // Receives the trimmed section keyword and the section content.
         this.contentHandler.onSpecialSection(sectionName, content);
      }

   }

   public void emitDeclaration(String content) {
      if (this.contentHandler != null) {
         this.contentHandler.onDeclaration(content);
      }

   }

   public void emitError(int errorId, String message) {
      if (this.contentHandler != null) {
         this.contentHandler.onError(errorId, message);
      }

   }
}
