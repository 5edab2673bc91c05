/*
 * Collects cache text as it arrives in pieces. It cuts out each complete item at its closing tag
 * and parses the name and value pairs of its attr elements into an item for the request context.
 */
package BriroLor;

import belvomex.RSBException;

/**
 * Reads a cache file written by RssCacheStore as its text arrives, and pushes each complete
 * item to the running script.
 */
class CachedFeedReader {
  private RequestContext context;
  private StringBuffer pending = new StringBuffer();

  CachedFeedReader(RequestContext context) {
    this.context = context;
  }

  void append(String text) throws RSBException {
    pending.append(text);
    int end;
    while ((end = pending.indexOf("</item>")) != -1) {
      int start = pending.indexOf("<item>");
      // Text with no opening tag before the end tag still yields an item, an empty one; for
      // "<item>a</item>" the body is "a".
      String item = start == -1 || start > end ? "" : pending.substring(start + 6, end);
      pending.delete(0, end + 7);
      pushItem(item);
    }
  }

  private void pushItem(String text) throws RSBException {
    NamespaceAttributes item = new NamespaceAttributes();
    int at = 0;
    while ((at = text.indexOf("<attr name=\"", at)) != -1) {
      int nameEnd = text.indexOf("\">", at);
      int valueEnd = text.indexOf("</attr>", nameEnd);
      if (nameEnd == -1 || valueEnd == -1)
        break;
      // 12 is the length of the opening text up to the quote; a pair without its end marks stops
      // the parse, keeping the pairs already read.
      item.appendValue(ScriptFile.decode(text.substring(at + 12, nameEnd)), ScriptFile.decode(text.substring(nameEnd + 2, valueEnd)));
      at = valueEnd + 7;
    }
    context.pushItem(item);
  }
}
