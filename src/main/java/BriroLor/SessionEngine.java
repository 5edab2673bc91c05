package BriroLor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * A session over a table held as text: a row a line, fields separated by tabs, the first row
 * naming the columns and the first column holding each row's id. The buffer holds changed or new
 * rows in the same form; finish() merges them into the text, asking the row callbacks row by row,
 * column by column and once more before the merged text is kept.
 */
class SessionEngine {

  /** Set by the owner while it applies its initial properties. */
  public boolean initializing = false;

  private SessionCallbacks rowCallbacks;
  private SessionCallbacks dataCallbacks;
  private boolean guiAvailable = false;
  private boolean closed = false;
  private String text = "";
  private String buffer = "";

  /**
   * Row and column events go to rowCallbacks, streams that hold no text to dataCallbacks.
   */
  public SessionEngine(SessionCallbacks rowCallbacks, SessionCallbacks dataCallbacks) throws EngineException {
    this.rowCallbacks = rowCallbacks;
    this.dataCallbacks = dataCallbacks;
  }

  public void setGuiAvailable(boolean guiAvailable) {
    this.guiAvailable = guiAvailable;
  }

  public String getText() {
    return text;
  }

  public void setText(String value) throws EngineException {
    checkOpen();
    text = value == null ? "" : value;
  }

  public String getBuffer() {
    return buffer;
  }

  public void setBuffer(String value) throws EngineException {
    checkOpen();
    buffer = value == null ? "" : value;
  }

  public void reset() throws EngineException {
    checkOpen();
    text = "";
    buffer = "";
  }

  /** Ends the session; pending buffer rows are dropped. */
  public void close() throws EngineException {
    // A second close() throws, since the session is already closed.
    checkOpen();
    buffer = "";
    closed = true;
  }

  /**
   * Comma-separated text in the session's form: fields split at commas outside double quotes,
   * the quotes removed and doubled quotes made single.
   */
  public String convert(String csstext) throws EngineException {
    StringBuilder out = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < csstext.length(); i++) {
      char c = csstext.charAt(i);
      if (c == '"') {
        // Inside quotes, a doubled quote becomes one literal quote; any other quote opens or
        // closes a field. For example, a,"b,""c""" becomes a<TAB>b,"c".
        if (quoted && i + 1 < csstext.length() && csstext.charAt(i + 1) == '"') {
          out.append('"');
          i++;
        } else {
          quoted = !quoted;
        }
      } else if (c == ',' && !quoted) {
        out.append('\t');
      } else if (c != '\r' || quoted) {
        out.append(c);
      }
    }
    // An unclosed quote throws instead of returning a partial conversion.
    if (quoted) {
      throw new EngineException(2, "Unterminated quoted field.");
    }
    return out.toString();
  }

  public void readFrom(InputStream in) throws EngineException {
    String read = readText(in);
    // Null means the stream was binary and went to the data callbacks; the text stays unchanged.
    if (read != null) {
      text = read;
    }
  }

  /** Adds the rows of the stream, without its header row, after the text's rows. */
  public void appendFrom(InputStream in) throws EngineException {
    String read = readText(in);
    if (read == null) {
      return;
    }
    int headerEnd = read.indexOf('\n');
    // An empty text takes the whole stream, header included. A stream of only one line with no
    // newline adds nothing.
    String rows = text.length() == 0 ? read : headerEnd < 0 ? "" : read.substring(headerEnd + 1);
    // A "\n" is inserted only when both parts are non-empty and the text lacks a trailing newline.
    text = text.length() == 0 || text.endsWith("\n") || rows.length() == 0 ? text + rows : text + "\n" + rows;
  }

  public void writeTo(OutputStream out) throws EngineException {
    try {
      out.write(text.getBytes(StandardCharsets.UTF_8));
      out.flush();
    }
    catch (IOException ex) {
      throw new EngineException(3, "Cannot write the session text: " + ex.getMessage());
    }
  }

  /**
   * The stream's UTF-8 text; a stream holding NUL bytes is no text and goes to the data
   * callbacks as (bytes, type, length, 0) instead, giving null.
   */
  private String readText(InputStream in) throws EngineException {
    checkOpen();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      in.transferTo(bytes);
    }
    catch (IOException ex) {
      throw new EngineException(3, "Cannot read the session text: " + ex.getMessage());
    }
    byte[] data = bytes.toByteArray();
    // A single zero byte anywhere marks the whole stream as binary.
    for (int i = 0; i < data.length; i++) {
      if (data[i] == 0) {
        dataCallbacks.notifyBinaryData(data, "application/octet-stream", data.length, 0);
        return null;
      }
    }
    return new String(data, StandardCharsets.UTF_8);
  }

  /**
   * Merges the buffer rows into the text by id. Column status 1 marks a new row, 0 a changed one.
   */
  public void finish() throws EngineException {
    checkOpen();
    Vector rows = parse(text);
    Vector changes = parse(buffer);
    // The buffer is emptied before merging, so pending rows are lost even if the merge throws or
    // save is cleared.
    buffer = "";
    // A buffer with no rows below its header leaves the text untouched.
    if (changes.size() < 2) {
      return;
    }
    String[] changeHeader = (String[]) changes.elementAt(0);
    // An empty text adopts the buffer's header as its own.
    if (rows.isEmpty()) {
      rows.addElement(changeHeader);
    }
    String[] header = (String[]) rows.elementAt(0);
    Vector changed = new Vector();
    for (int r = 1; r < changes.size(); r++) {
      String[] change = (String[]) changes.elementAt(r);
      int id;
      try {
        // Ids are compared as numbers written back as text: " 7" in the buffer matches "7" in the
        // text, but not "007".
        id = Integer.parseInt(change[0].trim());
      }
      catch (NumberFormatException ex) {
        throw new EngineException(4, "Invalid row id: " + change[0]);
      }
      boolean[] suppress = {false};
      rowCallbacks.notifyRowStatus(id, suppress);
      if (suppress[0]) {
        continue;
      }
      String[] row = null;
      // When ids repeat, the first row with that id is used.
      for (int i = 1; i < rows.size() && row == null; i++) {
        String[] candidate = (String[]) rows.elementAt(i);
        if (candidate[0].trim().equals(String.valueOf(id))) {
          row = candidate;
        }
      }
      int status = row == null ? 1 : 0;
      String[] merged = new String[header.length];
      for (int c = 0; c < header.length; c++) {
        // Starts from the existing row cut or padded to the header's width; a new row gets its id
        // and empty fields.
        merged[c] = row != null && c < row.length ? row[c] : c == 0 ? String.valueOf(id) : "";
      }
      boolean any = false;
      // Buffer column 0 holds the id and is never merged. Columns are matched by name, ignoring
      // case and surrounding spaces.
      for (int c = 1; c < changeHeader.length && c < change.length; c++) {
        int column = indexOf(header, changeHeader[c]);
        if (column < 0) {
          throw new EngineException(5, "No such column: " + changeHeader[c]);
        }
        // Unchanged values raise no column event.
        if (change[c].equals(merged[column])) {
          continue;
        }
        boolean[] skip = {false};
        rowCallbacks.notifyColumnData(header[column], id, status, row == null ? null : merged[column], skip);
        if (!skip[0]) {
          merged[column] = change[c];
          any = true;
        }
      }
      // A row whose columns were all skipped or unchanged is neither stored nor reported.
      if (any) {
        if (row == null) {
          rows.addElement(merged);
        } else {
          rows.setElementAt(merged, rows.indexOf(row));
        }
        rowCallbacks.notifyRowChanged(id);
        changed.addElement(String.valueOf(id));
      }
    }
    boolean[] save = {true};
    // With no changed rows, save stays true and the text is still rewritten in normalized form.
    if (!changed.isEmpty()) {
      String[] range = new String[changed.size()];
      changed.copyInto(range);
      rowCallbacks.notifyRowsChanged(range, save);
    }
    // The rewrite joins fields with tabs, ends every line with '\n' and drops the old blank lines.
    if (save[0]) {
      StringBuilder out = new StringBuilder();
      for (int r = 0; r < rows.size(); r++) {
        out.append(String.join("\t", (String[]) rows.elementAt(r))).append('\n');
      }
      text = out.toString();
    }
  }

  private static Vector parse(String table) {
    Vector rows = new Vector();
    // Blank lines are skipped. The -1 keeps trailing empty fields, so "1\tx\t" has three fields.
    String[] lines = table.split("\r?\n");
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].length() > 0) {
        rows.addElement(lines[i].split("\t", -1));
      }
    }
    return rows;
  }

  private static int indexOf(String[] header, String name) {
    for (int i = 0; i < header.length; i++) {
      if (header[i].trim().equalsIgnoreCase(name.trim())) {
        return i;
      }
    }
    return -1;
  }

  private void checkOpen() throws EngineException {
    if (closed) {
      throw new EngineException(1, "The session is closed.");
    }
  }
}
