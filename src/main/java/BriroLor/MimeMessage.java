/*
 * Builds and parses a multipart MIME message whose parts are set by index through the setPart
 * methods. build draws a fresh random boundary and writes the headers: MIME-Version, the non-empty
 * document fields and named properties as encoded headers, then Content-Type. It then encodes
 * every part between boundary lines into the body, with the thumbnail first as an inline part.
 * load reads a whole stream, resets, splits the headers from the body at the first empty line, and
 * sorts the headers into fields, properties and Content-Type. It then cuts the body at each
 * boundary line into parts, taking the thumbnail back out by its Content-ID. Both hold the shared
 * lock and report percent progress, and each part read, to an owner that is a DataListener.
 */
package BriroLor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Vector;

/**
 * A multipart MIME message. Built from parts set one by one (encode: headers with the boundary,
 * and the body), or read back into parts (load). As a document it carries a title, author,
 * subject, category and named properties as headers, a thumbnail as an inline part, and its
 * other parts as attachments; load and save read and write it whole on streams.
 */
public class MimeMessage {
  /**
   * Action codes accepted by doAction; any other value is rejected with error 202.
   */
  public static final int ENCODE = 4;
  public static final int RESET = 5;
  /**
   * Content-ID that marks the thumbnail part: build gives it to the thumbnail, and load moves any
   * part with this ID out of the parts list and into the thumbnail.
   */
  private static final String THUMBNAIL_ID = "<thumbnail>";

  /** Set while the owner gives its defaults. */
  public boolean initializing = false;
  private final Object owner;
  /**
   * Falls back to this object when no lock is given; build, reset, load and save all synchronize
   * on it.
   */
  private final Object lock;
  /**
   * Holds MimeBodyPart entries or null slots; the setPart methods need the slot to exist already,
   * so the vector is grown through getParts() or by load.
   */
  private final Vector parts = new Vector();
  /**
   * NamedValue2 entries; load fills it with every header that is not a document field,
   * MIME-Version or a Content- header.
   */
  private final Vector properties = new Vector();
  private String contentType = "multipart/mixed";
  /**
   * Empty until build or load; load leaves it empty when the message has no boundary parameter.
   */
  private String boundary = "";
  private String headers = "";
  private byte[] encoded = new byte[0];
  /**
   * Only build checks this count, and the thumbnail part is not counted; load adds parts without a
   * limit.
   */
  private int maxParts = 100;
  /** Largest message, in bytes, that is built or loaded; -1 for no limit. */
  private long sizeLimit = -1;
  private boolean guiAvailable = false;
  private String title = "";
  private String author = "";
  private String subject = "";
  private String category = "";
  private byte[] thumbnail = new byte[0];
  /**
   * Encodes header values in build and decodes them in load.
   */
  private BaseClient.TextDecoder codec = new BaseClient.TextDecoder();
  /**
   * Kept between load(stream) and load(), and closed by close().
   */
  private InputStream source = null;
  /**
   * Kept between save(stream), save() and flush(), and closed by close().
   */
  private OutputStream target = null;

  /** A DataListener owner hears the progress of load and save and each part read. */
  public MimeMessage(Object owner, Object lock) {
    this.owner = owner;
    this.lock = lock != null ? lock : this;
  }

  /** Gets ("MaxParts") or sets ("MaxParts=10") a setting; MaxParts is the most parts a message may have. */
  public String config(String setting) {
    // Only MaxParts is known; any other name fails with error 110, a query returns the current
    // count as text, and a set returns an empty string.
    ArchiveOption option = new ArchiveOption(setting);
    if (!option.matches("MaxParts")) {
      throw new CryptoException(110, "Unknown setting: " + setting + ".");
    }
    if (option.isQuery()) {
      return "" + this.maxParts;
    }
    this.maxParts = option.getInt();
    return "";
  }

  public boolean isGuiAvailable() { return this.guiAvailable; }
  public void setGuiAvailable(boolean available) { this.guiAvailable = available; }
  /**
   * Any negative limit is stored as -1, which checkSize reads as no limit.
   */
  public void setSizeLimit(int limit) { this.sizeLimit = limit < 0 ? -1 : limit; }
  /**
   * Returns the live vector, not a copy, so changes made through it are what build encodes.
   */
  public Vector getParts() { return this.parts; }

  /** The text codec whose charset encodes the header words. */
  public void setSettings(BaseClient.TextDecoder codec) {
    this.codec = codec != null ? codec : new BaseClient.TextDecoder();
  }

  public String getContentType() { return this.contentType; }
  /**
   * A null or blank type falls back to multipart/mixed; other values are stored trimmed.
   */
  public void setContentType(String contentType) { this.contentType = contentType != null && contentType.trim().length() > 0 ? contentType.trim() : "multipart/mixed"; }
  public String getBoundary() { return this.boundary; }
  /** The headers made by the last build: MIME-Version, the document's headers and Content-Type. */
  public String getHeaders() { return this.headers; }
  /** The body made by the last build. */
  public byte[] getEncoded() { return this.encoded; }

  /**
   * Bounds-checks the index and creates an empty part in a null slot on first use, so the setPart
   * methods never see null.
   */
  private MimeBodyPart part(int index) {
    if (index < 0 || index >= this.parts.size()) {
      throw new CryptoException(202, "Invalid part index: " + index + ".");
    }
    if (this.parts.elementAt(index) == null) {
      this.parts.setElementAt(new MimeBodyPart(), index);
    }
    return (MimeBodyPart) this.parts.elementAt(index);
  }

  /**
   * Each setter goes through part(), so an index outside 0 to size-1 throws error 202.
   */
  public void setPartData(int index, byte[] data) { this.part(index).setData(data); }
  public void setPartFile(int index, String path) { this.part(index).setPath(path); }
  public void setPartEncoding(int index, int encoding) { this.part(index).setTransferEncoding(encoding); }
  public void setPartContentType(int index, String type) { this.part(index).setType(type); }
  public void setPartParameters(int index, String parameters) { this.part(index).setParameters(parameters); }
  public void setPartContentId(int index, String id) { this.part(index).setId(id); }
  public void setPartDisposition(int index, String disposition) { this.part(index).setDisposition(disposition); }
  public void setPartHeaders(int index, String headers) { this.part(index).setHeaders(headers); }

  /** ENCODE builds the message, RESET clears it. */
  public void doAction(int action) {
    switch (action) {
      case ENCODE:
        this.build();
        break;
      case RESET:
        this.reset();
        break;
      default:
        throw new CryptoException(202, "Invalid action: " + action + ".");
    }
  }

  /** Encodes the parts: a new boundary, the headers and the body. */
  public void build() {
    synchronized (this.lock) {
      // Checked before anything is changed, so a rejected build keeps the previous boundary,
      // headers and body.
      if (this.parts.size() > this.maxParts) {
        throw new CryptoException(202, "The message has " + this.parts.size() + " parts, more than MaxParts (" + this.maxParts + ").");
      }
      // Twelve SecureRandom bytes encoded through StringUtil make a boundary that changes on every
      // build, so headers and body are only valid together from the same build.
      byte[] random = new byte[12];
      new SecureRandom().nextBytes(random);
      this.boundary = "----=_Part_" + StringUtil.toText(StringUtil.encodeBytes(8, random));
      StringBuffer sb = new StringBuffer("MIME-Version: 1.0\r\n");
      // Written in this fixed order; a field whose value is empty gets no header.
      String[][] documentHeaders = {{"Title", this.title}, {"Author", this.author}, {"Subject", this.subject}, {"Category", this.category}};
      for (int i = 0; i < documentHeaders.length; i++) {
        if (documentHeaders[i][1].length() > 0) {
          sb.append(this.codec.encodeHeader(documentHeaders[i][0] + ": ", documentHeaders[i][1], 76)).append("\r\n");
        }
      }
      for (int i = 0; i < this.properties.size(); i++) {
        NamedValue2 property = (NamedValue2) this.properties.elementAt(i);
        // Properties with an empty name are skipped.
        if (property.getName().length() > 0) {
          sb.append(this.codec.encodeHeader(property.getName() + ": ", property.getValue(), 76)).append("\r\n");
        }
      }
      // The boundary is quoted and folded onto a continuation line that starts with a tab.
      sb.append("Content-Type: ").append(this.contentType).append(";\r\n\tboundary=\"").append(this.boundary).append("\"\r\n");
      this.headers = sb.toString();

      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try {
        // Works on a copy so that inserting the thumbnail does not change the caller's parts list.
        Vector all = new Vector(this.parts);
        if (this.thumbnail != null && this.thumbnail.length > 0) {
          MimeBodyPart picture = new MimeBodyPart(this.thumbnail);
          picture.setId(THUMBNAIL_ID);
          picture.setDisposition("inline");
          picture.setType("application/octet-stream");
          all.insertElementAt(picture, 0);
        }
        for (int i = 0; i < all.size(); i++) {
          // A null slot is written as an empty part, so every index still gets its own boundary
          // section.
          MimeBodyPart part = all.elementAt(i) != null ? (MimeBodyPart) all.elementAt(i) : new MimeBodyPart();
          body.write(StringUtil.toBytes("--" + this.boundary + "\r\n"));
          part.writeTo(body);
          body.write(StringUtil.toBytes("\r\n"));
          // Reports progress after each section; with four sections it reports 25, 50, 75 and 100.
          this.progress((i + 1) * 100 / all.size());
          // Checked after each part, so an oversize message fails at the first part that pushes it
          // over; the closing delimiter itself is not checked.
          this.checkSize(body.size());
        }
        body.write(StringUtil.toBytes("--" + this.boundary + "--\r\n"));
      } catch (IOException e) {
        throw new CryptoException(e);
      }
      // The body is replaced only after the closing delimiter has been written.
      this.encoded = body.toByteArray();
    }
  }

  private void checkSize(long size) {
    // A limit of -1 turns the check off; otherwise a size equal to the limit still passes.
    if (this.sizeLimit >= 0 && size > this.sizeLimit) {
      throw new CryptoException(203, "The message is larger than the size limit (" + this.sizeLimit + " bytes).");
    }
  }

  private void progress(int percent) {
    // An owner that is not a DataListener gets no events.
    if (this.owner instanceof DataListener) {
      ((DataListener) this.owner).onProgress(percent);
    }
  }

  /** Builds the message and writes its body. */
  public void writeTo(OutputStream out) {
    // Writes only the body, not the headers from getHeaders; the write happens outside the lock.
    this.build();
    try {
      out.write(this.encoded);
      out.flush();
    } catch (IOException e) {
      throw new CryptoException(e, 306, "Cannot write the message: " + CryptoException.describe(e));
    }
  }

  /** Clears the parts, the document's fields and what the last build made. */
  public void reset() {
    synchronized (this.lock) {
      // Leaves the streams, MaxParts, the size limit and the codec as they were.
      this.parts.clear();
      this.properties.clear();
      this.title = this.author = this.subject = this.category = "";
      this.thumbnail = new byte[0];
      this.headers = this.boundary = "";
      this.encoded = new byte[0];
      this.contentType = "multipart/mixed";
    }
  }

  public String getTitle() { return this.title; }
  public void setTitle(String title) { this.title = title != null ? title : ""; }
  public String getAuthor() { return this.author; }
  public void setAuthor(String author) { this.author = author != null ? author : ""; }
  public String getSubject() { return this.subject; }
  public void setSubject(String subject) { this.subject = subject != null ? subject : ""; }
  public String getCategory() { return this.category; }
  public void setCategory(String category) { this.category = category != null ? category : ""; }
  public byte[] getThumbnail() { return this.thumbnail; }
  public void setThumbnail(byte[] thumbnail) { this.thumbnail = thumbnail != null ? thumbnail : new byte[0]; }
  /** The document's named properties (NamedValue2), written as headers of their own. */
  public Vector getProperties() { return this.properties; }

  /** The value of the document field or property of that name, ignoring case; empty when there is none. */
  public String lookupValue(String name) {
    // The four fields are checked first, so a property named like one of them is never returned
    // here.
    String[][] fields = {{"Title", this.title}, {"Author", this.author}, {"Subject", this.subject}, {"Category", this.category}};
    for (int i = 0; i < fields.length; i++) {
      if (fields[i][0].equalsIgnoreCase(name)) {
        return fields[i][1];
      }
    }
    // Otherwise falls back to the properties through LineParser.find; no match gives an empty
    // string.
    NamedValue2 property = LineParser.find(this.properties, name);
    return property != null ? property.getValue() : "";
  }

  /** Reads a whole message from the stream, which is kept for load(). */
  public void load(InputStream stream) {
    this.source = stream;
    this.load();
  }

  /** Reads the message from the stream given before, replacing the document's content. */
  public void load() {
    // load() needs a stream from an earlier load(stream).
    if (this.source == null) {
      throw new CryptoException(202, "No stream to load from.");
    }
    byte[] message;
    try {
      ByteArrayOutputStream all = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      // The size check runs after each chunk, so reading stops with error 203 as soon as the total
      // passes the limit.
      while ((n = this.source.read(buffer)) > 0) {
        all.write(buffer, 0, n);
        this.checkSize(all.size());
      }
      message = all.toByteArray();
    } catch (IOException e) {
      throw new CryptoException(e, 305, "Cannot read the message: " + CryptoException.describe(e));
    }
    synchronized (this.lock) {
      // Reading happens before the lock is taken, so a failed read leaves the current content
      // untouched.
      this.reset();
      String text = StringUtil.toText(message);
      // Splits at the first empty line; with no empty line the whole text is headers and the body
      // is empty.
      int split = headerEnd(text, 0);
      String head = split < 0 ? text : text.substring(0, split);
      String body = split < 0 ? "" : text.substring(bodyStart(text, split));
      // Keeps the raw header block, not one rebuilt from the fields.
      this.headers = head;
      LineParser lines = new LineParser(head);
      String type = "";
      for (int i = 0; i < lines.count(); i++) {
        String name = lines.getName(i);
        // Header values are decoded through the codec; only Content-Type is kept raw.
        String value = this.codec.decodeHeader(lines.getValue(i).trim());
        if (name.equalsIgnoreCase("Title")) {
          this.title = value;
        } else if (name.equalsIgnoreCase("Author")) {
          this.author = value;
        } else if (name.equalsIgnoreCase("Subject")) {
          this.subject = value;
        } else if (name.equalsIgnoreCase("Category")) {
          this.category = value;
        } else if (name.equalsIgnoreCase("Content-Type")) {
          type = lines.getValue(i).trim();
        } else if (!name.equalsIgnoreCase("MIME-Version") && !name.regionMatches(true, 0, "Content-", 0, 8)) {
          this.properties.add(new NamedValue2(name, value));
        }
      }
      // The boundary comes from the raw Content-Type parameter through MimeBodyPart.parameter.
      this.boundary = MimeBodyPart.parameter(type, "boundary");
      if (type.length() > 0) {
        // Keeps only the media type; for example, "multipart/mixed; boundary=x" stores
        // "multipart/mixed".
        this.contentType = type.indexOf(';') < 0 ? type : type.substring(0, type.indexOf(';')).trim();
      }
      // With no boundary the whole message becomes one part, read with the message's own headers,
      // and is reported as index 0.
      if (this.boundary.length() == 0) {
        MimeBodyPart only = new MimeBodyPart();
        only.read(lines.count() > 0 ? head : "", StringUtil.toBytes(body));
        this.parts.add(only);
        this.received(0, only);
        return;
      }
      String delimiter = "--" + this.boundary;
      int at = body.indexOf(delimiter);
      // Stops at the closing delimiter, which is followed by "--", or when no delimiter is found.
      while (at >= 0 && !body.startsWith("--", at + delimiter.length())) {
        // A part starts after the newline that ends its delimiter line; a zero result means that
        // line has no newline, so the loop stops.
        int start = body.indexOf('\n', at) + 1;
        // The next delimiter only counts at the start of a line; a message cut off before it ends
        // the loop.
        int next = body.indexOf("\n" + delimiter, start);
        if (start <= 0 || next < 0) {
          break;
        }
        // Drops the CR before the delimiter's LF; for example, "data\r\n--b" gives a part of
        // "data".
        int end = next > 0 && body.charAt(next - 1) == '\r' ? next - 1 : next;
        String raw = body.substring(start, end);
        int partSplit = headerEnd(raw, 0);
        MimeBodyPart part = new MimeBodyPart();
        // Each part's own headers and body are split the same way as the message's.
        part.read(partSplit < 0 ? raw : raw.substring(0, partSplit), StringUtil.toBytes(partSplit < 0 ? "" : raw.substring(bodyStart(raw, partSplit))));
        if (THUMBNAIL_ID.equals(part.getId())) {
          this.thumbnail = part.getData();
        } else {
          this.parts.add(part);
          this.received(this.parts.size() - 1, part);
        }
        // Progress is the position of the next delimiter in the body; next 500 in a 1000-character
        // body gives 50. The long cast avoids int overflow, and max keeps the divisor at least 1.
        this.progress((int) ((long) next * 100 / Math.max(1, body.length())));
        // Moves one past the newline, onto the next delimiter, for the loop's closing-delimiter
        // test.
        at = next + 1;
      }
    }
  }

  private void received(int index, MimeBodyPart part) {
    if (this.owner instanceof DataListener) {
      ((DataListener) this.owner).onData(index, part.getName(), part.getData());
    }
  }

  /** Where the empty line after the headers starts; -1 when there is none. */
  private static int headerEnd(String text, int from) {
    // A text that starts with an empty line has no headers, so the split is at the start.
    if (text.startsWith("\r\n", from) || text.startsWith("\n", from)) {
      return from;
    }
    // Takes whichever blank line comes first and returns where that empty line starts; "A:
    // b\r\n\r\nx" gives 6 and "A: b\n\nx" gives 5.
    int crlf = text.indexOf("\r\n\r\n", from);
    int lf = text.indexOf("\n\n", from);
    if (crlf < 0) {
      return lf < 0 ? -1 : lf + 1;
    }
    return lf >= 0 && lf < crlf ? lf + 1 : crlf + 2;
  }

  private static int bodyStart(String text, int headerEnd) {
    // Skips the empty line's own terminator; at 6 in "A: b\r\n\r\nx" that gives 8, and at 5 in "A:
    // b\n\nx" it gives 6.
    return text.startsWith("\r\n", headerEnd) ? headerEnd + 2 : headerEnd + 1;
  }

  /** Writes the whole message to the stream, which is kept for save() and flush(). */
  public void save(OutputStream stream) {
    this.target = stream;
    this.save();
  }

  /**
   * Builds and writes the headers, a blank line and the body under the lock; the stream is not
   * flushed until flush().
   */
  public void save() {
    if (this.target == null) {
      throw new CryptoException(202, "No stream to save to.");
    }
    synchronized (this.lock) {
      this.build();
      try {
        // The headers already end in CRLF, so this CRLF forms the empty line before the body.
        this.target.write(StringUtil.toBytes(this.headers + "\r\n"));
        this.target.write(this.encoded);
      } catch (IOException e) {
        throw new CryptoException(e, 306, "Cannot write the message: " + CryptoException.describe(e));
      }
    }
  }

  public void flush() {
    try {
      if (this.target != null) {
        this.target.flush();
      }
    } catch (IOException e) {
      throw new CryptoException(e, 306, "Cannot write the message: " + CryptoException.describe(e));
    }
  }

  /** Closes the streams given to load and save. */
  public void close() {
    // The target is closed before the source, and finally clears both fields even when a close
    // throws.
    try {
      if (this.target != null) {
        this.target.close();
      }
      if (this.source != null) {
        this.source.close();
      }
    } catch (IOException e) {
      throw new CryptoException(e, 306, "Cannot close the stream: " + CryptoException.describe(e));
    } finally {
      this.target = null;
      this.source = null;
    }
  }
}
