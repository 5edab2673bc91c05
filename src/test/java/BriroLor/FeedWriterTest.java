package BriroLor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import belvomex.RSBCallback;
import belvomex.RSBException;
import belvomex.RSBItem;

class FeedWriterTest {
  /** The items a script pushes, written as they come through a feed writer, then the footer. */
  private static String render(FeedWriter writer) throws Exception {
    final RequestContext context = new RequestContext();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    context.setOutputStream(out);
    context.getMeta().setValue("rss:title", "News");
    context.addListener(new RSBCallback() {
      public void fireItem(RSBItem item) throws RSBException {
        writer.writeItem(context, (NamespaceAttributes) item);
      }
    });
    ScriptFile script = new ScriptFile(null);
    script.run(null, "feed.rsb", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"
        + "<rsb:set attr=\"o.rss:title\" value=\"A &amp; B\"/><rsb:push item=o/></rsb:script>", null, null);
    script.runWith(context);
    writer.finish(context);
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  @Test
  void pushedItemRendersAsRssAndAtom() throws Exception {
    String rss = render(new RssWriter());
    assertTrue(rss.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" "));
    assertTrue(rss.contains("<title>News</title><item>\n<title>A &amp; B</title>\n</item>\n</channel>\n</rss>\n"), rss);
    String atom = render(new AtomFeedWriter());
    assertTrue(atom.contains(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "), atom);
    assertTrue(atom.endsWith("<title>News</title><entry><title>A &amp; B</title></entry></feed>\n"), atom);
  }
}
