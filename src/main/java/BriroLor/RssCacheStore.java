/*
 * Builds one RSS 2.0 document in memory from a vector of FeedInfo items, then writes it as UTF-8
 * through the file service looked up from the request context. Each attribute value becomes its
 * own attr element, so a name with three values gives three attr elements.
 */
package BriroLor;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

import belvomex.RSBFileService;

/**
 * Writes cached items as an RSS document, one <item> per item and one <attr name="..."> per
 * value, which CachedFeedReader reads back.
 */
class RssCacheStore {
  static void saveCache(RequestContext context, Vector items, String cacheFile) throws Exception {
    StringBuffer rss = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel>");
    for (int i = 0; i < items.size(); i++) {
      FeedInfo item = (FeedInfo) items.elementAt(i);
      rss.append("<item>");
      // Attr elements follow the order in which the attribute table's keys enumerate, while the
      // values of one name keep their vector order.
      for (Enumeration names = item.getAttributes().keys(); names.hasMoreElements(); ) {
        String name = (String) names.nextElement();
        Vector values = (Vector) item.getAttributes().get(name);
        for (int j = 0; j < values.size(); j++)
          rss.append("<attr name=\"").append(escape(name)).append("\">").append(escape((String) values.elementAt(j))).append("</attr>");
      }
      rss.append("</item>");
    }
    rss.append("</channel></rss>");
    // The stream is opened only after the whole document is built; the finally block closes it
    // even when the write throws.
    OutputStream out = ((RSBFileService) context.lookup("file.service")).openWrite(cacheFile, "w", false);
    try {
      out.write(rss.toString().getBytes(StandardCharsets.UTF_8));
    } finally {
      out.close();
    }
  }

  /**
   * The ampersand is replaced first so that the entities added by the later replacements are not
   * escaped again, e.g. a<b&c becomes a&lt;b&amp;c.
   */
  static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
