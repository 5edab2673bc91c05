/*
 * Reads and edits an Open Packaging Conventions zip package. loadPackage opens the ZipArchive
 * named by partName, then loads the content-type table, the root relationships and the property
 * parts, in that order because each step reads what the previous one built. Parts are pulled into
 * memory by readPartBytes, where the archive streams bytes back through onData into partBuffer.
 * partUri selects the part that loadPartRelationships, loadPartStream, loadPartBytes, getPartText
 * and replacePart act on. The shared xmlParser keeps the parsed part for the XML getters, and
 * other archive and parser callbacks go to the optional EventSink2 listener.
 */
package BriroLor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class OpcPackage extends XmlReaderBase implements ArchiveEvents, StreamListener {
    private ZipArchive archive;
    private String partName;
    /**
     * Set by the last load call and null before any; findRelationshipTarget and loadCoreProperties
     * iterate it, so one of the loaders must run first.
     */
    private Vector relationships;
    /**
     * Filled by loadCoreProperties and searched by findCoreProperty, so getPropertyValue needs
     * loadPackage to have run.
     */
    private Vector coreProperties;
    /**
     * Entries from [Content_Types].xml; it must be set before readRelationships, which looks up
     * each target's content type.
     */
    private Vector contentTypes;
    /**
     * Non-null only while readPartBytes is extracting; onData uses it to tell whether incoming
     * bytes belong to that extraction or go to the listener.
     */
    private ByteArrayOutputStream partBuffer;
    private String partUri = "";
    private byte[] partData = CryptoBase.EMPTY_BYTES;
    private XmlParser xmlParser = null;
    private EventSink2 listener = null;
    /**
     * Set by onData when buffering fails, because that callback cannot throw; readPartBytes
     * rethrows it after extraction.
     */
    private ArchiveException pendingException = null;
    /**
     * Stack of .rels files on the current recursion path of collectRelationships, used to cut
     * cycles.
     */
    private Vector relsPath = new Vector();
    
    /**
     * Only an EventSink2 sink is kept; any other object leaves listener null, so forwarded
     * callbacks are dropped. The parser gets this object in both roles and builds a DOM that the
     * XML getters read.
     */
    public OpcPackage(Object eventSink, Object owner) {
        super(owner);
        if (eventSink instanceof EventSink2) {
            listener = (EventSink2) eventSink;
        }
        xmlParser = new XmlParser(this, this);
        xmlParser.setBuildDom(true);
    }
    
    public String getPartName() {
        return partName;
    }
    
    public void setPartName(String name) {
        partName = name;
    }
    
    public Vector getRelationships() {
        return relationships;
    }
    
    public Vector getCoreProperties() {
        return coreProperties;
    }
    
    public Vector getContentTypes() {
        return contentTypes;
    }
    
    public String getPartUri() {
        return partUri;
    }
    
    public void setPartUri(String uri) {
        partUri = uri;
        // Null is stored as the empty string, which loadPartStream treats as no part and
        // loadPartRelationships as the package root.
        if (partUri == null) {
            partUri = "";
        }
    }
    
    public byte[] getPartData() {
        return partData;
    }
    
    public void setPartData(byte[] data) {
        partData = data;
        // Null becomes the shared empty array, so replacePart sees length zero and refuses it.
        if (partData == null) {
            partData = CryptoBase.EMPTY_BYTES;
        }
    }
    
    /**
     * These accessors read xmlParser as the last loadPartStream parse left it, together with any
     * XPath set through setXmlPrefix.
     */
    public Vector getXmlElements() {
        return xmlParser.getNamespaces();
    }
    
    public boolean isNormalized() {
        return xmlParser.isNamespaceAware();
    }
    
    public void setNormalized(boolean normalized) {
        xmlParser.setNamespaceAware(normalized);
    }
    
    public Vector getXmlAttributes() {
        return xmlParser.getAttributes();
    }
    
    public Vector getXmlChildren() {
        return xmlParser.getChildren();
    }
    
    public String getXmlNamespace() {
        return xmlParser.getNodeName();
    }
    
    public String getXmlRootName() {
        return xmlParser.getNodeName();
    }
    
    public String getXmlVersion() {
        return xmlParser.getParentNodeName();
    }
    
    public String getXmlEncoding() {
        return xmlParser.getXPath();
    }
    
    public void setXmlPrefix(String xpath) {
        xmlParser.setXPath(xpath);
    }
    
    public String getXmlStandalone() {
        return xmlParser.getNodeValue();
    }
    
    public String getXmlDeclaration() {
        return xmlParser.getSelectedValue();
    }
    
    public String getXmlComment() {
        return xmlParser.getNodeContent();
    }
    
    public void loadPackage() throws ArchiveException {
        try {
            archive = new ZipArchive(this, this);
            archive.setArchiveFile(partName);
            archive.open();
            // Clears the part selection so that nothing from an earlier package carries over.
            partUri = "";
            partData = CryptoBase.EMPTY_BYTES;
            // Content types come first because readRelationships calls findContentType for every
            // target, and loadCoreProperties then walks the relationships read just before it.
            loadContentTypes();
            relationships = readRelationships("/_rels/.rels");
            loadCoreProperties();
        } catch (IOException ioexception) {
            throw new ArchiveException(ioexception);
        }
    }
    
    /**
     * Closes the archive only if one is open, then ends any parse and clears the selection; loaded
     * relationships, properties and content types are left as they were.
     */
    public void unloadPackage() throws ArchiveException {
        if (archive != null) {
            archive.close();
            archive = null;
        }
        xmlParser.finish();
        partUri = "";
        partData = CryptoBase.EMPTY_BYTES;
    }
    
    /**
     * Unlike loadPackage, this collects the root relationships and, recursively, those of every
     * target into one flat list in depth-first order.
     */
    public void loadRelationships() throws ArchiveException {
        try {
            relationships = new Vector();
            // Cleared in case an earlier call left entries behind by exiting through an exception.
            relsPath.clear();
            collectRelationships("/_rels/.rels", relationships);
        } catch (IOException ioexception) {
            throw new ArchiveException(ioexception);
        }
    }
    
    public void loadPartRelationships() throws ArchiveException {
        if (partUri == null) {
            partUri = "";
        }
        // A leading slash or backslash is removed, and the stored partUri keeps that change.
        if (partUri.startsWith("/") || partUri.startsWith("\\")) {
            partUri = partUri.substring(1);
        }
        try {
            // For "word/document.xml" the directory is "word", the file name is "document.xml" and
            // the rels path is "word/_rels/document.xml.rels"; an empty partUri reads the
            // package-level relationships.
            if (partUri.length() > 0) {
                String directory = getDirectory(partUri);
                String fileName = getFileName(partUri);
                String relsName = fileName + ".rels";
                String relsFile = directory + "/_rels/" + relsName;
                relationships = readRelationships(relsFile);
            } else {
                relationships = readRelationships("/_rels/.rels");
            }
        } catch (IOException ioexception) {
            throw new ArchiveException(ioexception);
        }
    }
    
    public void loadPartStream() throws ArchiveException {
        // Ends the previous parse first so the getters never mix two parts; with an empty partUri
        // nothing new is parsed.
        xmlParser.finish();
        InputStream inputstream = null;
        try {
            if (partUri.length() > 0) {
                inputstream = openPartStream(partUri);
                xmlParser.parseStream(inputstream);
            }
        } finally {
            if (inputstream != null) try {
                inputstream.close();
            } catch (IOException ioexception) {
            }
        }
    }
    
    public String getPropertyValue(String name, String namespace) {
        // The name is matched case-insensitively but the namespace exactly; a missing property
        // yields the empty string, not null.
        DocumentProperty property = findCoreProperty(name, namespace);
        if (property == null) {
            return "";
        }
        return property.getValue();
    }
    
    public String getPartText() throws ArchiveException {
        // partUri may be stored with or without a leading slash, so one is added before matching
        // override part names.
        return findContentType(partUri.startsWith("/") ? partUri : "/" + partUri);
    }
    
    public void loadPartBytes() throws ArchiveException {
        // partData is replaced before the check, so a missing part leaves it as the empty array
        // when the exception is thrown.
        byte[] data = readPartBytes(partUri);
        setPartData(data);
        if (data == null) {
            throw new ArchiveException(268, "Part \"" + partUri + "\" was not found or it's stored in interleaved format.");
        }
    }
    
    public void replacePart() throws ArchiveException {
        // Code 269 is raised for empty content and code 268 when no archive entry has this name.
        if ((partData == null) || (partData.length == 0)) {
            throw new ArchiveException(269, "PartData is null or empty. Can't replace a part with no content.");
        } else {
            String fileName = stripLeadingSlash(partUri);
            ArchiveEntry entry = findPartItem(fileName);
            if (entry == null) {
                throw new ArchiveException(268, "Part \"" + partUri + "\" was not found or it's stored in interleaved format.");
            }
            // The new bytes go to a temporary file that the matching entry is pointed at, then
            // archive.update is called for that entry name with overwriting enabled.
            File file = writeTempFile(partData);
            entry.setDiskFileName(file.getAbsolutePath());
            archive.setOverwriteFiles(true);
            archive.update(fileName);
            return;
        }
    }
    
    /**
     * Returns the target of the first relationship whose type equals the argument exactly, or the
     * empty string if none does.
     */
    public String findRelationshipTarget(String type) throws ArchiveException {
        String target = "";
        for (int i = 0; i < relationships.size(); i++) {
            PackageRelationship packagerelationship = (PackageRelationship) relationships.get(i);
            if (type.equals(packagerelationship.getType())) {
                target = packagerelationship.getTarget();
                break;
            }
        }
        
        return target;
    }
    
    /**
     * An IOException while creating or writing the temporary file becomes an ArchiveException,
     * while a failure on close is ignored.
     */
    private File writeTempFile(byte[] data) throws ArchiveException {
        File file = null;
        FileOutputStream fileoutputstream = null;
        try {
            file = File.createTempFile("zoxftemp", null);
            fileoutputstream = new FileOutputStream(file.getAbsolutePath());
            fileoutputstream.write(data);
            fileoutputstream.flush();
        } catch (IOException ioexception) {
            throw new ArchiveException(ioexception);
        } finally {
            if (fileoutputstream != null) try {
                fileoutputstream.close();
            } catch (IOException ioexception) {
            }
        }
        return file;
    }
    
    /**
     * A linear scan that returns the first match, so a later duplicate with the same name and
     * namespace is never returned.
     */
    private DocumentProperty findCoreProperty(String name, String namespace) {
        int i = 0;
        do {
            if (i >= coreProperties.size()) {
                break;
            }
            DocumentProperty property = (DocumentProperty) coreProperties.get(i);
            if (name.equalsIgnoreCase(property.getName()) && property.getNamespace().equals(namespace)) {
                return property;
            }
            i++;
        } while (true);
        return null;
    }
    
    // Override entries match the full part name; default entries match the extension.
    private String findContentType(String name) {
        // The extension is the text after the last dot, and it stays empty when the dot is missing
        // or first: "/word/document.xml" gives "xml".
        String extension = "";
        int i = name.lastIndexOf('.');
        if (i > 0) extension = name.substring(i + 1);
        String contentType = "";
        for (int j = 0; j < contentTypes.size(); j++) {
            ContentTypeEntry contenttypeentry = (ContentTypeEntry) contentTypes.get(j);
            // Once a default entry has matched, only overrides are checked, so the first matching
            // default is kept unless an override names this part exactly, which returns at once.
            if ((contentType.length() != 0) || contenttypeentry.isOverride()) {
                if (contenttypeentry.isOverride() && name.equalsIgnoreCase(contenttypeentry.getPartName())) {
                    return contenttypeentry.getContentType();
                }
            } else if (extension.equalsIgnoreCase(contenttypeentry.getPartName())) {
                contentType = contenttypeentry.getContentType();
            }
        }
        
        return contentType;
    }
    
    private void loadCoreProperties() throws ArchiveException, IOException {
        coreProperties = new Vector();
        // Every relationship with any of the three property types is read, so the list can mix
        // core, extended and custom properties.
        for (int i = 0; i < relationships.size(); i++) {
            PackageRelationship packagerelationship = (PackageRelationship) relationships.get(i);
            if (isCoreRelationship(packagerelationship)) loadCorePropertyPart(packagerelationship);
        }
        
    }
    
    private boolean isCoreRelationship(PackageRelationship packagerelationship) {
        return packagerelationship.getType().equals("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties") || packagerelationship.getType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties") || packagerelationship.getType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/custom-properties");
    }
    
    private void loadCorePropertyPart(PackageRelationship packagerelationship) throws IOException {
        // A target missing from the archive yields a null stream and is skipped without an error.
        InputStream inputstream = openPartStream(packagerelationship.getTarget());
        if (inputstream != null) try {
            XmlParser xmlparser = new XmlParser(null, new Object());
            xmlparser.setBuildDom(true);
            xmlparser.parseStream(inputstream);
            // Each child of the node the parser is left on becomes one DocumentProperty.
            for (XmlNode xmlnode = xmlparser.currentNode.getFirstChild(); xmlnode != null; xmlnode = xmlnode.getNextSibling()) {
                DocumentProperty cateogry1 = new DocumentProperty(xmlnode);
                coreProperties.add(cateogry1);
            }
            
        } finally {
            try {
                inputstream.close();
            } catch (IOException ioexception) {
            }
        }
    }
    
    private void collectRelationships(String relsFile, Vector all) throws ArchiveException, IOException {
        Vector found = readRelationships(relsFile);
        relsPath.add(relsFile);
        for (int i = 0; i < found.size(); i++) {
            PackageRelationship packagerelationship = (PackageRelationship) found.get(i);
            all.add(packagerelationship);
            // For the target "/word/document.xml" the next file is
            // "/word/_rels/document.xml.rels"; a target with no such part gives an empty list and
            // ends that branch.
            String directory = getDirectory(packagerelationship.getTarget());
            String fileName = packagerelationship.getTarget().substring(packagerelationship.getTarget().lastIndexOf('/') + 1);
            String targetRelsFile = directory + "/_rels/" + fileName + ".rels";
            // Only files on the current path are skipped, so a .rels reached by two routes is read
            // twice and its relationships are added twice, while a cycle stops where it meets a
            // file already on the path.
            if (!relsPath.contains(targetRelsFile)) collectRelationships(targetRelsFile, all);
        }
        // Pops this file so that sibling branches may visit it.
        relsPath.removeElementAt(relsPath.size() - 1);
        
    }
    
    private Vector readRelationships(String relsFile) throws ArchiveException, IOException {
        Vector vector = new Vector();
        InputStream inputstream = openPartStream(relsFile);
        // A missing .rels part produces an empty list, not an error.
        if (inputstream == null) return vector;
        try {
            XmlParser xmlparser = new XmlParser(null, new Object());
            xmlparser.setBuildDom(true);
            xmlparser.parseStream(inputstream);
            xmlparser.setXPath("/Relationships");
            // Targets are resolved against the folder that holds the _rels folder.
            String directory = relsFile.substring(0, relsFile.indexOf("_rels"));
            if (!directory.startsWith("/")) directory = "/" + directory;
            for (XmlNode xmlnode = xmlparser.selectedNode.getFirstChild(); xmlnode != null; xmlnode = xmlnode.getNextSibling()) {
                PackageRelationship packagerelationship = new PackageRelationship(xmlnode, directory);
                packagerelationship.setContentType(findContentType(packagerelationship.getTarget()));
                vector.add(packagerelationship);
            }
        } finally {
            // Unlike the other readers, a failure on close here propagates as an IOException.
            inputstream.close();
        }
        return vector;
    }

    private void loadContentTypes() throws IOException {
        contentTypes = new Vector();
        // Without a [Content_Types].xml part the table stays empty and every lookup returns the
        // empty string.
        InputStream inputstream = openPartStream("/[Content_Types].xml");
        if (inputstream != null) try {
            XmlParser xmlparser = new XmlParser(null, new Object());
            xmlparser.setBuildDom(true);
            xmlparser.parseStream(inputstream);
            for (XmlNode xmlnode = xmlparser.currentNode.getFirstChild(); xmlnode != null; xmlnode = xmlnode.getNextSibling()) {
                ContentTypeEntry contenttypeentry = new ContentTypeEntry(xmlnode);
                contentTypes.add(contenttypeentry);
            }

        } finally {
            try {
                inputstream.close();
            } catch (IOException ioexception) {
            }
        }
        return;
    }
    
    // Extracts a part into memory; the archive hands the bytes back through onData.
    private byte[] readPartBytes(String name) throws ArchiveException {
        // Cleared first so that an error from an earlier extraction is not rethrown.
        pendingException = null;
        String fileName = getValidPartName(name);
        // A name missing from the archive's entry list returns null without extracting.
        if (fileName == null) return null;
        byte[] data = null;
        archive.config("WriteToProgressEvent=true");
        archive.setOverwriteFiles(false);
        // Installing the buffer makes onData capture the extracted bytes instead of forwarding
        // them to the listener.
        partBuffer = new ByteArrayOutputStream();
        try {
            archive.extract(fileName);
            data = partBuffer.toByteArray();
        } finally {
            try {
                partBuffer.close();
            } catch (IOException ioexception) {
            }
            // Reset before any stored error is rethrown, so that later onData calls go back to the
            // listener.
            partBuffer = null;
            if (pendingException != null) throw pendingException;
        }
        return data;
    }
    
    /**
     * Returns null rather than an empty stream when the part does not exist, and callers use that
     * null to detect a missing part.
     */
    private InputStream openPartStream(String name) throws ArchiveException {
        byte[] data = readPartBytes(name);
        InputStream inputstream = null;
        if (data != null) inputstream = new ByteArrayInputStream(data);
        return inputstream;
    }
    
    private String getValidPartName(String name) {
        String fileName = stripLeadingSlash(name);
        if (partExists(fileName)) return fileName;
        return null;
    }
    
    private String stripLeadingSlash(String name) {
        String stripped = name;
        if (stripped.startsWith("/")) stripped = stripped.substring(1);
        return stripped;
    }
    
    /**
     * Exact, case-sensitive comparison with entry names; callers strip the leading slash first.
     */
    private ArchiveEntry findPartItem(String fileName) {
        Vector vector = archive.getEntries();
        for (int i = 0; i < vector.size(); i++) {
            ArchiveEntry entry = (ArchiveEntry) vector.get(i);
            if (fileName.equals(entry.getFileName())) return entry;
        }
        
        return null;
    }
    
    private boolean partExists(String fileName) {
        boolean exists = false;
        if (findPartItem(fileName) != null) exists = true;
        return exists;
    }
    
    /**
     * Text before the last slash, or empty when that slash is missing or first:
     * "/word/document.xml" gives "/word" and "/x.xml" gives "".
     */
    private String getDirectory(String path) {
        String directory = "";
        int i = path.lastIndexOf('/');
        if (i > 0) directory = path.substring(0, i);
        return directory;
    }
    
    /**
     * Text after the last slash, but only when that slash is past index 0, so "a.xml" and "/a.xml"
     * both give the empty string.
     */
    private String getFileName(String path) {
        String fileName = "";
        int i = path.lastIndexOf('/');
        if (i > 0) fileName = path.substring(i + 1, path.length());
        return fileName;
    }
    
    /**
     * Apart from onData, each callback passes its arguments on to an EventSink2 method when a
     * listener is set, or, as here, does nothing.
     */
    public void onStrings(int i, String[] as) {
    }
    
    public void onFlags(int i, boolean[] aflag) {
        if (listener != null) listener.onBits(i, aflag);
    }
    
    public void onProgress(int i) {
        if (listener != null) listener.onCode(i);
    }
    
    public void onFileProgress(String s, int i, int j, String s1, boolean[] aflag) {
        // Only the integer i and the two strings reach the listener, with s and s1 joined into one
        // message.
        if (listener != null) listener.onCodeText(i, s + " File: " + s1);
    }
    
    public void onNames(String[] as, boolean[] aflag) {
        if (listener != null) listener.onFlags(as, aflag);
    }
    
    /**
     * While readPartBytes has a buffer installed, each chunk is appended to it and a write failure
     * is stored for rethrow; otherwise the chunk goes to the listener with its file name and size.
     */
    public void onData(byte[] data, String fileName, long fileSize, int i) {
        if (partBuffer != null) {
            try {
                partBuffer.write(data);
            } catch (IOException ioexception) {
                pendingException = new ArchiveException(ioexception);
            }
        } else if (listener != null) listener.onFileChunk(data, fileName, fileSize, i);
    }
    
    public void onCode(int i, String s) {
        if (listener != null) listener.onCodeText(i, s);
    }
    
    public void onBytes(byte[] abyte0) {
        if (listener != null) listener.onBytes(abyte0);
    }
    
    public void onLine(String s) {
        if (listener != null) listener.onText(s);
    }
    
    public void onEntry(String s, String s1, String s2, boolean flag) {
        if (listener != null) listener.onEntry(s, s1, s2, flag);
    }
    
    public void onFolder(String s) {
        if (listener != null) listener.onFolder(s);
    }
    
    public void onList(String s, String[] as) {
        if (listener != null) listener.onList(s, as);
    }
    
    public void onFile(String s) {
        if (listener != null) listener.onFile(s);
    }
    
    public void onLink(String s) {
        if (listener != null) listener.onLink(s);
    }
    
    public void onPath(String s) {
        if (listener != null) listener.onPath(s);
    }
    
    public void onPair(String s, String s1) {
        if (listener != null) listener.onPair(s, s1);
    }
    
    public void onRecord(String s, String s1, String s2, boolean flag) {
        if (listener != null) listener.onRecord(s, s1, s2, flag);
    }
    
    public void onAttribute(String s, String s1) {
        // Attributes reach the listener through onPair, the same method that onPair uses.
        if (listener != null) listener.onPair(s, s1);
    }
}
