/*
 * Parses script text into a tree of ContextInfo elements in one forward scan, with offset as the
 * shared read position and the local current as the innermost open element. Elements whose prefix
 * is a keyword prefix get a handler built by reflection from the keyword table. Other markup and
 * character data under a keyword become text nodes printed by PrintNode handlers. Each finished
 * element is handed to its parent's handler when that handler is Transformable. run parses and
 * stores the input, and runWith then executes the root handler.
 */
package BriroLor;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import belvomex.RSBException;

/**
 * A script read from its text into a tree of ContextInfo elements, one handler per keyword.
 * Script text is lenient XML: attribute values may go unquoted, as in the embedded scripts.
 * Handlers are found by name in the keyword table, so that the table also names keywords whose
 * handler classes are loaded later; in strict mode a keyword without a handler is an error,
 * otherwise its children run in its place.
 */
public class ScriptFile {
  public static final String NAMESPACE = "http://www.belvomex.com/ns/rsbscript/2";
  /**
   * Maps each keyword's local name to a qualified handler class name, filled from name and class
   * pairs; a class is loaded only when its keyword appears in a script.
   */
  private static final Hashtable keywords = new Hashtable();
  static {
    String[] table = {
      "script", "ScriptSection", "connector", "ConnectorElement", "set", "SetInstruction",
      "print", "PrintNode", "map", "MapTransform", "cache", "CacheTag", "finally", "FinallyElement",
      "default", "SelectDefaultNode", "info", "InfoTag", "restrict", "RestrictTag",
      "check", "CheckTag", "equals", "EqualsTag", "enum", "EnumTag", "call", "CallTag",
      "push", "PushTag", "throw", "ThrowTag", "else", "ElseTag", "select", "SelectTag",
      "case", "CaseTag", "try", "TryTag", "catch", "ErrorHandlerTag", "render", "RenderTag",
      "import", "ImportTag", "resultformat", "ResultFormatTag", "exit", "ExitTag"};
    for (int i = 0; i < table.length; i += 2)
      keywords.put(table[i], "BriroLor." + table[i + 1]);
  }

  public String path;
  public String text;
  public boolean strictMode = true;
  public Hashtable operations = new Hashtable();
  public ContextInfo document;

  /**
   * Input attributes stored by run and merged into the _input item by runWith.
   */
  private NamespaceAttributes input;
  /**
   * Read position into text, shared by parse and every read helper, each of which advances it.
   */
  private int offset;
  /**
   * Reset to just rsb at each parse and extended by namespace declarations as they are met, so a
   * declaration affects only elements read from that point on.
   */
  private Vector keywordPrefixes = new Vector();

  public ScriptFile(String path) {
    this.path = path;
  }

  /** Reads the script from its text, or from the file at path when no text is set. */
  public void parse() throws RSBException {
    // Text already set, as run sets it, is parsed as is; the file is read only when text is null,
    // and any read error becomes an RSBException naming the path.
    if (text == null) {
      try {
        text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
      } catch (Exception e) {
        throw new RSBException("rsb:script", "Could not read the script " + path + ": " + e.getMessage());
      }
    }
    // Parse state is reset so the same object can parse again, dropping prefixes declared by the
    // previous text.
    offset = 0;
    keywordPrefixes.clear();
    keywordPrefixes.addElement("rsb");
    document = null;
    ContextInfo current = null;
    while (offset < text.length()) {
      if (text.startsWith("<!--", offset)) {
        // An unterminated comment makes skipPast return the text length, which ends the scan.
        offset = skipPast("-->");
      } else if (text.startsWith("<![CDATA[", offset)) {
        int end = text.indexOf("]]>", offset);
        end = end == -1 ? text.length() : end;
        // CDATA content is added raw, without entity decoding, so a CDATA section holding a&amp;
        // adds a&amp; as is; an unclosed section runs to the end.
        addText(current, text.substring(offset + 9, end));
        offset = Math.min(text.length(), end + 3);
      } else if (text.startsWith("<?", offset) || text.startsWith("<!", offset)) {
        offset = skipPast(">");
      } else if (text.startsWith("</", offset)) {
        int end = text.indexOf('>', offset);
        end = end == -1 ? text.length() : end;
        String name = text.substring(offset + 2, end).trim();
        offset = Math.min(text.length(), end + 1);
        // Close tags of non-keywords are kept as output text, matching readElement, which keeps
        // their open tags as text; inside info, non-keyword tags are real elements, so their close
        // tags go on to the matching below.
        if (current != null && !isKeyword(name) && !inInfo(current)) {
          addText(current, "</" + name + ">");
          continue;
        }
        // A closing tag ends the nearest open element of that name and any left open inside it.
        ContextInfo open = current;
        while (open != null && !open.getName().equals(name))
          open = open.getParent();
        if (open == null)
          continue;
        // Elements left open inside the matched one are finished innermost first, so each
        // registers with its parent before the parent finishes; for <rsb:a><rsb:b></rsb:a>, b is
        // finished, then a.
        while (current != open) {
          ContextInfo parent = current.getParent();
          finish(current);
          current = parent;
        }
        current = open.getParent();
        finish(open);
      } else if (text.charAt(offset) == '<' && offset + 1 < text.length()
          && (Character.isLetter(text.charAt(offset + 1)) || text.charAt(offset + 1) == '_')) {
        current = readElement(current);
      } else {
        // Text runs to the next < after the current character, so a stray < such as in a < b is
        // taken as text and the scan always advances.
        int end = text.indexOf('<', offset + 1);
        end = end == -1 ? text.length() : end;
        addText(current, decode(text.substring(offset, end)));
        offset = end;
      }
    }
    // Elements still open at the end of the text are closed implicitly, innermost first.
    while (current != null) {
      ContextInfo parent = current.getParent();
      finish(current);
      current = parent;
    }
    // Text with no enclosing element is dropped by addText, so a script holding only text has no
    // document.
    if (document == null)
      throw new RSBException("rsb:script", "The script " + (path == null ? "" : path) + " holds no element.");
  }

  /** Reads script text as if it came from base/rel; runWith then runs it. */
  public void run(String basePath, String relPath, String code, Hashtable variables, NamespaceAttributes input) throws RSBException {
    // With either part null the path is relPath alone; otherwise relPath is resolved against
    // basePath.
    path = basePath == null || relPath == null ? relPath : new File(basePath, relPath).getPath();
    text = code;
    parse();
    // Given variables are put into the root element's variable table after parsing, replacing
    // entries of the same key.
    if (variables != null)
      document.variables.putAll(variables);
    this.input = input;
  }

  public void runWith(RequestContext context) throws RSBException {
    context.script = this;
    if (input != null)
      context.getItem("_input").merge(input, false);
    context.setVariables(document.variables);
    // A ScriptExitException from rsb:exit ends the run quietly; any other exception reaches the
    // caller.
    try {
      ((ValueWriter) document.handler).write2(context);
    } catch (ScriptExitException exit) {
    }
  }

  /**
   * Reads one start tag from offset, which must stand on its <, and returns the element left open:
   * the new element when it has content, else the parent. Attribute values may be quoted or bare;
   * an attribute without = gets an empty value, and an empty name skips one character so the loop
   * advances.
   */
  private ContextInfo readElement(ContextInfo parent) throws RSBException {
    int start = offset;
    offset++;
    String name = readName();
    Vector attributes = new Vector();
    Hashtable namespaces = new Hashtable();
    boolean empty = false;
    while (offset < text.length()) {
      char c = text.charAt(offset);
      if (Character.isWhitespace(c)) {
        offset++;
      } else if (c == '>') {
        offset++;
        break;
      } else if (c == '/' && text.startsWith("/>", offset)) {
        offset += 2;
        empty = true;
        break;
      } else {
        String attributeName = readName();
        if (attributeName.length() == 0) {
          offset++;
          continue;
        }
        String value = "";
        skipSpace();
        if (offset < text.length() && text.charAt(offset) == '=') {
          offset++;
          skipSpace();
          value = decode(readValue());
        }
        // Namespace declarations are not attributes of the element.
        if (attributeName.equals("xmlns") || attributeName.startsWith("xmlns:"))
          namespaces.put(attributeName.length() > 5 ? attributeName.substring(6) : "", value);
        else
          attributes.addElement(new TagAttribute(attributeName, value));
        // The prefix counts as a keyword prefix at once, so it already applies to this element's
        // own name in the checks below.
        if (attributeName.startsWith("xmlns:") && value.indexOf("/rsbscript/") != -1)
          keywordPrefixes.addElement(attributeName.substring(6));
      }
    }
    // A non-keyword element with no parent becomes the document root, since there is no open
    // element to hold it as text.
    if (parent != null && !isKeyword(name) && !inInfo(parent)) {
      // Markup outside the keywords is output, as text of the script.
      addText(parent, text.substring(start, offset));
      return parent;
    }
    ContextInfo element = new ContextInfo(name, parent, this, lineAt(start));
    element.attributes = attributes;
    element.namespaces = namespaces;
    if (parent == null)
      document = element;
    else
      parent.addChild(element);
    // The handler class is looked up by the element's local name, not its prefixed name.
    String handlerClass = isKeyword(name) ? (String) keywords.get(element.getLocalName()) : null;
    // A non-empty print body is taken verbatim up to the first occurrence of its close tag, so
    // markup and entities inside it are neither parsed nor decoded; the element is then treated as
    // empty.
    if ("BriroLor.PrintNode".equals(handlerClass) && !empty) {
      String close = "</" + name + ">";
      int end = text.indexOf(close, offset);
      end = end == -1 ? text.length() : end;
      element.text = text.substring(offset, end);
      offset = Math.min(text.length(), end + close.length());
      empty = true;
    }
    // Non-keyword elements, which arise only at the root or under info, get no handler.
    if (isKeyword(name))
      element.handler = createHandler(element, handlerClass);
    // An empty element is finished at once, and its parent stays the open element.
    if (empty) {
      finish(element);
      return parent;
    }
    return element;
  }

  /**
   * A constructor that throws an RSBException passes it on unchanged, and any other cause becomes
   * a FormatException. A class that cannot be found, built or linked counts as an unknown keyword:
   * an error in strict mode, otherwise a handler that writes the element's children.
   */
  private Object createHandler(ContextInfo element, String handlerClass) throws RSBException {
    try {
      if (handlerClass != null) {
        Constructor constructor = Class.forName(handlerClass).getDeclaredConstructor(ContextInfo.class);
        constructor.setAccessible(true);
        return constructor.newInstance(element);
      }
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof RSBException)
        throw (RSBException) e.getCause();
      throw new FormatException(element.getName(), CryptoException2.describe(e.getCause()), element);
    } catch (ReflectiveOperationException | LinkageError e) {
    }
    if (strictMode)
      throw new FormatException(element.getName(), "Unknown keyword " + element.getName() + ".", element);
    return new ValueWriter() {
      public void write2(RequestContext context) throws RSBException {
        element.writeChildren(context);
      }

      public String getName() {
        return "";
      }
    };
  }

  /**
   * Called after an element's children have been added, so a Transformable parent handler receives
   * each child complete.
   */
  private void finish(ContextInfo element) throws RSBException {
    ContextInfo parent = element.getParent();
    if (parent != null && parent.handler instanceof Transformable)
      ((Transformable) parent.handler).register(element);
  }

  /**
   * Text that is blank, has no open element or stands inside info is dropped. Consecutive pieces
   * merge into a trailing text node, so text, a CDATA section and more text give one PrintNode.
   */
  private void addText(ContextInfo parent, String value) throws RSBException {
    if (parent == null || value.trim().length() == 0)
      return;
    if (inInfo(parent))
      return;
    Vector children = parent.getChildren();
    if (children.size() > 0) {
      ContextInfo last = (ContextInfo) children.lastElement();
      if (last.getName().equals(ContextInfo.TEXT) && last.handler instanceof PrintNode) {
        ((PrintNode) last.handler).appendText(value);
        return;
      }
    }
    ContextInfo node = new ContextInfo(ContextInfo.TEXT, parent, this, lineAt(offset));
    node.text = value;
    parent.addChild(node);
    node.handler = new PrintNode(node);
    finish(node);
  }

  /**
   * A name is a keyword only by its prefix, e.g. rsb:foo, even when the table holds no handler for
   * foo.
   */
  private boolean isKeyword(String name) {
    int colon = name.indexOf(':');
    return colon != -1 && keywordPrefixes.contains(name.substring(0, colon));
  }

  private boolean inInfo(ContextInfo element) {
    return element.handler instanceof InfoTag;
  }

  /**
   * Stops at whitespace, =, > or />, so a name may hold any other character, including quotes and
   * a lone slash.
   */
  private String readName() {
    int start = offset;
    while (offset < text.length()) {
      char c = text.charAt(offset);
      if (Character.isWhitespace(c) || c == '=' || c == '>' || (c == '/' && text.startsWith("/>", offset)))
        break;
      offset++;
    }
    return text.substring(start, offset);
  }

  /**
   * Quoted values run to the matching quote and may hold > or spaces; an unclosed quote runs to
   * the end. Bare values stop at whitespace, > or />, so value=a/b keeps a/b.
   */
  private String readValue() {
    if (offset >= text.length())
      return "";
    char quote = text.charAt(offset);
    if (quote == '"' || quote == '\'') {
      int end = text.indexOf(quote, offset + 1);
      end = end == -1 ? text.length() : end;
      String value = text.substring(offset + 1, end);
      offset = Math.min(text.length(), end + 1);
      return value;
    }
    int start = offset;
    while (offset < text.length()) {
      char c = text.charAt(offset);
      if (Character.isWhitespace(c) || c == '>' || (c == '/' && text.startsWith("/>", offset)))
        break;
      offset++;
    }
    return text.substring(start, offset);
  }

  private void skipSpace() {
    while (offset < text.length() && Character.isWhitespace(text.charAt(offset)))
      offset++;
  }

  private int skipPast(String end) {
    int at = text.indexOf(end, offset);
    return at == -1 ? text.length() : at + end.length();
  }

  /**
   * Counts newlines before the position, rescanning from the start each time, to give a 1-based
   * line number.
   */
  private int lineAt(int at) {
    int line = 1;
    for (int i = 0; i < at && i < text.length(); i++)
      if (text.charAt(i) == '\n')
        line++;
    return line;
  }

  /**
   * Replaces the five named entities and decimal or hex character references; an ampersand whose
   * semicolon is missing or more than ten characters away, or an unknown entity, is kept as is.
   * For example, a&lt;b&#65; gives a<bA, while &foo; stays &foo;.
   */
  static String decode(String value) {
    if (value.indexOf('&') == -1)
      return value;
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      int semi = c == '&' ? value.indexOf(';', i) : -1;
      if (semi == -1 || semi - i > 10) {
        out.append(c);
        continue;
      }
      String entity = value.substring(i + 1, semi);
      String replacement = entity.equals("amp") ? "&" : entity.equals("lt") ? "<" : entity.equals("gt") ? ">"
          : entity.equals("quot") ? "\"" : entity.equals("apos") ? "'" : null;
      try {
        // A numeric reference that fails to parse leaves replacement as it was, so its text is
        // kept.
        if (entity.startsWith("#x"))
          replacement = String.valueOf((char) Integer.parseInt(entity.substring(2), 16));
        else if (entity.startsWith("#"))
          replacement = String.valueOf((char) Integer.parseInt(entity.substring(1)));
      } catch (NumberFormatException e) {
      }
      if (replacement == null) {
        out.append(c);
        continue;
      }
      out.append(replacement);
      i = semi;
    }
    return out.toString();
  }
}
