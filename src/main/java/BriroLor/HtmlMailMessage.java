package BriroLor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

public class HtmlMailMessage extends MailMessageBase implements MailMessageApi {
    private int actionState = 0;
    private boolean useTempFile = true;
    private boolean overrideFilename = false;
    // While true, the HTML input goes through the parser, which embeds its images and makes the
    // plain text; false keeps the HTML as it is.
    private boolean htmlComments = true;
    private boolean inPreformatted = false;
    private boolean built = false;

    private Vector images = new Vector();
    private Vector embeddedFiles = new Vector();
    private Vector attachments = new Vector();

    protected File tempFile = null;

    private StringBuffer plainText = null;
    private StringBuffer htmlText = null;
    private String encodedMime = "";
    private String currentDirectory = "";
    private String inputFilePath = "";
    private String inputText = "";
    private String tempFilePath = "";
    private int messageTextEncoding = 1;
    private String outerMimeContentType = "";

    private InputStream inputStream = null;
    private XmlParser htmlParser = null;
    private MessageListener listener = null;

    public HtmlMailMessage(Object owner, Object context) {
        super(owner, context);
        if (owner instanceof MessageListener) {
            this.listener = (MessageListener) owner;
        }

        this.plainText = new StringBuffer();
        this.htmlText = new StringBuffer();
        this.htmlParser = new XmlParser(this, context);
        this.htmlParser.config("HTMLComments=true");
    }

    public void setWaiting(boolean abortable) {
        if (this.htmlParser != null) {
            this.htmlParser.cancel();
        }

        super.setWaiting(abortable);
    }

    public void attach(Object newListener) {
        if (newListener instanceof MessageListener) {
            this.listener = (MessageListener) newListener;
        }

        super.attach(newListener);
    }

    public void send() throws CryptoException {
        this.performAction(1);
    }

    public void cancel() throws CryptoException {
        this.performAction(0);
    }

    public String getOtherHeaders() {
        return super.getOtherHeaders() + this.encodedMime;
    }

    public String getTempFilePath() {
        return this.tempFilePath;
    }

    public void setTempFilePath(String path) {
        this.tempFilePath = StringUtil.normalizePath(path);
    }

    public String getOuterMimeContentType() {
        return this.outerMimeContentType;
    }

    public void setOuterMimeContentType(String contentType) {
        this.outerMimeContentType = contentType;
    }

    protected boolean isUseTempFile() {
        return this.useTempFile;
    }

    protected void buildMessage() throws CryptoException {
        OutputStream out;
        if (this.isUseTempFile()) {
            this.tempFile = SocketBase.fileSystem.createTempFile(this.tempFilePath);

            try {
                out = new FileOutputStream(this.tempFile);
            } catch (IOException e) {
                throw new CryptoException(306, "Error creating temporary file.");
            }
        } else {
            out = new ByteArrayOutputStream();
        }

        MimeMessage alternative = null;
        MimeMessage message = new MimeMessage(null, this.lock);
        int partCount = 1 + this.images.size() + this.attachments.size() + this.embeddedFiles.size();
        if (partCount == 1 && this.htmlText.length() == 0) {
            super.setBodyText(this.plainText.toString());
            this.setOtherHeaders(this.getOtherHeaders());
        } else {
            message.config("MaxParts=" + partCount + 3);
            message.getParts().clear();

            for (int i = 0; i < partCount; ++i) {
                message.getParts().add(new MimeBodyPart());
            }

            if (this.htmlText.length() <= 0) {
                if (partCount > 1) {
                    String charset;
                    if ((charset = this.decoder.getCharset()).length() != 0) {
                        message.setPartEncoding(0, 0);
                        message.setPartParameters(0, "charset=\"" + charset + "\"");
                    } else {
                        message.setPartEncoding(0, 1);
                    }

                    message.setPartContentType(0, "text/plain");
                    message.setPartData(0, this.plainText == null ? Constants.EMPTY : this.decoder.encodeText(this.plainText.toString()));
                } else {
                    super.setBodyText(this.plainText.toString());
                }
            } else {
                alternative = new MimeMessage(null, this.lock);
                alternative.getParts().add(new MimeBodyPart());
                alternative.getParts().add(new MimeBodyPart());
                alternative.setSettings(this.decoder);
                alternative.setContentType("multipart/alternative");
                alternative.setPartData(0, this.decoder.encodeText(this.plainText.toString()));
                alternative.setPartContentType(0, "text/plain");
                alternative.setPartEncoding(0, this.messageTextEncoding);
                alternative.setPartData(1, this.decoder.encodeText(this.htmlText.toString()));
                alternative.setPartEncoding(1, this.messageTextEncoding);
                alternative.setPartContentType(1, "text/html");
                String charset;
                if ((charset = this.decoder.getCharset()).length() > 0) {
                    alternative.setPartParameters(0, "charset=\"" + charset + "\"");
                    alternative.setPartParameters(1, "charset=\"" + charset + "\"");
                }

                if (partCount > 1) {
                    alternative.build();
                    message.setPartData(0, alternative.getEncoded());
                    message.setPartEncoding(0, 4);
                    message.setPartHeaders(0, alternative.getHeaders());
                } else {
                    alternative.writeTo(out);
                    this.encodedMime = alternative.getHeaders();
                    super.setBodyText("\r\nThis is a message encoded in MIME format.\r\n\r\n");
                    if (this.isUseTempFile()) {
                        this.setMessageFile(this.tempFile.getAbsolutePath());
                    }
                }
            }

            if (partCount > 1) {
                if (this.outerMimeContentType.length() > 0) {
                    message.setContentType(this.outerMimeContentType);
                } else if (this.images.size() > 0) {
                    message.setContentType("multipart/related");
                } else {
                    message.setContentType("multipart/mixed");
                }

                int partIndex = 1;

                for (int i = 0; i < this.images.size(); ++i) {
                    String path = this.resolveFilePath(this.getImage(i).getFileName());
                    this.checkFileExists(path);
                    String contentId = this.getImage(i).getContentId();
                    message.setPartFile(partIndex, path);
                    message.setPartContentId(partIndex, "<" + contentId + ">");
                    message.setPartDisposition(partIndex, "inline");
                    ++partIndex;
                }

                for (int i = 0; i < this.getAttachmentCount(); ++i) {
                    Vector parts = message.getParts();
                    MimeBodyPart part = (AttachmentPart) this.attachments.get(i);
                    if (this.overrideFilename) {
                        part.setName(part.getBaseName());
                    }

                    parts.setElementAt(part, partIndex);
                    ++partIndex;
                }

                for (int i = 0; i < this.embeddedFiles.size(); ++i) {
                    String name = this.getEmbeddedName(i);
                    String contentId = this.embeddedContentId(i, name);
                    String path = this.resolveFilePath(name);
                    this.checkFileExists(path);
                    message.setPartFile(partIndex, path);
                    message.setPartContentId(partIndex, "<" + contentId + ">");
                    message.setPartEncoding(partIndex, 2);
                    String extension = "";
                    if (path.lastIndexOf(".") >= 0) {
                        extension = path.substring(path.lastIndexOf("."));
                    }

                    if (extension.equals(".css")) {
                        message.setPartEncoding(partIndex, 1);
                        message.setPartContentType(partIndex, "text/css");
                    } else {
                        message.setPartEncoding(partIndex, 2);
                        message.setPartContentType(partIndex, this.getEmbeddedType(i));
                    }

                    ++partIndex;
                }

                message.writeTo(out);
                this.encodedMime = message.getHeaders();
                super.setBodyText("\r\nThis is a message encoded in MIME format.\r\n\r\n");
                if (this.isUseTempFile()) {
                    this.setMessageFile(this.tempFile.getAbsolutePath());
                }
            }
        }

        try {
            out.close();
        } catch (IOException e) {
        }

        if (!this.isUseTempFile()) {
            super.setBodyText(super.getBodyString() + StringUtil.fromBytes(((ByteArrayOutputStream) out).toByteArray()));
        }

        this.built = true;
    }

    private void performAction(int action) throws CryptoException {
        if (action != 0) {
            if (action != 1) {
                return;
            }

            synchronized (this.lock) {
                if (this.actionState != 0) {
                    throw new CryptoException(166, "Busy performing current action.");
                }

                this.beginAction();
                this.actionState = action;
            }

            try {
                if (!this.built) {
                    this.buildMessage();
                }

                super.runAction(3);
            } finally {
                this.built = false;
                if (this.tempFile != null) {
                    try {
                        this.tempFile.delete();
                    } catch (Exception e) {
                        this.reportError(new CryptoException(304, "Could not delete temporary file \"" + this.tempFile.getName() + "\"."));
                    }

                    this.tempFile = null;
                }

                synchronized (this.lock) {
                    this.actionState = 0;
                    this.endAction();
                    this.lock.notifyAll();
                }
            }
        } else {
            super.cancel();
        }

    }

    protected void resetFields() {
        if (this.attachments != null) {
            this.attachments.clear();
        }

        super.resetFields();
        this.encodedMime = "";
    }

    protected String getConfigValue(ArchiveOption option) throws CryptoException {
        if (option.isNamed("CurrentDirectory")) {
            if (option.isQuery()) {
                return this.getCurrentDirectory();
            }

            this.setCurrentDirectory(option.getValue());
        } else if (option.isNamed("TempFilePath")) {
            if (option.isQuery()) {
                return this.getTempFilePath();
            }

            this.setTempFilePath(option.getValue());
        } else if (option.isNamed("OuterMimeContentType")) {
            if (option.isQuery()) {
                return this.getOuterMimeContentType();
            }

            this.setOuterMimeContentType(option.getValue());
        } else if (option.isNamed("OverrideFilename")) {
            if (option.isQuery()) {
                return "" + this.isOverrideFilename();
            }

            this.setOverrideFilename(option.getBoolean());
        } else if (option.isNamed("AttachmentType")) {
            int index = option.getIndex();
            if (option.isQuery()) {
                return ((AttachmentPart) this.attachments.get(index)).getType();
            }

            ((AttachmentPart) this.attachments.get(index)).setType(option.getValue());
        } else {
            if (option.isNamed("MessageTextEncoding")) {
                if (option.isQuery()) {
                    return "" + this.messageTextEncoding;
                }

                this.messageTextEncoding = option.getIntValue();
                return "";
            }

            if (option.isNamed("MessageHeadersString") && option.isQuery()) {
                return super.getHeaders();
            }

            if (option.isNamed("HTMLComments")) {
                return this.htmlParser.handleProperty(option);
            }

            return super.getConfigValue(option);
        }

        return "";
    }

    public void setInputStream(InputStream stream) {
        this.inputStream = stream;
        this.readInput();
    }

    private void checkFileExists(String path) throws CryptoException {
        if (!new File(path).exists()) {
            throw new CryptoException(303, "File '" + path + "' does not exist.");
        }
    }

    public Vector getAttachments() {
        return this.attachments;
    }

    public AttachmentPart getAttachment(int index) throws CryptoException {
        this.ensureAttachment(index);
        return (AttachmentPart) this.attachments.elementAt(index);
    }

    void ensureAttachment(int index) throws CryptoException {
        if (index >= 0) {
            if (index < this.attachments.size()) {
                if (this.attachments.elementAt(index) == null) {
                    this.attachments.setElementAt(new AttachmentPart(), index);
                }

                return;
            }
        }

        throw new CryptoException(202, "Invalid AttachmentIndex.");
    }

    public int getAttachmentCount() {
        return this.attachments.size();
    }

    private void resizeAttachments(int size) throws CryptoException {
        if (size >= 0) {
            this.attachments.setSize(size);
        }
    }

    public boolean isOverrideFilename() {
        return this.overrideFilename;
    }

    public void setOverrideFilename(boolean override) {
        this.overrideFilename = override;
    }

    public void addAttachment(String path) throws CryptoException {
        this.resizeAttachments(this.getAttachmentCount() + 1);
        this.getAttachment(this.getAttachmentCount() - 1).setPath(path);
    }

    private void clearParts() throws CryptoException {
        this.images.clear();
        this.embeddedFiles.clear();
    }

    private void readInput() throws CryptoException {
        this.clearParts();
        this.plainText.setLength(0);
        this.htmlText.setLength(0);
        this.inPreformatted = false;
        this.htmlParser.reset();
        this.htmlParser.setEncoding(this.decoder.getCharset());
        char[] buffer = new char[4096];

        try {
            if (this.inputText.length() > 0 || this.inputStream != null) {
                Reader reader;
                if (this.inputText.length() > 0) {
                    reader = new StringReader(this.inputText);
                } else {
                    reader = new InputStreamReader(this.inputStream);
                }

                int read;
                while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
                    if (this.htmlComments) {
                        this.htmlParser.feed(buffer, 0, read);
                    } else {
                        this.htmlText.append(buffer, 0, read);
                    }
                }
            }

            if (this.inputFilePath.length() > 0) {
                InputStream stream = null;
                try {
                    stream = new FileInputStream(this.inputFilePath);
                    Reader reader = new InputStreamReader(stream);
                    int read;
                    while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
                        if (this.htmlComments) {
                            this.htmlParser.feed(buffer, 0, read);
                        } else {
                            this.htmlText.append(buffer, 0, read);
                        }
                    }
                } finally {
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (IOException e) {
            throw new CryptoException(305, "Cannot read file.");
        }

        this.htmlParser.finish();
    }

    public ImagePart getImage(int index) throws CryptoException {
        this.ensureImage(index);
        return (ImagePart) this.images.elementAt(index);
    }

    void ensureImage(int index) throws CryptoException {
        if (index >= 0) {
            if (index < this.images.size()) {
                if (this.images.elementAt(index) == null) {
                    this.images.setElementAt(new ImagePart(), index);
                }

                return;
            }
        }

        throw new CryptoException(202, "Inavlid ImageIndex.");
    }

    public Vector getImages() {
        return this.images;
    }

    public String getHtmlText() {
        return this.htmlText.toString();
    }

    public void setInputText(String text) throws CryptoException {
        this.inputText = text;
        this.readInput();
    }

    public String getCurrentDirectory() {
        return this.currentDirectory;
    }

    public void setCurrentDirectory(String directory) {
        if (directory.equals("")) {
            directory = ".";
        }

        this.currentDirectory = directory;
    }

    private String resolveFilePath(String path) {
        String lowerPath = path.toLowerCase();
        File[] roots = SocketBase.fileSystem.listRoots();

        for (int i = 0; i < roots.length; ++i) {
            String root = roots[i].getAbsolutePath().toLowerCase();
            if (lowerPath.startsWith(root)) {
                return path;
            }
        }

        File file = new File(this.currentDirectory, path);
        return file.getAbsolutePath();
    }

    public String getInputFilePath() {
        return this.inputFilePath;
    }

    public void setInputFilePath(String path) throws CryptoException {
        this.inputFilePath = StringUtil.normalizePath(path);
        this.readInput();
        if (path.length() > 0) {
            this.setCurrentDirectory(path.substring(0, path.lastIndexOf(File.separator) + 1));
        }

    }

    // Letters and digits are kept, every other character is replaced by its numeric code.
    private String sanitizeContentId(String name) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < name.length(); ++i) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                buffer.append(c);
            } else {
                buffer.append((int) c);
            }
        }

        return buffer.toString();
    }

    private int findPartIndex(String name, Vector parts) {
        for (int i = 0; i < parts.size(); ++i) {
            if (((EmbeddedPart) parts.elementAt(i)).getFileName().equals(name)) {
                return i;
            }
        }

        return -1;
    }

    private String resolveContentId(int index, Vector parts, String name) {
        name = StringUtil.unescape(3, name);
        if (index == -1 || index >= parts.size()) {
            index = this.findPartIndex(name, parts);
        }

        if (index == -1) {
            String extension = "";
            if (name.lastIndexOf(".") >= 0) {
                extension = name.substring(name.lastIndexOf("."));
            }

            if (extension.equalsIgnoreCase(".GIF")) {
                parts.add(new ImagePart(name, this.sanitizeContentId(name), "image/gif"));
            } else if (!extension.equalsIgnoreCase(".JPG") && !extension.equalsIgnoreCase(".JPEG")) {
                parts.add(new ImagePart(name, this.sanitizeContentId(name), "application/binary"));
            } else {
                parts.add(new ImagePart(name, this.sanitizeContentId(name), "image/jpeg"));
            }

            index = parts.size() - 1;
        }

        String contentId = ((ImagePart) parts.elementAt(index)).getContentId();
        if (contentId == null) {
            contentId = this.sanitizeContentId(name);
            ((ImagePart) parts.elementAt(index)).setContentId(contentId);
        }

        return contentId;
    }

    private String imageContentId(int index, String name) {
        return this.resolveContentId(index, this.images, name);
    }

    private String embeddedContentId(int index, String name) {
        return this.resolveContentId(index, this.embeddedFiles, name);
    }

    private String getEmbeddedName(int index) {
        return ((EmbeddedPart) this.embeddedFiles.elementAt(index)).getFileName();
    }

    private String getEmbeddedType(int index) {
        return ((EmbeddedPart) this.embeddedFiles.elementAt(index)).getContentType();
    }

    public String getPlainText() {
        return this.plainText.toString();
    }

    public void setPlainText(String text) {
        this.plainText.setLength(0);
        if (text != null) {
            this.plainText.append(text);
        }

    }

    public boolean isHtmlComments() {
        return this.htmlComments;
    }

    public void setHtmlComments(boolean enabled) {
        this.htmlComments = enabled;
    }

    public void onProtocolEvent(String name, int code, String text, String extra) {
        if (this.listener != null) {
            this.listener.onRecord(name, code, text);
        }

    }

    public void onError(int code, String text) {
        if (this.listener != null) {
            this.listener.onError(code, text);
        }

    }

    public void onQueueStatus(int code) {
        if (this.listener != null) {
            this.listener.onProgress(code);
        }

    }

    public void onTransfer(int index, long length, byte[] data) {
        if (this.listener != null) {
            this.listener.onChunk(index, length, this.progress[index].percentOf(length));
        }

    }

    public void onMessageSent(int code) {
        if (this.listener != null) {
            this.listener.onCount(code);
        }

    }

    public void onDebug(int code, String text) {
        if (this.listener != null) {
            this.listener.onWarning(code, text);
        }

    }

    // Characters \u0001 to \u0005 stand for the entities mapped in onEvalEntity.
    public void onCharacters(byte[] data) {
        boolean lastWasSpace = false;
        if (this.plainText.length() > 0) {
            char last = StringUtil.charAt(this.plainText, this.plainText.length() - 1);
            if (last == ' ' || last == '\n') {
                lastWasSpace = true;
            }
        }

        String text = StringUtil.decode(data, this.decoder.getCharset());

        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            switch (c) {
                case '\u0001':
                    this.plainText.append('<');
                    lastWasSpace = false;
                    this.htmlText.append("&lt;");
                    break;
                case '\u0002':
                    this.plainText.append('>');
                    lastWasSpace = false;
                    this.htmlText.append("&gt;");
                    break;
                case '\u0003':
                    this.plainText.append('&');
                    lastWasSpace = false;
                    this.htmlText.append("&amp;");
                    break;
                case '\u0004':
                    this.plainText.append(' ');
                    lastWasSpace = true;
                    this.htmlText.append("&nbsp;");
                    break;
                case '\u0005':
                    this.plainText.append('"');
                    lastWasSpace = false;
                    this.htmlText.append("&quot;");
                    break;
                case '\t':
                case '\n':
                case '\r':
                case ' ':
                    this.htmlText.append(c);
                    if (this.inPreformatted) {
                        this.plainText.append(c);
                    } else {
                        if (lastWasSpace) {
                            break;
                        }

                        this.plainText.append(' ');
                    }

                    lastWasSpace = true;
                    break;
                default:
                    // A dot at the start of a line is doubled.
                    if (c == '.') {
                        if (lastChar(this.plainText) == '\n' || this.plainText.length() == 0) {
                            this.plainText.append(c);
                        }

                        if (lastChar(this.htmlText) == '\n' || this.htmlText.length() == 0) {
                            this.htmlText.append(c);
                        }
                    }

                    this.plainText.append(c);
                    lastWasSpace = false;
                    this.htmlText.append(c);
            }
        }

    }

    private static char lastChar(StringBuffer buffer) {
        return buffer.length() == 0 ? 255 : StringUtil.charAt(buffer, buffer.length() - 1);
    }

    public void onStartPrefixMapping(String name, String value) {
    }

    public void onEndPrefixMapping(String text) {
    }

    public void onIgnorableWhitespace(String text) {
        if (this.plainText.length() > 0) {
            char last = StringUtil.charAt(this.plainText, this.plainText.length() - 1);
            if (last != ' ' && last != '\n') {
                this.plainText.append(' ');
            }
        }

        this.htmlText.append(text);
    }

    public void onEvalEntity(String entity, String[] result) {
        if (entity.equalsIgnoreCase("lt")) {
            result[0] = "\u0001";
        } else if (entity.equalsIgnoreCase("gt")) {
            result[0] = "\u0002";
        } else if (entity.equalsIgnoreCase("amp")) {
            result[0] = "\u0003";
        } else if (entity.equalsIgnoreCase("nbsp")) {
            result[0] = "\u0004";
        } else {
            if (!entity.equalsIgnoreCase("quot")) {
                return;
            }

            result[0] = "\u0005";
        }

    }

    public void onStartElement(String namespace, String prefix, String tagName, boolean selfClosing) {
        this.htmlText.append("<").append(tagName);
        boolean isImg = tagName.equalsIgnoreCase("IMG");
        boolean isLink = tagName.equalsIgnoreCase("LINK");
        boolean isBody = tagName.equalsIgnoreCase("BODY");
        if (tagName.equalsIgnoreCase("PRE")) {
            this.inPreformatted = true;
        }

        for (int i = 0; i < this.htmlParser.attributes.size(); ++i) {
            XmlAttribute attribute = (XmlAttribute) this.htmlParser.attributes.elementAt(i);
            String name = attribute.getName();
            String value = attribute.getValue();
            this.htmlText.append(" " + name);
            if (value.length() > 0) {
                boolean isAbsolute = value.indexOf("://") >= 0;
                int quote = value.indexOf("\"") >= 0 ? 39 : 34;
                this.htmlText.append("=" + (char) quote);
                if (isImg && !isAbsolute && name.equalsIgnoreCase("SRC")) {
                    if (value.startsWith("data:")) {
                        this.htmlText.append(value);
                    } else {
                        this.htmlText.append("cid:" + this.imageContentId(-1, value));
                    }
                } else if (isLink && !isAbsolute && name.equalsIgnoreCase("HREF") && value.charAt(0) != '/') {
                    this.htmlText.append("cid:" + this.embeddedContentId(-1, value));
                } else if (isBody && !isAbsolute && name.equalsIgnoreCase("BACKGROUND")) {
                    this.htmlText.append("cid:" + this.embeddedContentId(-1, value));
                } else {
                    char[] chars;
                    int length = (chars = value.toCharArray()).length;

                    for (int j = 0; j < length; ++j) {
                        switch (chars[j]) {
                            case '\u0001':
                                this.htmlText.append("&lt;");
                                break;
                            case '\u0002':
                                this.htmlText.append("&gt;");
                                break;
                            case '\u0003':
                                this.htmlText.append("&amp;");
                                break;
                            case '\u0004':
                                this.htmlText.append("&nbsp;");
                                break;
                            case '\u0005':
                                this.htmlText.append("&quot;");
                                break;
                            default:
                                this.htmlText.append(chars[j]);
                        }
                    }
                }

                this.htmlText.append((char) quote);
            }
        }

        this.htmlText.append(">");
        if (tagName.equalsIgnoreCase("P")) {
            this.plainText.append("\r\n\r\n");
        } else if (tagName.equalsIgnoreCase("BR") || tagName.equalsIgnoreCase("LI") || tagName.equalsIgnoreCase("DT") || tagName.equalsIgnoreCase("DD") || tagName.equalsIgnoreCase("UL") || tagName.equalsIgnoreCase("H1") || tagName.equalsIgnoreCase("H2") || tagName.equalsIgnoreCase("H3") || tagName.equalsIgnoreCase("H4") || tagName.equalsIgnoreCase("H5") || tagName.equalsIgnoreCase("H6") || tagName.equalsIgnoreCase("H7") || tagName.equalsIgnoreCase("H8") || tagName.equalsIgnoreCase("H9") || tagName.equalsIgnoreCase("DIV")) {
            this.plainText.append("\r\n");
        }

    }

    public void onEndElement(String namespace, String prefix, String tagName, boolean selfClosing) {
        if (tagName.equalsIgnoreCase("PRE")) {
            this.inPreformatted = false;
        }

        if (!selfClosing) {
            this.htmlText.append("</" + tagName + ">");
        }

    }

    public void onProcessingInstruction(String text) {
        this.htmlText.append("<?" + text + ">");
    }

    public void onComment(String text) {
        this.htmlText.append("<!--" + text + "-->");
    }

    public void onSpecialSection(String condition, String content) {
        if (!condition.toLowerCase().startsWith("if") && !condition.equalsIgnoreCase("endif")) {
            this.htmlText.append("<![ " + condition + " [" + content + "]]>");
        } else {
            this.htmlText.append("<![" + condition + "]>");
        }

    }

    public void onDeclaration(String text) {
        this.htmlText.append("<!" + text + ">");
    }
}
