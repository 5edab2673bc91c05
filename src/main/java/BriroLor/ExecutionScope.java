/*
 * Pulls the prefix and name values out of a namespace declaration string, and setNamespace builds
 * the matching xmlns attribute.
 */
package BriroLor;

/**
 * Reads a namespace declaration of the form <ns prefix='p' name='uri'/>, quoted or not.
 */
public class ExecutionScope {
  public String prefix;
  public String uri;
  /** The xmlns attribute that binds prefix to uri, as setNamespace last made it. */
  public String declaration;

  public ExecutionScope() {
  }

  public ExecutionScope(String declaration) {
    parse(declaration);
  }

  public void setNamespace(String prefix, String uri) {
    this.prefix = prefix;
    this.uri = uri;
    declaration = "xmlns:" + prefix + "=\"" + XmlUtil.escape(uri) + "\"";
  }

  /**
   * Leaves declaration unchanged; a key that is absent sets its field to null.
   */
  public void parse(String declaration) {
    prefix = valueOf(declaration, "prefix");
    uri = valueOf(declaration, "name");
  }

  private static String valueOf(String declaration, String key) {
    if (declaration == null)
      return null;
    int at = declaration.indexOf(key + "=");
    if (at == -1)
      return null;
    at += key.length() + 1;
    if (at >= declaration.length())
      return null;
    // A quoted value ends at the matching quote. An unquoted one ends at whitespace, '>' or "/>",
    // so name=urn:x/> gives "urn:x".
    char quote = declaration.charAt(at);
    int end;
    if (quote == '\'' || quote == '"') {
      at++;
      end = declaration.indexOf(quote, at);
    } else {
      end = at;
      while (end < declaration.length() && !Character.isWhitespace(declaration.charAt(end)) && declaration.charAt(end) != '>'
          && !declaration.startsWith("/>", end))
        end++;
    }
    // An unclosed quote (-1) or an empty value gives null, never "".
    if (end == -1 || end == at)
      return null;
    return declaration.substring(at, end);
  }
}
