/*
 * Builds the body of a JSON string, without the quotes, escaping the text one char at a time.
 */
package BriroLor;

/**
 * Escapes text for a JSON string literal.
 */
class StringEscaper {
  static String escapeJson(String text) {
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '"': out.append("\\\""); break;
        case '\\': out.append("\\\\"); break;
        case '\n': out.append("\\n"); break;
        case '\r': out.append("\\r"); break;
        case '\t': out.append("\\t"); break;
        case '\b': out.append("\\b"); break;
        case '\f': out.append("\\f"); break;
        default:
          if (c < 0x20)
            out.append(String.format("\\u%04x", (int) c));
          else
            out.append(c);
      }
    }
    return out.toString();
  }
}
