package BriroLor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a document's node tree to a file in a compact binary format.
 */
class HeaderWriter {
  
  /**
   * Saves the specified document to the specified file.
   */
  public void saveToFile(XmlParser doc, String path) throws MessageException {
    // Writes a two-byte header, then the nodes depth-first in preorder, each child's whole subtree
    // before its next sibling.
    OutputStream out = null;
    
    try {
      // Open the output stream...
      out = new FileOutputStream(new File(path));
    
      // Write the magic header...
      writeMagic(out);
    
      // Write the root node (and all subtrees)...
      writeNode(out, doc.currentNode);
    } catch (Exception e) {
        throw new MessageException(e);
    } finally {
    
      // Close the stream...
      if (out != null) {
        // Errors on close are ignored so that they cannot hide an earlier error.
        try { out.close(); } catch (IOException ex) { }
      }
    }
  }
  
  private void writeMagic(OutputStream out) throws IOException {
    byte[] magic = new byte[] { 0x7, 0x2 };
    out.write(magic, 0, magic.length);
  }
  
  private void writeNode(OutputStream out, XmlNode node) throws IOException {
    // Write entry data...
    writeString(out, node.getName());
    writeString(out, node.getValue());
    writeString(out, node.content.toString());
    
    // Write attributes...
    writeInt(out, node.attributes.size());
    // The attribute count is written first so that a reader knows how many entries follow.
    for (int i = 0; i < node.attributes.size(); i++) {
      writeEntry(out, (XmlAttribute)node.attributes.get(i));
    }
    
    // Write properties...
    writeString(out, node.getText());
    
    // Write all of its children...
    for (XmlNode t = node.getFirstChild(); t != null; t = t.getNextSibling()) {
      writeNode(out, t);
    }
  }
  
  private void writeEntry(OutputStream out, XmlAttribute attr) throws IOException {
    String s = attr.getPrefix();
    
    if ((s != null) && (s.length() > 0)) {
      // A non-empty prefix is joined to the name with ':', as in "x:id".
      writeString(out, s + ':' + attr.getName());
    }
    else {
      writeString(out, attr.getName());
    }
    
    writeString(out, attr.getValue());
    writeString(out, attr.getNamespaceUri());
  }
  
  
  private void writeString(OutputStream out, String s) throws IOException {
    // Null and empty strings are written the same way, as a length of 0, so a reader cannot tell
    // them apart.
    if ((s == null) || (s.length() == 0)) {
      writeInt(out, 0);
    }
    else {
      // The length written is the count of characters, which matches the byte count only if
      // StringUtil.toBytes gives one byte per character.
      writeInt(out, s.length());
      byte[] bytes = StringUtil.toBytes(s);
      out.write(bytes, 0, bytes.length);
    }
  }
  
  private void writeInt(OutputStream out, int val) throws IOException {
    byte[] buf = StringUtil.intBytes(val);
    out.write(buf, 0, buf.length);
  }
}
