package BriroLor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The RssFeed class provides a convenient interface for working with RSS.
 */
public class RssFeed extends XmlDocument implements ProtocolEvents, MailMessageApi {

    // Private Constants
    private static final String[] versionNames = {"", "0.91", "0.92", "2.0"};
    private static final int[] versionFlags = {0, 1, 2, 4};

    private static Hashtable channelRules = new Hashtable();
    private static Hashtable imageRules = new Hashtable();
    private static Hashtable textInputRules = new Hashtable();
    private static Hashtable itemRules = new Hashtable();

    static {
        // channel rules.
        SyncUtil.put(channelRules, "title", new PropertyRule(1, 1));
        SyncUtil.put(channelRules, "link", new PropertyRule(1, 1));
        SyncUtil.put(channelRules, "description", new PropertyRule(1, 1));
        SyncUtil.put(channelRules, "language", new PropertyRule(1, 1));
        SyncUtil.put(channelRules, "copyright", new PropertyRule(1, 0));
        SyncUtil.put(channelRules, "managingEditor", new PropertyRule(1, 0));
        SyncUtil.put(channelRules, "webMaster", new PropertyRule(1, 0));
        SyncUtil.put(channelRules, "pubDate", new PropertyRule(1, 0));
        SyncUtil.put(channelRules, "lastBuildDate", new PropertyRule(1, 0));
        SyncUtil.put(channelRules, "docs", new PropertyRule(1, 0));
        SyncUtil.put(channelRules, "ttl", new PropertyRule(4, 0));
        SyncUtil.put(channelRules, "generator", new PropertyRule(4, 0));
        SyncUtil.put(channelRules, "rating", new PropertyRule(1, 0));
        SyncUtil.put(channelRules, "skipHours", new PropertyRule(1, 0));
        SyncUtil.put(channelRules, "skipDays", new PropertyRule(1, 0));
        SyncUtil.put(channelRules, "category", new PropertyRule(4, 0));
        SyncUtil.put(channelRules, "cloud", new PropertyRule(2, 0));
        // Image and textInput rules live in the channel table under "image/" and "textInput/"
        // keys.
        SyncUtil.put(channelRules, "image/description", new PropertyRule(1, 1));
        SyncUtil.put(channelRules, "image/url", new PropertyRule(1, 1));
        SyncUtil.put(channelRules, "image/title", new PropertyRule(1, 1));
        SyncUtil.put(channelRules, "image/link", new PropertyRule(1, 1));
        SyncUtil.put(channelRules, "image/width", new PropertyRule(1, 0));
        SyncUtil.put(channelRules, "image/height", new PropertyRule(1, 0));
        SyncUtil.put(channelRules, "textInput/title", new PropertyRule(1, 1));
        SyncUtil.put(channelRules, "textInput/description", new PropertyRule(1, 1));
        SyncUtil.put(channelRules, "textInput/name", new PropertyRule(1, 1));
        SyncUtil.put(channelRules, "textInput/link", new PropertyRule(1, 1));
        // item rules.
        SyncUtil.put(itemRules, "title", new PropertyRule(1, 1));
        SyncUtil.put(itemRules, "description", new PropertyRule(1, 1));
        SyncUtil.put(itemRules, "link", new PropertyRule(1, 0));
        SyncUtil.put(itemRules, "author", new PropertyRule(4, 0));
        SyncUtil.put(itemRules, "comments", new PropertyRule(4, 0));
        SyncUtil.put(itemRules, "pubDate", new PropertyRule(4, 0));
        SyncUtil.put(itemRules, "source", new PropertyRule(2, 0));
        SyncUtil.put(itemRules, "category", new PropertyRule(2, 0));
        SyncUtil.put(itemRules, "guid", new PropertyRule(4, 0));
        SyncUtil.put(itemRules, "enclosure", new PropertyRule(2, 0));
    }

    // Private Variables
    private RssChannel channel = new RssChannel();
    private Vector namespaces = new Vector();
    private Vector items = new Vector();
    /**
     * -1 means no limit on the number of items kept when parsing.
     */
    private int maxItems = -1;
    private int version = 0;
    private String xmlProlog = "";
    private byte[] data = Constants.EMPTY_BYTES;
    private boolean modified = false;
    private XmlParser reader = null;
    private XmlParser writer = null;
    private OdataSink listener = null;

    public int valueFormat = 0;

    // Constructor
    public RssFeed(Object listener, Object runtimeLicense) {
        super(listener, runtimeLicense);

        if (listener instanceof OdataSink) {
            this.listener = (OdataSink) listener;
        }
        setStartByte(0L);

        reader = new XmlParser(this, runtimeLicense);
        codec.setCharset("UTF-8");

        writer = new XmlParser(this, runtimeLicense);

        // reset() uses both reader and writer, so it must run after they are created. Any
        // exception it throws is discarded.
        try {
            reset();
        } catch (CryptoException e) {
        }
    }

    public void setActive(boolean active) {
        if (reader != null) {
            reader.cancel();
        }

        if (writer != null) {

            writer.cancel();
        }

        // Reader and writer are cancelled before the base class is interrupted.
        super.setActive(active);

    }

    /**
     * Specifies the source data as a string.
     */
    public void setXml(String newValue) throws CryptoException {
        // Replaces all current feed state with the parsed content of the string.
        data = StringUtil.toBytes(newValue);
        parseXml();
    }

    /**
     * Returns the feed as XML, rebuilding it first when there are pending changes.
     */
    public String getXml() {
        // A failed rebuild leaves the exception message as the data, so that text is returned.
        // modified stays set, so the next call tries again.
        if (hasPendingChanges()) {
            try {
                rebuildXml();
            } catch (CryptoException ex) {
                data = StringUtil.toBytes(ex.getMessage());
            }
        }
        return codec.decode(data);
    }

    private boolean hasPendingChanges() {

        if (modified) {
            return true;
        }

        // Changes made on single items count as pending too.
        for (int i = 0; i < items.size(); i++) {
            RssItem item = getItem(i);
            if (item.modified) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the format of the parsed output.
     */
    public void setVersion(int newValue)
            throws CryptoException {
        // The range matches the indexes of versionNames. Version 0 writes no version attribute.
        if (newValue < 0 || newValue > 3) {
            throw new CryptoException(230, "Invalid RSS version.");
        }
        version = newValue;
        modified = true;
    }

    /**
     * Returns the format of the parsed output.
     */
    public int getVersion() {
        return version;
    }

    //
    // Namespaces.
    //
    public XmlNamespace getNamespace(int index)
            throws CryptoException {
        ensureNamespace(index);
        return (XmlNamespace) namespaces.elementAt(index);
    }

    void ensureNamespace(int index) throws CryptoException {
        // The slot must already exist, and a null slot is filled with an empty namespace on first
        // access.
        if (index < 0 || index >= namespaces.size()) {
            throw new CryptoException(232, "Invalid array index.");
        }

        if (namespaces.elementAt(index) == null) {
            namespaces.setElementAt(new XmlNamespace(), index);
        }
    }

    public Vector getNamespaces() {
        // This is the live list, so changes to it appear in the next rebuild.
        return namespaces;
    }

    //
    // Channel object.
    //
    public RssChannel getChannel() {
        return channel;
    }

    public void setChannel(RssChannel newValue) {
        channel = newValue;
    }

    //
    // Items.
    //
    public Vector getItems() {
        // This is the live list, not a copy.
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    private void checkItemIndex(int index) throws CryptoException {
        if (index < 0 || index >= items.size()) {
            throw new CryptoException(232, "Invalid array index.");
        }
    }

    private RssItem getItem(int index) throws CryptoException {
        checkItemIndex(index);
        return (RssItem) items.get(index);
    }

    /**
     * Determines the output format for the Value property.
     */
    public void setValueFormat(int newValue) throws CryptoException {
        if (newValue != 0 && newValue != 1) {
            throw new CryptoException(202, "Invalid value for ValueFormat.");
        }
        valueFormat = newValue;
    }

    /**
     * Determines the output format for the Value property.
     */
    public int getValueFormat() {
        return valueFormat;
    }

    /* Component Invokation ----------------------------------------------- */
    protected String parseElement(ArchiveOption ps)
            throws CryptoException {

        if (ps.matches("ValueFormat")) {
            if (ps.isQuery()) {
                return String.valueOf(getValueFormat());
            }
            setValueFormat(ps.getInt());
        } else if (ps.matches("GetPropertyCount")) {
            return getPropertyCountValue(ps.getArgument());
        } else if (ps.matches("MaxItems")) {
            if (ps.isQuery()) {
                return String.valueOf(maxItems);
            }
            // Only the next parse is affected; items already loaded are not trimmed.
            maxItems = ps.getInt();
        } else if (ps.matches("XMLProlog")) {
            if (ps.isQuery()) {
                return xmlProlog;
            }
            xmlProlog = ps.getValue();
            // On rebuild the prolog takes the place of the default XML declaration.
            modified = true;
        } else if (ps.matches("ItemAdditionalData")) {
            if (ps.isQuery()) {
                return super.parseElement(ps);
            }
            int i = ps.getIndex();
            // An index out of range is ignored without error.
            if (i >= 0 && i < items.size()) {
                ((RssItem) items.elementAt(i)).setAdditionalData(ps.getValue());
            }
        } else {
            return super.parseElement(ps);
        }
        return "";
    }

    private String getPropertyCountValue(String propertyName) {
        // Any "@attribute" part of the name is not used here.
        String[] names = splitPropertyPath(propertyName);
        RssElement elem = findElement(names[0]);
        return elem.getPropertyCount(names[1]);
    }

    private String[] splitPropertyPath(String fullName) throws CryptoException {
        String elementName = null;
        String rssName = fullName;
        String attribName = null;
        int r = fullName.indexOf("/");
        // With no slash, or a slash at position 0, the element is channel and the whole name is
        // the property. For example "item[2]/link@href" gives {"item[2]", "link", "href"}, and
        // "title" gives {"channel", "title", ""}.
        if (r <= 0) {
            elementName = "channel";
        } else {
            if (r > 0) {
                elementName = fullName.substring(0, r);
                rssName = fullName.substring(r + 1);
            }
        }
        r = rssName.indexOf("@");
        if (r < 0) {
            attribName = "";
        } else {
            attribName = rssName.substring(r + 1);
            rssName = rssName.substring(0, r);
        }

        String[] retval = new String[3];
        retval[0] = elementName;
        retval[1] = rssName;
        retval[2] = attribName;
        return retval;
    }

    /**
     * Returns the value of a feed property, such as channel/title or item[1]/link, or of an attribute given after '@'.
     */
    public String getProperty(String fullName)
            throws CryptoException {
        // "image/url" becomes "channel/image/url", which splits at the first slash into channel
        // and "image/url", the key used in the channel rules. The test ignores case, but the
        // original spelling is kept.
        if (fullName.toLowerCase().startsWith("image") || fullName.toLowerCase().startsWith("textinput")) {
            fullName = "channel/".concat(String.valueOf(fullName));
        }

        String[] nameSplit = splitPropertyPath(fullName);
        RssElement elem = findElement(nameSplit[0]);
        RssElement rssProp = elem.findProperty(nameSplit[1]);
        if (rssProp == null) {
            throw new CryptoException(233, String.valueOf((new StringBuffer("Invalid property name (")).append(fullName).append(").")));
        }

        // A name after '@' selects an attribute instead of the element value, and an unknown
        // attribute is an error.
        if (nameSplit[2].length() > 0) {
            String rssAttrVal = rssProp.getAttribute(nameSplit[2]);
            if (rssAttrVal == null) {
                throw new CryptoException(233, String.valueOf((new StringBuffer("Invalid attribute name (")).append(fullName).append(").")));
            }
            return rssAttrVal;
        }

        return rssProp.getValue();
    }

    /**
     * Sets the value of a feed property, such as channel/title or item[1]/link, or of an attribute given after '@'.
     */
    public void setProperty(String fullName, String value)

            throws CryptoException {
        if (fullName.toLowerCase().startsWith("image") || fullName.toLowerCase().startsWith("textinput")) {
            fullName = "channel/".concat(String.valueOf(fullName));
        }

        String[] nameSplit = splitPropertyPath(fullName);
        RssElement elem = findElement(nameSplit[0]);
        RssElement rssProp = elem.findProperty(nameSplit[1]);
        if (rssProp == null) {
            throw new CryptoException(233, String.valueOf((new StringBuffer("Invalid property name (")).append(fullName).append(").")));
        }

        if (nameSplit[2].length() > 0) {
            rssProp.setAttribute(nameSplit[2], value);
        } else {
            rssProp.setValue(value);
        }
        modified = true;
    }

    /**
     * Loads the given text and keeps the result as the feed data.
     */
    public void parseText(String htmlS) throws CryptoException {

        // Only loads the text; nothing is parsed until parseXml runs.
        setUrl(htmlS); performAction(ACTION_GET);
        data = StringUtil.copyOf(getResponseBody());
    }

    public void processUrl(String urlS)

            throws CryptoException {
        // The current XML is posted, rebuilt first if changes are pending, and the response then
        // replaces the data.
        setPostData(this.codec.encode(getXml()));
        super.submit(urlS);
        data = StringUtil.copyOf(getResponseBody());
    }

    public void parseAtomCheck(String text)
            throws CryptoException {
        parseText(text);
        // The data has already been replaced by the time an Atom response is rejected.
        if (StringUtil.contains(getResponseContentType(), "application/atom+xml")) {
            throw new CryptoException(230, "Cannot parse Atom data.");
        }
        parseXml();
    }

    /**
     * Inserts a new item at the start of the item list.
     */
    public void insertItem(String element, String namespacePrefix, String namespaceUrl)

            throws CryptoException {
        insertItem(0, element, namespacePrefix, namespaceUrl);
    }

    /**
     * Inserts a new item in the item list at the specified index.
     */
    public void insertItem(int index, String element, String namespacePrefix, String namespaceUrl)

            throws CryptoException {
        // On an empty list only index 0 is accepted; otherwise the index must be below the current
        // count.
        if (index < 0 || (getItemCount() > 0 && index >= getItemCount())) {
            throw new CryptoException(202, "Index must be between 0 and ItemCount.");
        }
        items.insertElementAt(new RssItem(element, namespacePrefix, namespaceUrl), index);
        modified = true;
    }

    /**
     * Adds an XML namespace declaration to the rss element.
     */
    public void addItem(String namespacePrefix, String namespaceUrl)

            throws CryptoException {
        namespaces.add(new XmlNamespace(namespaceUrl, namespacePrefix));
        modified = true;
    }

    public void reset() throws CryptoException {

        channel.clear();
        items.clear();

        data = Constants.EMPTY_BYTES;
        // A reset feed defaults to version 3, the last entry of versionNames.
        version = 3;
        namespaces.clear();

        reader.reset();
        reader.setBuildDom(true);

        xmlProlog = "";

        modified = false;

        // setValueFormat(0) cannot throw.
        setValueFormat(0);
        writer.reset();
    }

    /**
     * Returns the value kept by the writer for the specified node path.
     */
    public String getXmlAttribute(String nodePath)
            throws CryptoException {
        return writer.getValue(nodePath);
    }

    /**
     * Passes a new value to the writer.
     */
    public void setXmlAttribute(String value)

            throws CryptoException {
        writer.setNodeContent(value);
    }

    /**
     * Provides a convenient method for loading the data to be parsed from disk.
     */
    public void loadFile(String path)

            throws CryptoException {
        ByteUtils2 fileContents = new ByteUtils2();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            // The whole file is read in 16 KB chunks. Any read failure becomes error 305, and
            // errors on close are ignored.
            byte[] buf = new byte[16384];
            int n = 0;
            while ((n = fis.read(buf, 0, buf.length)) > 0) {
                fileContents.append(buf, 0, n);
            }
        } catch (IOException ex) {
            throw new CryptoException(305, String.valueOf((new StringBuffer("Can't read file \"")).append(path).append("\".")));
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
            }
        }
        data = fileContents.toByteArray();
        parseXml();
    }

    /**
     * Provides a convenient method for saving the parsed data to disk.
     */
    public void saveFile(String path)

            throws CryptoException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Encoded with the current codec charset, which parseXml may have set from the
            // encoding declaration.
            fos.write(this.codec.encode(getXml()));
        } catch (IOException ex) {
            throw new CryptoException(304, String.valueOf((new StringBuffer("Can't write to file \"")).append(path).append("\".")));
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    // Private/Protected Methods

    // Finds the element named by a property prefix: "channel" or "item[n]".
    private RssElement findElement(String propertyPrefix)
            throws CryptoException {
        if (propertyPrefix.equalsIgnoreCase("channel")) {
            return channel;
        }

        if (!propertyPrefix.toLowerCase().startsWith("item")) {
            throw new CryptoException(233, String.valueOf((new StringBuffer("Invalid property name (")).append(propertyPrefix).append(").")));
        }

        // Is there an index???
        int index = -1;
        // Indexes are 1-based, so "item[1]" is the first item. Plain "item" is rejected. A
        // non-numeric index throws NumberFormatException, and an index past the list throws
        // Vector's ArrayIndexOutOfBoundsException.
        if (propertyPrefix.length() > 4) {
            // at a minimum we need [n]
            if (propertyPrefix.charAt(4) != '[') {
                throw new CryptoException(233, String.valueOf((new StringBuffer("Invalid property name (")).append(propertyPrefix).append(").")));
            }
            index = propertyPrefix.indexOf("]", 4);
        }

        if (index > -1) {
            index = Integer.parseInt(propertyPrefix.substring(5, index)) - 1;
            return (RssElement) items.elementAt(index);
        } else {
            throw new CryptoException(232, "Invalid array index.");
        }
    }

    // Builds the XML from the channel and the items and stores it as the data.
    private void rebuildXml() throws CryptoException {
        // With version 0 the root tag gets no version attribute.
        String v = (version != 0 ? String.valueOf((new StringBuffer("version=\"")).append(versionNames[version]).append("\"")) : "");
        // An empty generator is filled in here, so the channel itself is changed by a rebuild.
        if (channel.getGenerator().equals("")) {
            channel.setGenerator("IP*Works! Version 7.0" + " RSS Component");
        }

        StringBuffer outBuf = new StringBuffer();
        if (xmlProlog != null && xmlProlog.length() > 0) {
            outBuf.append(xmlProlog);
            // The prolog is always followed by CRLF before the root element.
            if (!xmlProlog.endsWith("\r\n")) {
                outBuf.append("\r\n");
            }
        } else {
            outBuf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
        }

        outBuf.append(String.valueOf((new StringBuffer("<rss ")).append(v)));
        for (int i = 0; i < namespaces.size(); i++) {
            XmlNamespace ns = getNamespace(i);
            outBuf.append(" xmlns");
            // An empty prefix produces a default xmlns declaration.
            if (ns.getPrefix().length() > 0) {
                outBuf.append(":");
                outBuf.append(ns.getPrefix());
            }
            outBuf.append("=\"");
            outBuf.append(ns.getNamespaceUri());
            outBuf.append("\"");
        }
        outBuf.append(">\r\n");

        // Output order is channel open tag, its properties, image, textInput, items, then the
        // closing tags.
        channel.writeOpenTag(outBuf);
        channel.writeProperties(outBuf);
        channel.writeImage(outBuf);
        channel.writeTextInput(outBuf);

        // Synch the items w/rss data.
        String rssItem;
        for (int i = 0; i < items.size(); i++) {
            RssItem item = getItem(i);
            // Unchanged items are copied from their stored text, while changed ones are
            // regenerated with the current value format.
            if (item.modified) {
                ((RssElement) items.elementAt(i)).setValueFormat(getValueFormat());
                ((RssElement) items.elementAt(i)).write(outBuf);
            } else {
                rssItem = getItem(i).getText();
                outBuf.append(rssItem);
            }
        }

        channel.writeCloseTag(outBuf);

        //
        // close root element.
        //
        outBuf.append("</rss>\r\n");

        data = StringUtil.toBytes(outBuf.toString());
        // Cleared only after the new data is stored, so a failure earlier leaves the change
        // pending.
        modified = false;
    }

    /* Parsing ------------------------------------------------------------ */
    private void parseXml() throws CryptoException {
        int i2;
        int charsetPos;
        String tempCharSet;
        String xmlOld = this.codec.decode(data);

        i2 = xmlOld.indexOf("<?xml");
        // Adding 10 skips the ten characters of encoding=" to reach the charset name.
        charsetPos = xmlOld.indexOf("encoding=\"");
        if (charsetPos > 0) {
            charsetPos = charsetPos + 10;
        }

        // The charset is used only when the encoding attribute lies inside the <?xml ... >
        // declaration, and the text is then decoded again with it.
        if (i2 >= 0 && charsetPos > 0 && charsetPos < xmlOld.indexOf(">", i2)) {
            tempCharSet = xmlOld.substring(charsetPos,
                    xmlOld.indexOf("\"", charsetPos));
            this.codec.setCharset(tempCharSet);
            xmlOld = this.codec.decode(data);
        }

        // reset() also empties data, so the bytes are saved and put back around it.
        byte[] bs = StringUtil.copyOf(data);
        reset();
        data = bs;

        if (xmlOld == null || xmlOld.length() <= 0) {
            return;
        }

        int i = 0;
        String leadingMark = "\u0239\u0187\u0191";
        // A fixed three-character leading mark is stripped before parsing.
        if (xmlOld.startsWith(leadingMark)) {
            xmlOld = xmlOld.substring(leadingMark.length());
        }

        reader.parse(xmlOld);

        // The default used when the root has no matching version attribute.
        version = 3;

        reader.selectXPath("/");
        // namespaces now refers to the reader's list.
        namespaces = reader.getNamespaces();

        String testVersion = reader.getAttribute("version");
        for (i = 0; i < versionNames.length; i++) {
            if (versionNames[i].equals(testVersion)) {
                version = i;
            }
        }

        parseNodes(null, reader.currentNode);
        //
        // Reset modified flag to indicate we haven't manually changed this
        // data yet.
        //
        modified = false;
    }


    /**
     * Walks the children of a node, filling the channel and the items and adding other elements to the parent.
     */

    private void parseNodes(final RssElement parent, XmlNode fileNode) throws CryptoException {

        RssItem item;
        RssElement node;

        // image and textInput children are folded into the channel. Any other element is attached
        // to the parent, or dropped at top level where the parent is null.
        for (XmlNode child = fileNode.getFirstChild(); child != null; child = child.getNextSibling()) {

            String fileNodeName = child.getName();
            RssElement rssProp = null;

            if (fileNodeName.equalsIgnoreCase("channel")) {
                rssProp = channel;
                channel.load(reader, child, false);
                parseNodes(rssProp, child);
            } else if (fileNodeName.equalsIgnoreCase("image")) {
                rssProp = channel;
                parseNodes(rssProp, child);
            } else if (fileNodeName.equalsIgnoreCase("textInput")) {
                rssProp = channel;
                parseNodes(rssProp, child);
            } else if (fileNodeName.equalsIgnoreCase("item")) {
                // Items beyond maxItems are still parsed but are not kept in the list.
                rssProp = item = new RssItem(reader, child, false);

                if (maxItems == -1 || items.size() < maxItems) {
                    items.add(rssProp);
                }
                parseNodes(rssProp, child);
            } else {
                rssProp = node = new RssElement(reader, child, true);

                if (parent != null) {
                    parent.add(rssProp);
                }

            }
        }
    }


    /**
     * Forwards events to the registered listener.
     */
    public void onTrail(int direction, String command) {
        if (listener != null) {
            listener.writeText(direction, command);
        }
    }

    public void onStatus(String conditionCode, int conditionMeasure, String message, String logData) {
        // logData is not passed on to the listener.
        if (listener != null) {
            listener.writeRef(conditionCode, conditionMeasure, message);
        }
    }

    public void onLog(int type, String message) {
        if (listener != null) {
            listener.writeCode(type, message);
        }
    }

    public void onTransferStart(int statusCode) {
        if (listener != null) {
            listener.writeMarker(statusCode);
        }
    }

    public void onTransfer(int percentDone, long bytesDone, byte[] text) {
        if (listener != null) {
            listener.writeBytes(percentDone, bytesDone, transfers[percentDone].percentOf(bytesDone), text);
        }
    }

    public void onTransferEnd(int errorCode) {
        if (listener != null) {
            listener.writeLength(errorCode);
        }
    }

    public void onConnectionStatus(int statusCode, String description) {
        if (listener != null) {
            listener.writeValue(statusCode, description);
        }
    }

    public void onHeader(String field, String value) {
        if (listener != null) {
            listener.writeHeader(field, value);
        }
    }

    public void onVerify(String subject, boolean[] accept) {
        if (listener != null) {
            listener.writeFlags(subject, accept);
        }
    }

    public void onSetCookie(String user, String endPoint, String ip, String responseMessage, String endTime, boolean succeeded) {
        if (listener != null) {
            listener.writeEntry(user, endPoint, ip, responseMessage, endTime, succeeded);
        }
    }

    public void onNotice(String emailAddress, int messageLines, String limit) {
        if (listener != null) {
            listener.writeNamed(emailAddress, messageLines, limit);
        }
    }

    public void onRedirect(String statusOrHeaders, String allHeaders) {
        if (listener != null) {
            listener.writeInfo(statusOrHeaders, allHeaders);
        }
    }

    public void onMessageInfo(int totalMessages, String messageId, String to, String cc, String bcc, String subject, String fromField, String dateGm, String priority, String messageId2) {
        if (listener != null) {
            listener.writeRow(totalMessages, messageId, to, cc, bcc, subject, fromField, dateGm, priority, messageId2);
        }
    }

    public void onCharacters(byte[] text) {
    }

    public void onComment(String text) {
    }

    public void onEndElement(String namespaceUri, String localName, String qualifiedName, boolean isEmpty) {
    }

    public void onEndPrefixMapping(String namespaceUri) {
    }

    public void onEvalEntity(String entity, String[] value) {
    }

    public void onIgnorableWhitespace(String text) {
    }

    public void onDeclaration(String text) {
    }

    public void onProcessingInstruction(String pi) {
        // Each processing instruction is appended to the prolog as <?pi?> followed by CRLF.
        xmlProlog = String.valueOf(xmlProlog).concat(String.valueOf((new StringBuffer("<?")).append(pi).append("?>\r\n")));
    }

    public void onSpecialSection(String sectionId, String text) {
    }

    public void onStartElement(String namespaceUri, String localName, String qualifiedName, boolean isEmpty) {
    }

    public void onStartPrefixMapping(String prefix, String namespaceUri) {
    }

    public void onError(int code, String message) {
    }
}
