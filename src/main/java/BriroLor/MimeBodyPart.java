package BriroLor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * One part of a MIME message: its content (bytes, a stream or a file) and the headers that
 * describe it. The content is written in the part's transfer encoding: 0 7bit, 1 quoted-printable,
 * 2 base64, 3 8bit, 4 binary (0 and 4 are written as they are, with no encoding header).
 */
public class MimeBodyPart implements Cloneable {
  /**
   * The index is the transferEncoding code, so the order must stay 0 to 4 as buildHeaders and
   * encodeContent expect.
   */
  static final String[] ENCODING_NAMES = {"7bit", "quoted-printable", "base64", "8bit", "binary"};

  private String name = "";
  private String type = "";
  private String parameters = "";
  private String disposition = "";
  private String path = "";
  private String description = "";
  private String id = "";
  private String url = "";
  private String hash = "";
  private String headers = "";
  private int transferEncoding = 0;
  private int size = 0;
  private byte[] data = null;
  private InputStream inputStream = null;
  private OutputStream outputStream = null;

  public MimeBodyPart() {
  }

  /** A part whose content is the file at path. */
  public MimeBodyPart(String path) {
    // setPath also raises the default 7bit to base64 for a non-empty path.
    this.setPath(path);
  }

  /**
   * Content given as bytes or a stream starts as base64 (2).
   */
  public MimeBodyPart(byte[] data) {
    this.data = data;
    this.transferEncoding = 2;
  }

  public MimeBodyPart(InputStream stream) {
    this.inputStream = stream;
    this.transferEncoding = 2;
  }

  public MimeBodyPart(InputStream stream, String name) {
    this(stream);
    this.name = name != null ? name : "";
  }

  /** The file name the receiver sees; empty for none. */
  public String getName() { return this.name; }
  public void setName(String name) { this.name = name != null ? name : ""; }
  /** The content type ("text/plain"); parameters such as charset go in setParameters. */
  public String getType() { return this.type; }
  public void setType(String type) { this.type = type != null ? type.trim() : ""; }
  public String getParameters() { return this.parameters; }
  public void setParameters(String parameters) { this.parameters = parameters != null ? parameters.trim() : ""; }
  /** "inline" or "attachment"; a part with a name is an attachment when none is given. */
  public String getDisposition() { return this.disposition; }
  public void setDisposition(String disposition) { this.disposition = disposition != null ? disposition.trim() : ""; }
  public String getDescription() { return this.description; }
  public void setDescription(String description) { this.description = description != null ? description : ""; }
  /** Content-ID, with its angle brackets. */
  public String getId() { return this.id; }
  public void setId(String id) { this.id = id != null ? id.trim() : ""; }
  /** Content-Location. */
  public String getUrl() { return this.url; }
  public void setUrl(String url) { this.url = url != null ? url.trim() : ""; }
  /** Content-MD5, base64 of the MD5 digest of the content. */
  public String getHash() { return this.hash; }
  public void setHash(String hash) { this.hash = hash != null ? hash.trim() : ""; }
  /** Header lines written after the ones this part makes, each ending with CRLF. */
  public String getHeaders() { return this.headers; }
  public void setHeaders(String headers) { this.headers = StringUtil.normalizeLines(headers); }
  public int getTransferEncoding() { return this.transferEncoding; }

  public void setTransferEncoding(int encoding) {
    // A code outside 0 to 4 throws CryptoException 202 and leaves the encoding unchanged.
    if (encoding < 0 || encoding >= ENCODING_NAMES.length) {
      throw new CryptoException(202, "Invalid encoding: " + encoding + ".");
    }
    this.transferEncoding = encoding;
  }

  /** The transfer encoding by name, as the Content-Transfer-Encoding header gives it. */
  public String getEncoding() { return ENCODING_NAMES[this.transferEncoding]; }

  public void setEncoding(String encoding) {
    for (int i = 0; i < ENCODING_NAMES.length; i++) {
      // The match ignores case and surrounding blanks; null matches no name and so throws.
      if (ENCODING_NAMES[i].equalsIgnoreCase(encoding != null ? encoding.trim() : "")) {
        this.transferEncoding = i;
        return;
      }
    }
    throw new CryptoException(202, "Unknown transfer encoding: " + encoding + ".");
  }

  /** The size the Content-Disposition header declares; 0 declares none. */
  public int getSize() { return this.size; }
  /**
   * Negative sizes are stored as 0, which declares none.
   */
  public void setSize(int size) { this.size = Math.max(0, size); }

  /** The file the content is read from; giving one drops content set before. */
  public String getPath() { return this.path; }

  public void setPath(String path) {
    this.path = path != null ? path : "";
    this.data = null;
    this.inputStream = null;
    // Only the 7bit default is raised to base64; an encoding chosen before stays.
    if (this.path.length() > 0 && this.transferEncoding == 0) {
      this.transferEncoding = 2;
    }
  }

  /** The file name part of the path. */
  public String getBaseName() { return new File(this.path).getName(); }

  public byte[] getData() {
    // A file is read again on every call; only a stream's bytes are kept after the first read.
    if (this.data == null && (this.path.length() > 0 || this.inputStream != null)) {
      return this.readContent();
    }
    // No content at all gives an empty array, never null.
    return this.data != null ? this.data : new byte[0];
  }

  /**
   * Setting data drops the stream and path, so only one content source is ever set; the encoding
   * stays as it was.
   */
  public void setData(byte[] data) {
    this.data = data;
    this.inputStream = null;
    this.path = "";
  }

  public InputStream getInputStream() {
    // A set stream is handed out itself and reading it uses it up; otherwise each call makes a new
    // stream over getData.
    return this.inputStream != null ? this.inputStream : new ByteArrayInputStream(this.getData());
  }

  public void setInputStream(InputStream stream) {
    this.inputStream = stream;
    this.data = null;
    this.path = "";
  }

  /** Where the decoded content of a part read from a message goes, instead of getData. */
  public OutputStream getOutputStream() { return this.outputStream; }
  public void setOutputStream(OutputStream stream) { this.outputStream = stream; }

  /** Length of the content in bytes: the data's, else the file's; a stream's is not known (-1). */
  public int getLength() {
    if (this.data != null) {
      return this.data.length;
    }
    if (this.inputStream != null) {
      return -1;
    }
    // A missing file gives 0, as File.length does.
    return this.path.length() > 0 ? (int) new File(this.path).length() : 0;
  }

  private byte[] readContent() {
    InputStream in = null;
    try {
      in = this.inputStream != null ? this.inputStream : new FileInputStream(this.path);
      // The whole content is loaded into memory.
      byte[] all = in.readAllBytes();
      // A stream is read once; its content stays as the data.
      if (this.inputStream != null) {
        // Keeping the bytes lets getData, getLength and encodeContent be called again after the
        // stream is used up.
        this.inputStream = null;
        this.data = all;
      }
      return all;
    } catch (IOException e) {
      throw new CryptoException(e, 305, "Cannot read " + (this.path.length() > 0 ? this.path : "the part's stream") + ": " + CryptoException.describe(e));
    } finally {
      // Only the file stream opened here is closed; a stream the caller gave stays open, read to
      // its end.
      if (in != null && this.path.length() > 0) {
        try { in.close(); } catch (IOException ignored) { }
      }
    }
  }

  /**
   * The header block of the part, without the empty line after it; words outside ASCII are encoded.
   * A Content-Type or Content-Disposition among the headers given wins over the one the part makes;
   * with a Content-Disposition given, the name is not written (a form field's name is its own).
   */
  public String buildHeaders() {
    StringBuffer sb = new StringBuffer();
    // The leading CRLF lets the searches below match a header on the first line too, and only at
    // the start of a line.
    String given = "\r\n" + this.headers.toLowerCase();
    boolean ownDisposition = given.indexOf("\r\ncontent-disposition:") < 0;
    // With no name, the path's file name stands in: path "/tmp/a.pdf" gives "a.pdf".
    String fileName = !ownDisposition ? "" : this.name.length() == 0 && this.path.length() > 0 ? this.getBaseName() : this.name;
    String contentType = this.type;
    if (contentType.length() == 0 && fileName.length() > 0) {
      // The guess goes by the file extension only; an unknown one falls back to
      // application/octet-stream.
      contentType = java.net.URLConnection.guessContentTypeFromName(fileName);
      if (contentType == null) {
        contentType = "application/octet-stream";
      }
    }
    if (contentType.length() > 0 && given.indexOf("\r\ncontent-type:") < 0) {
      sb.append("Content-Type: ").append(contentType);
      if (this.parameters.length() > 0) {
        // Parameters go on a folded continuation line after the ";".
        sb.append(";\r\n\t").append(this.parameters);
      }
      if (fileName.length() > 0) {
        sb.append(";\r\n\tname=\"").append(DateFormatter.encode(fileName)).append('"');
      }
      sb.append("\r\n");
    }
    if (this.transferEncoding >= 1 && this.transferEncoding <= 3) {
      sb.append("Content-Transfer-Encoding: ").append(this.getEncoding()).append("\r\n");
    }
    if (this.id.length() > 0) {
      sb.append("Content-ID: ").append(this.id).append("\r\n");
    }
    if (this.description.length() > 0) {
      sb.append("Content-Description: ").append(DateFormatter.encode(this.description)).append("\r\n");
    }
    if (this.url.length() > 0) {
      sb.append("Content-Location: ").append(this.url).append("\r\n");
    }
    if (this.hash.length() > 0) {
      sb.append("Content-MD5: ").append(this.hash).append("\r\n");
    }
    // A part with a file name and no disposition is written as an attachment.
    String kind = this.disposition.length() > 0 ? this.disposition : (fileName.length() > 0 ? "attachment" : "");
    if (kind.length() > 0 && ownDisposition) {
      sb.append("Content-Disposition: ").append(kind);
      if (fileName.length() > 0) {
        sb.append(";\r\n\tfilename=\"").append(DateFormatter.encode(fileName)).append('"');
      }
      if (this.size > 0) {
        sb.append("; size=").append(this.size);
      }
      sb.append("\r\n");
    }
    // Given headers come last, after the generated ones, and are written as they are.
    return sb.append(this.headers).toString();
  }

  /** The content in the part's transfer encoding. */
  public byte[] encodeContent() {
    byte[] content = this.getData();
    switch (this.transferEncoding) {
      case 1:
        // StringUtil numbers encodings its own way: quoted-printable is its 2 and base64 its 1, as
        // read below shows.
        return StringUtil.encodeBytes(2, content);
      case 2:
        // The MIME encoder breaks the output into lines of at most 76 characters with CRLF.
        return Base64.getMimeEncoder().encode(content);
      default:
        // 7bit, 8bit and binary content is written unchanged.
        return content;
    }
  }

  /** Writes the header block, an empty line and the encoded content. */
  public void writeTo(OutputStream out) throws IOException {
    // The empty line after the header block separates it from the content.
    out.write(StringUtil.toBytes(this.buildHeaders() + "\r\n"));
    out.write(this.encodeContent());
  }

  /**
   * Takes a part as read from a message: the headers fill the fields they stand for (others stay in
   * getHeaders), the content is decoded into the output stream when one is set, else kept as the data.
   */
  public void read(String headerBlock, byte[] content) {
    // LineParser joins folded lines before the fields are read.
    LineParser lines = new LineParser(headerBlock);
    StringBuffer other = new StringBuffer();
    for (int i = 0; i < lines.count(); i++) {
      String header = lines.getName(i);
      String value = lines.getValue(i).trim();
      if (header.equalsIgnoreCase("Content-Type")) {
        int semicolon = value.indexOf(';');
        this.type = semicolon < 0 ? value : value.substring(0, semicolon).trim();
        String rest = semicolon < 0 ? "" : value.substring(semicolon + 1).trim();
        // A name parameter becomes the part's name and is removed from the parameters, so
        // buildHeaders does not write it twice.
        String fileName = parameter(rest, "name");
        if (fileName.length() > 0) {
          this.name = DateFormatter.decode(fileName);
          // 'charset=utf-8; name="a.txt"' leaves 'charset=utf-8'; a name that came first leaves a
          // leading ";", which is stripped.
          rest = rest.replaceAll("(?i)(^|;)\\s*name\\s*=\\s*(\"[^\"]*\"|[^;]*)", "").replaceFirst("^\\s*;\\s*", "").trim();
        }
        this.parameters = rest;
      } else if (header.equalsIgnoreCase("Content-Transfer-Encoding")) {
        try {
          this.setEncoding(value);
        } catch (CryptoException e) {
          // An unknown encoding name reads as 7bit, so the content is kept undecoded.
          this.transferEncoding = 0;
        }
      } else if (header.equalsIgnoreCase("Content-ID")) {
        this.id = value;
      } else if (header.equalsIgnoreCase("Content-Description")) {
        this.description = DateFormatter.decode(value);
      } else if (header.equalsIgnoreCase("Content-Location")) {
        this.url = value;
      } else if (header.equalsIgnoreCase("Content-MD5")) {
        this.hash = value;
      } else if (header.equalsIgnoreCase("Content-Disposition")) {
        int semicolon = value.indexOf(';');
        this.disposition = semicolon < 0 ? value : value.substring(0, semicolon).trim();
        String fileName = parameter(value, "filename");
        if (fileName.length() > 0) {
          this.name = DateFormatter.decode(fileName);
        }
        String declared = parameter(value, "size");
        this.size = declared.length() > 0 ? StringUtil.parseInt(declared) : 0;
      } else {
        // Other headers keep their name and trimmed value, each line ending with CRLF, so
        // buildHeaders writes them back.
        other.append(header).append(": ").append(value).append("\r\n");
      }
    }
    // Headers from an earlier read or setHeaders are replaced, not merged.
    this.headers = other.toString();
    byte[] decoded = this.transferEncoding == 1 ? StringUtil.decodeBytes(2, content)
        : this.transferEncoding == 2 ? StringUtil.decodeBytes(1, content) : content;
    // The decoded content replaces any file or stream source.
    this.path = "";
    this.inputStream = null;
    if (this.outputStream != null) {
      try {
        this.outputStream.write(decoded);
        this.outputStream.flush();
      } catch (IOException e) {
        throw new CryptoException(e, 306, "Cannot write the part: " + CryptoException.describe(e));
      }
      // With an output stream the content goes only there, and getData then gives an empty array.
      this.data = null;
    } else {
      this.data = decoded;
    }
  }

  /** The value of a name=value parameter in a header value, without quotes; empty when absent. */
  static String parameter(String value, String name) {
    // name is put into the pattern as is; the leading ^ or ";" keeps "name" from matching inside
    // "filename". An unquoted value stops at ";" or a blank.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)(?:^|;)\\s*" + name + "\\s*=\\s*(\"([^\"]*)\"|[^;\\s]*)").matcher(value);
    if (!m.find()) {
      return "";
    }
    // Group 2 is the text inside quotes; for an unquoted value group 1 is the whole token, and an
    // empty value gives "".
    return m.group(2) != null ? m.group(2) : m.group(1);
  }

  public Object clone() throws CloneNotSupportedException {
    // super.clone is shallow: the copy shares the data array and the streams.
    return super.clone();
  }
}
