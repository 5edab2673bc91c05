/*
 * Parses JSON by recursive descent over the text and at fields. parse resets them, readValue walks
 * one value and adds object members and array elements as child nodes, and skipString, skipSpace,
 * peek and expect move the index forward. Since position lives in fields, each parse holds the
 * lock so two parses cannot share it. The new tree replaces root only after setBuildTree(true).
 * getNode then walks root by child names.
 */
package BriroLor;

import belvomex.RSBException;

/**
 * Reads JSON text into a tree of JsonNode under a root named "json", when building a tree is
 * asked for; nodes are found by path, e.g. "/" or "/d/results". Parses are serialized on the
 * given lock.
 */
class JsonReader {
  private JsonNode root;
  private Object lock;
  private boolean buildTree;
  private String text;
  private int at;

  JsonReader(JsonNode root, Object lock) {
    this.root = root;
    // With no lock given, the reader locks on itself, so parses on one reader still take turns.
    this.lock = lock == null ? this : lock;
  }

  void setBuildTree(boolean buildTree) {
    this.buildTree = buildTree;
  }

  void parse(String data) throws RSBException {
    synchronized (lock) {
      text = data;
      at = 0;
      JsonNode top = new JsonNode("json");
      readValue(top);
      skipSpace();
      if (at < text.length())
        throw error("unexpected text after the value");
      // The tree is built even when buildTree is false, so parse still acts as a syntax check. In
      // that case root keeps its earlier value, and that is what getNode reads.
      if (buildTree)
        root = top;
    }
  }

  JsonNode getNode(String path) {
    JsonNode node = root;
    // Empty names from leading, trailing or doubled slashes are skipped, so "/" returns root.
    // "/d/results" takes child d, then its child results. The first matching name wins, and a
    // missing name yields null.
    String[] names = path.split("/");
    for (int i = 0; i < names.length && node != null; i++)
      if (names[i].length() > 0)
        node = node.getChild(names[i]);
    return node;
  }

  private void readValue(JsonNode node) throws RSBException {
    skipSpace();
    if (at >= text.length())
      throw error("a value is missing");
    char c = text.charAt(at);
    if (c == '{') {
      at++;
      skipSpace();
      // An empty object or array adds no children and leaves the node's value null.
      if (peek() == '}') {
        at++;
        return;
      }
      while (true) {
        skipSpace();
        int start = at;
        skipString();
        String key = unquote(text.substring(start, at));
        skipSpace();
        expect(':');
        JsonNode child = new JsonNode(key);
        readValue(child);
        node.addChild(child);
        skipSpace();
        if (peek() == ',') {
          at++;
          continue;
        }
        expect('}');
        return;
      }
    }
    if (c == '[') {
      at++;
      skipSpace();
      if (peek() == ']') {
        at++;
        return;
      }
      while (true) {
        // Array elements take the array's own name, so key a holding [1,2] gets two children named
        // a, and getChild finds only the first.
        JsonNode child = new JsonNode(node.getName());
        readValue(child);
        node.addChild(child);
        skipSpace();
        if (peek() == ',') {
          at++;
          continue;
        }
        expect(']');
        return;
      }
    }
    int start = at;
    if (c == '"') {
      skipString();
    } else {
      while (at < text.length() && ",}] \t\r\n".indexOf(text.charAt(at)) == -1)
        at++;
      String word = text.substring(start, at);
      // The number pattern needs a digit before any dot, so 1.5, -2 and 3e10 pass, while .5, +1
      // and 1. fail.
      if (!word.equals("true") && !word.equals("false") && !word.equals("null") && !word.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?"))
        throw error("'" + word + "' is not a value");
    }
    node.setValue(text.substring(start, at));
  }

  private void skipString() throws RSBException {
    if (peek() != '"')
      throw error("a string is missing");
    for (at++; at < text.length(); at++) {
      char c = text.charAt(at);
      // A backslash skips the next character, so an escaped quote does not end the string.
      if (c == '\\')
        at++;
      else if (c == '"') {
        at++;
        return;
      }
    }
    throw error("a string is not closed");
  }

  private static String unquote(String quoted) {
    StringBuffer out = new StringBuffer();
    // The bounds drop the first and last characters, which are the quotes that skipString
    // required.
    for (int i = 1; i < quoted.length() - 1; i++) {
      char c = quoted.charAt(i);
      if (c == '\\' && i + 1 < quoted.length() - 1) {
        c = quoted.charAt(++i);
        if (c == 'n') c = '\n';
        else if (c == 't') c = '\t';
        else if (c == 'r') c = '\r';
        else if (c == 'b') c = '\b';
        else if (c == 'f') c = '\f';
        else if (c == 'u' && i + 4 < quoted.length()) {
          c = (char) Integer.parseInt(quoted.substring(i + 1, i + 5), 16);
          i += 4;
        }
      }
      out.append(c);
    }
    return out.toString();
  }

  private char peek() {
    return at < text.length() ? text.charAt(at) : 0;
  }

  private void expect(char c) throws RSBException {
    if (peek() != c)
      throw error("'" + c + "' is missing");
    at++;
  }

  private void skipSpace() {
    while (at < text.length() && Character.isWhitespace(text.charAt(at)))
      at++;
  }

  private RSBException error(String what) {
    // at is the zero-based index where parsing stopped.
    return new RSBException("rsb:json", "Invalid JSON at position " + at + ": " + what + ".");
  }
}
