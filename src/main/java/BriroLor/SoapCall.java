/*
 * Builds a SOAP envelope from the method name, method namespace, header XML and parameter list,
 * hands it to the inherited transfer as post data, and parses the reply into an XmlParser. Public
 * operations funnel through perform and runOperation, where busyState under lock lets only one of
 * them run at a time. A reply's Body is read into the same parameter list used for the request,
 * or, for a Fault, the parser is left pointing at the Fault and error 173 is raised. Many getters
 * read and move the parser's current XPath, so their results depend on which call came before.
 * Transfer and status events are forwarded to the listener when the callback given to the
 * constructor supports it.
 */
package BriroLor;

import java.util.Vector;

public class SoapCall extends XmlDocument {
    /**
     * Zero means idle; otherwise holds the code of the operation in progress, and is only changed
     * under lock.
     */
    private int busyState = 0;
    /**
     * Style 0 escapes parameter values, style 1 escapes parameter attribute strings instead, and
     * style 2 makes getPayload wrap the current node in its element.
     */
    private int bindingStyle = 0;
    private String encodingNamespace = "http://schemas.xmlsoap.org/soap/encoding/";
    /**
     * Inserted unescaped inside a Header element when not empty.
     */
    private String headerXml = "";
    private String defaultNamespace = "";
    private boolean formatted = false;
    private String methodName = "";
    private String methodNamespace = "";
    private String soapAction = "";
    private String requestXml = "";
    /**
     * Holds HeaderEntry objects, possibly with null slots after setParamCount grows the list; it
     * is refilled from the reply by parseResponse.
     */
    private Vector params = new Vector();
    /**
     * When empty, the method element is written without a prefix and its namespace is declared as
     * a plain xmlns attribute.
     */
    private String methodPrefix = "m";
    /**
     * Local name of the attribute written on the Envelope to carry encodingNamespace.
     */
    private String encodingStyleAttr = "encodingStyle";
    /**
     * Shared by request and reply: it holds the namespaces declared on the envelope and, after
     * parsing, the reply tree and the current XPath position.
     */
    private XmlParser soapMessage = null;
    /**
     * Stays null unless the callback passed to the constructor is an ExcelCallback, so every event
     * forwarder first checks it.
     */
    private ExcelCallback listener = null;

    public SoapCall(Object callback, Object context) {
        super(callback, context);
        if (callback instanceof ExcelCallback) {
            this.listener = (ExcelCallback) callback;
        }

        this.setTimeout(0L);
        this.setContentType("text/xml;charset=UTF-8");
        this.soapMessage = new XmlParser(null, context);

        try {
            this.soapMessage.setBuildDom(true);
            this.soapMessage.setCacheContent(true);
            // A count of zero always passes setParamCount's check; the catch exists only because
            // the setters declare CryptoException.
            this.setParamCount(0);
        } catch (CryptoException ignored) {
            // setup errors are deliberately ignored
        }

        this.setKeepAlive(false);
    }

    public void cleanup(boolean clear) {
        if (this.soapMessage != null) {
            this.soapMessage.clearCache();
        }

        super.cleanup(clear);
    }

    public String getRequestXml() {
        return this.requestXml;
    }

    protected String parseElement(ArchiveOption option) throws CryptoException {
        // The three ignore or cache options go straight to the parser; the prefix options return
        // their value when queried and otherwise store the new value and return an empty string.
        if (!option.matches("IgnoreBadAttributePrefixes") && !option.matches("IgnoreBadElementPrefixes") && !option.matches("CacheContent")) {
            if (option.matches("MethodNamespacePrefix")) {
                if (option.isQuery()) {
                    return this.methodPrefix;
                }
                this.methodPrefix = option.getValue();
            } else if (option.matches("EncodingStyleNamespacePrefix")) {
                if (option.isQuery()) {
                    return this.encodingStyleAttr;
                }
                this.encodingStyleAttr = option.getValue();
            } else if (option.matches("XSubTree") && option.isQuery()) {
                return this.getSubTree();
            } else if (option.matches("RequestPacket") && option.isQuery()) {
                return this.getRequestXml();
            } else {
                return super.parseElement(option);
            }
            return "";
        }
        return this.soapMessage.handleProperty(option);
    }

    public void buildRequest() throws CryptoException {
        // Operation 3 builds the envelope and post data without sending anything.
        perform(3);
    }

    public void readResponse() throws CryptoException {
        // Operation 5 parses whatever reply bytes are already held.
        this.perform(5);
    }

    public void invoke() throws CryptoException {
        // Operation 0 only processes events and skips the busy check.
        this.perform(0);
    }

    public void reset() throws CryptoException {
        // Operation 2 clears post data, the parsed message and the parameter list.
        this.perform(2);
    }

    public void startRequest() throws CryptoException {
        // Operation 4 sends the current post data and then clears it.
        this.perform(4);
    }

    public void invokeNoArgs() throws CryptoException {
        // Operation 1 builds, sends and parses in one call.
        this.perform(1);
    }

    /**
     * Returns the value of the first parameter with the given name, searched in list order, or
     * throws error 174 when none matches.
     */
    public String getParameter(String name) throws CryptoException {
        for(int i = 0; i < this.params.size(); ++i) {
            HeaderEntry param = (HeaderEntry)this.params.elementAt(i);
            if (param.getName().equals(name)) {
                return param.getValue();
            }
        }

        throw new CryptoException(174, "The requested parameter was not found.");
    }

    public void addNamespace(String namespace, String prefix) throws CryptoException {
        // The same list is returned by getHeaders and written as xmlns attributes by
        // buildEnvelope.
        this.soapMessage.getNamespaces().add(new XmlNamespace(namespace, prefix));
    }

    public void addParameter(String name, String value) throws CryptoException {
        // Appended after any null slots left by setParamCount.
        this.params.add(new HeaderEntry(name, value));
    }

    public String getSoapAction() {
        return this.soapAction;
    }

    public void setSoapAction(String soapAction) throws CryptoException {
        this.soapAction = soapAction != null ? soapAction : "";
    }

    public String getMethodName() {
        return this.methodName;
    }

    public void setMethodName(String methodName) throws CryptoException {
        // Setting either method part recomputes soapAction as namespace#name whenever either is
        // non-empty, replacing a value set by setSoapAction; e.g. namespace "urn:x" and name "Add"
        // give "urn:x#Add", and a name alone gives "#Add".
        this.methodName = methodName != null ? methodName : "";
        if (this.methodNamespace.length() > 0 || this.methodName.length() > 0) {
            this.soapAction = "" + this.methodNamespace + "#" + this.methodName;
        }

    }

    public String getMethodNamespace() {
        return this.methodNamespace;
    }

    public void setMethodNamespace(String methodNamespace) throws CryptoException {
        this.methodNamespace = methodNamespace != null ? methodNamespace : "";
        if (this.methodNamespace.length() > 0 || this.methodName.length() > 0) {
            this.soapAction = "" + this.methodNamespace + "#" + this.methodName;
        }

    }

    public String getSubTree() {
        return this.soapMessage.getSelectedValue();
    }

    public Vector getHeaders() {
        return this.soapMessage.getNamespaces();
    }

    public Vector getParams() {
        return this.params;
    }

    private void setParamCount(int newCount) throws CryptoException {
        if (newCount < 0) {
            throw new CryptoException(202, "SOAPParamCount must be greater than or equal to 0.");
        } else {
            // Shrinking drops trailing parameters; growing adds null slots, which buildEnvelope
            // skips and getFirstParamValue reports as an empty string.
            this.params.setSize(newCount);
        }
    }

    public String getAttributeValue(String name) {
        return this.soapMessage.getAttribute(name);
    }

    public String getFirstParamValue() {
        if (this.params.size() == 0) {
            return "";
        } else {
            HeaderEntry headerentry = (HeaderEntry)this.params.elementAt(0);
            return headerentry != null ? headerentry.getValue() : "";
        }
    }

    public String getEncodingNamespace() {
        return this.encodingNamespace;
    }

    public void setEncodingNamespace(String encodingNamespace) throws CryptoException {
        this.encodingNamespace = encodingNamespace != null ? encodingNamespace : "";
    }

    /** Declared on the Envelope as its default namespace when not empty. */
    public String getDefaultNamespace() {
        return this.defaultNamespace;
    }

    public void setDefaultNamespace(String defaultNamespace) throws CryptoException {
        this.defaultNamespace = defaultNamespace != null ? defaultNamespace : "";
    }

    /** A formatted envelope has each element on a line of its own, indented by its depth. */
    public boolean isFormatted() {
        return this.formatted;
    }

    public void setFormatted(boolean formatted) throws CryptoException {
        this.formatted = formatted;
    }

    private String lineBreak(int depth) {
        // For depth 2 a formatted envelope gets CRLF followed by four spaces; unformatted output
        // gets nothing.
        return this.formatted ? "\r\n" + "  ".repeat(depth) : "";
    }

    public String getHeaderXml() {
        return this.headerXml;
    }

    public void setHeaderXml(String headerXml) throws CryptoException {
        this.headerXml = headerXml != null ? headerXml : "";
    }

    public String getRequestBody() {
        // Prefers the received response bytes and falls back to the post data only when the
        // response is empty, so after a reply this returns the reply text.
        byte[] temp = this.getResponseBody();
        temp = temp.length != 0 ? temp : this.getPostData();
        return StringUtil.fromBytes(temp);
    }

    public void setRequestBody(String requestBody) throws CryptoException {
        this.setPostData(requestBody != null ? StringUtil.toBytes(requestBody) : Constants.EMPTY_BYTES);
    }

    public int getBindingStyle() {
        return this.bindingStyle;
    }

    public void setBindingStyle(int bindingStyle) throws CryptoException {
        this.bindingStyle = bindingStyle;
    }

    public Vector getChildNodes() {
        return this.soapMessage.getChildren();
    }

    public int getChildCount() {
        return this.soapMessage.getChildren().size();
    }

    public String getElementName() {
        return this.soapMessage.getNodeName();
    }

    public String getNamespacePrefix() {
        return this.soapMessage.getNodePrefix();
    }

    public String getNamespaceUri() {
        return this.soapMessage.getNodeNamespace();
    }

    public String getElementValue() {
        return this.soapMessage.getNodeValue();
    }

    public String getPath() {
        return this.soapMessage.getXPath();
    }

    public void setPath(String value) throws CryptoException {
        this.soapMessage.setXPath(value);
    }

    public String getElementText() {
        return this.soapMessage.getNodeContent();
    }

    public String getPayload() {
        String payload = "";
        // A binding style outside 0 to 2 yields an empty string.
        switch(this.bindingStyle) {
        case 0:
            payload = escapeXml(this.soapMessage.getNodeContent(), false);
            break;
        case 1:
            payload = this.soapMessage.getNodeContent();
            break;
        case 2:
            payload = this.buildElementXml();
        }

        return payload;
    }

    public String buildElementXml() {
        // For node name "x" and content "5" this gives "<x>5</x>"; empty content gives the
        // self-closing "<x/>".
        return this.soapMessage.getNodeContent().length() > 0 ? "<" + this.soapMessage.getNodeName() + ">" + this.soapMessage.getNodeContent() + "</" + this.soapMessage.getNodeName() + ">" : "<" + this.soapMessage.getNodeName() + "/>";
    }

    public void perform(int operation) throws CryptoException {
        this.runOperation(operation);
    }

    /**
     * Only &, < and > are always replaced, and the double quote only when fAttribute is true; e.g.
     * "a<b & c" becomes "a&lt;b &amp; c".
     */
    private static String escapeXml(String rawData, boolean fAttribute) {
        StringBuffer encodedData = new StringBuffer();

        for(int i = 0; i < rawData.length(); ++i) {
            char c = rawData.charAt(i);
            switch(c) {
            case '\t':
            case '\n':
            case '\r':
            case ' ':
                encodedData.append(c);
                break;
            case '"':
                if (fAttribute) {
                    encodedData.append("&quot;");
                } else {
                    encodedData.append(c);
                }
                break;
            case '&':
                encodedData.append("&amp;");
                break;
            case '<':
                encodedData.append("&lt;");
                break;
            case '>':
                encodedData.append("&gt;");
                break;
            default:
                encodedData.append(c);
            }
        }

        return encodedData.toString();
    }

    private void runOperation(int operation) throws CryptoException {
        if (operation == 0) {
            this.processEvents();
        } else {
            // The check and the set happen under one lock, so a second operation started meanwhile
            // fails with error 168 instead of overlapping; prepareAction runs before busyState is
            // taken.
            synchronized(this.lock) {
                if (this.busyState != 0) {
                    throw new CryptoException(168, "Busy performing current operation.");
                }

                this.prepareAction();
                this.busyState = operation;
            }

            try {
                switch(operation) {
                case 1:
                    this.buildEnvelope();
                    super.performAction(2);
                    this.parseResponse();
                    break;
                case 2:
                    // Reset order: post data, parsed reply and parameters are cleared before
                    // performAction(4), and the XML content type is restored afterwards.
                    this.setPostData(Constants.EMPTY_BYTES);
                    this.soapMessage.reset();
                    this.setParamCount(0);
                    super.performAction(4);
                    this.setContentType("text/xml;charset=UTF-8");
                    break;
                case 3:
                    this.buildEnvelope();
                    break;
                case 4:
                    super.performAction(2);
                    this.setPostData(Constants.EMPTY_BYTES);
                    break;
                case 5:
                    this.parseResponse();
                    break;
                default:
                    break;
                }
            } catch (CryptoException error) {
                // Post data is cleared first, so a re-parse below reads only reply bytes.
                this.setPostData(Constants.EMPTY_BYTES);
                // After a failure, a reply that is still XML is parsed so that fault details can
                // be read. An exception thrown from that parse is ignored so that the original
                // error is still reported.
                if (this.getResponseContentType().indexOf("xml") > -1) {
                    try {
                        this.parseResponse();
                    } catch (CryptoException ignored) {
                        // fault details stay readable through the fault getters
                    }
                }

                this.reportError((Exception)error);
            } finally {
                synchronized(this.lock) {
                    // busyState is released even after a failure, so a later operation can start.
                    this.busyState = 0;
                    // Only when an error was recorded: error 201 disconnects first, then
                    // completeOperation runs.
                    if (this.lastError != null) {
                        if (this.lastError.getCode() == 201) {
                            this.disconnect();
                        }

                        this.completeOperation();
                    }
                }
            }

        }
    }

    protected void appendHeaders(StringBuffer protocolHeaders) {
        // Adds the SOAPAction line, terminated by CRLF, to the protocol headers.
        protocolHeaders.append("SOAPAction: " + this.soapAction + "\r\n");
    }

    private String getEnvelopePrefix() {
        // Uses the prefix of the first declared namespace equal to the SOAP envelope URI, compared
        // without regard to case, e.g. "soap" if declared that way; with none declared the prefix
        // is "SOAP-ENV".
        for(int i = 0; i < this.getHeaders().size(); ++i) {
            XmlNamespace nvp = (XmlNamespace)this.getHeaders().get(i);
            if ("http://schemas.xmlsoap.org/soap/envelope/".equalsIgnoreCase(nvp.getNamespaceUri())) {
                return nvp.getPrefix();
            }
        }

        return "SOAP-ENV";
    }

    protected void buildEnvelope() throws CryptoException {
        String namespace = "http://schemas.xmlsoap.org/soap/envelope/";
        // Both method name and method namespace must be non-empty before any XML is built; errors
        // 171 and 172 report which is missing.
        if (this.methodName.length() == 0) {
            throw new CryptoException(171, "No method name. Please specify a valid MethodName.");
        } else if (this.methodNamespace.length() == 0) {
            throw new CryptoException(172, "No method URI. Please specify a valid MethodURI.");
        } else {
            String prefix = this.getEnvelopePrefix();
            StringBuffer xml = new StringBuffer();
            xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            xml.append(this.lineBreak(0) + "<" + prefix + ":Envelope xmlns:" + prefix + "=\"" + namespace + "\"");
            if (this.defaultNamespace.length() > 0) {
                xml.append(" xmlns=\"" + this.defaultNamespace + "\"");
            }
            StringBuffer internalHeranges;
            // Adds an attribute such as SOAP-ENV:encodingStyle with the encoding namespace, only
            // when that namespace is non-empty.
            if (this.encodingNamespace.length() > 0) {
                internalHeranges = new StringBuffer();
                internalHeranges.append(" ").append(prefix).append(":").append(this.encodingStyleAttr).append("=\"").append(this.encodingNamespace).append("\"");
                xml.append(internalHeranges.toString());
            }

            for(int i = 0; i < this.soapMessage.getNamespaceCount(); ++i) {
                XmlNamespace nvp = (XmlNamespace)this.soapMessage.getNamespaces().get(i);
                // Namespaces that match the envelope URI are skipped, so the prefix declared on
                // the Envelope tag is not declared twice.
                if (!nvp.matches(namespace)) {
                    xml.append(" xmlns:" + nvp.getPrefix() + "=\"" + nvp.getNamespaceUri() + "\"");
                }
            }

            xml.append(">");
            if (this.headerXml.length() > 0) {
                xml.append(this.lineBreak(1) + "<" + prefix + ":Header>" + this.headerXml + "</" + prefix + ":Header>");
            }

            xml.append(this.lineBreak(1) + "<" + prefix + ":Body>" + this.lineBreak(2) + "<");
            // With prefix "m", name "Add" and namespace "urn:x" the method element opens as <m:Add
            // xmlns:m="urn:x">.
            if (this.methodPrefix.length() > 0) {
                xml.append("" + this.methodPrefix + ":");
            }

            xml.append(this.methodName);
            if (this.methodNamespace.length() > 0) {
                xml.append(" xmlns");
                if (this.methodPrefix.length() > 0) {
                    xml.append(":" + this.methodPrefix);
                }

                xml.append("=\"" + this.methodNamespace + "\"");
            }

            xml.append(">");

            for(int i = 0; i < this.params.size(); ++i) {
                HeaderEntry param = (HeaderEntry)this.params.elementAt(i);
                // Null slots are skipped, and a null name or value is written as an empty string.
                if (param != null) {
                    String name = param.getName();
                    if (name == null) {
                        name = "";
                    }

                    String value = param.getValue();
                    if (value == null) {
                        value = "";
                    } else if (this.bindingStyle == 0) {
                        value = escapeXml(value, false);
                    }

                    String attributes = param.getAttributes();
                    if (attributes == null) {
                        attributes = "";
                    } else if (attributes.length() > 0) {
                        if (this.bindingStyle == 1) {
                            attributes = escapeXml(attributes, false);
                        }

                        attributes = " " + attributes;
                    }

                    // Each parameter is written at depth 3 as <name attributes>value</name>, with
                    // attributes preceded by one space when present.
                    xml.append(this.lineBreak(3) + "<" + name + attributes + ">" + value);
                    xml.append("</" + name + ">");
                }
            }

            xml.append(this.lineBreak(2));
            if (this.methodPrefix.length() > 0) {
                xml.append("</" + this.methodPrefix + ":");
            } else {
                xml.append("</");
            }

            xml.append(this.methodName + ">" + this.lineBreak(1) + "</" + prefix + ":Body>");
            xml.append(this.lineBreak(0) + "</" + prefix + ":Envelope>");
            // The text is kept for getRequestXml and the RequestPacket query and also becomes the
            // post data bytes.
            this.requestXml = xml.toString();
            this.setPostData(StringUtil.toBytes(this.requestXml));
        }
    }

    protected void sendRequest() throws CryptoException {
        // Parses, rather than sends, the text from getRequestBody, which after a transfer is the
        // reply, into the shared parser.
        this.soapMessage.parse(this.getRequestBody(), false);
    }

    protected void parseResponse() throws CryptoException {
        this.sendRequest();
        // On a fault the XPath is left on the Fault element so the fault getters and element
        // getters can read it before error 173 reaches the caller.
        boolean hasFault = this.soapMessage.hasXPath("/Envelope/Body/Fault");
        if (hasFault) {
            this.soapMessage.setXPath("/Envelope/Body/Fault");
            throw new CryptoException(173, "SOAP Fault. See the FaultCode or FaultString property for details.");
        } else {
            // The parameter list is emptied and rebuilt from the reply, one entry per child of the
            // Body's first element.
            this.setParamCount(0);
            this.soapMessage.setXPath("/Envelope/Body/[1]");
            int i = this.soapMessage.getChildren().size();

            // XPath indexes here count from 1, so the loop runs from 1 to the child count
            // inclusive.
            for(int j = 1; j <= i; ++j) {
                this.soapMessage.setXPath("/Envelope/Body/[1]/[" + j + "]");
                boolean flag = true;
                StringBuffer buf = new StringBuffer();

                // Attributes are joined with single spaces as name="value", with values copied
                // without escaping.
                for(int k = 0; k < this.soapMessage.attributes.size(); ++k) {
                    XmlAttribute node = (XmlAttribute)this.soapMessage.attributes.elementAt(k);
                    if (!flag) {
                        buf.append(' ');
                    }

                    buf.append(node.getName()).append("=\"").append(node.getValue()).append("\"");
                    flag = false;
                }

                this.params.add(new HeaderEntry(this.soapMessage.getNodeName(), this.soapMessage.getNodeContent(), buf.toString()));
            }

        }
    }

    public String getFaultCode() {
        // When the element is present the parser's XPath is moved onto it; otherwise an empty
        // string is returned and the position is left unchanged.
        boolean hasFault = this.soapMessage.hasXPath("/Envelope/Body/Fault/faultcode");
        if (hasFault) {
            this.soapMessage.setXPath("/Envelope/Body/Fault/faultcode");
            return this.soapMessage.getNodeContent();
        } else {
            return "";
        }
    }

    public String getFaultString() {
        boolean hasFault = this.soapMessage.hasXPath("/Envelope/Body/Fault/faultstring");
        if (hasFault) {
            this.soapMessage.setXPath("/Envelope/Body/Fault/faultstring");
            return this.soapMessage.getNodeContent();
        } else {
            return "";
        }
    }

    public String getFaultActor() {
        boolean hasFault = this.soapMessage.hasXPath("/Envelope/Body/Fault/faultactor");
        if (hasFault) {
            this.soapMessage.setXPath("/Envelope/Body/Fault/faultactor");
            return this.soapMessage.getNodeContent();
        } else {
            return "";
        }
    }

    public void onConnectionStatus(int code, String text) {
        if (this.listener != null) {
            this.listener.writeCell(code, text);
        }

    }

    public void onStatus(String name, int code, String text, String detail) {
        if (this.listener != null) {
            this.listener.writeCellByName(name, code, text);
        }

    }

    public void onNotice(String name, int code, String text) {
        if (this.listener != null) {
            this.listener.notifyTriple(name, code, text);
        }

    }

    public void onVerify(String name, boolean[] flags) {
        if (this.listener != null) {
            this.listener.setFlags(name, flags);
        }

    }

    public void onTrail(int code, String text) {
        // The inherited handling runs before the listener is told.
        super.onTrail(code, text);
        if (this.listener != null) {
            this.listener.writeHeader(code, text);
        }

    }

    public void onHeader(String name, String value) {
        if (this.listener != null) {
            this.listener.setNamedValue(name, value);
        }

    }

    public void onSetCookie(String name, String sheetName, String firstRef, String lastRef, String comment, boolean hidden) {
        if (this.listener != null) {
            this.listener.addNamedRange(name, sheetName, firstRef, lastRef, comment, hidden);
        }

    }

    public void onTransferStart(int index) {
        // Only transfer index 1 is reported to the listener; other indexes are ignored.
        if (index == 1 && this.listener != null) {
            this.listener.selectSheet(index);
        }

    }

    public void onTransfer(int index, long position, byte[] data) {
        if (index == 1 && this.listener != null) {
            // The third argument is the share of the transfer reached at this position, taken from
            // transfers[index].
            this.listener.writeNumber(index, position, this.transfers[index].percentOf(position));
        }

    }

    public void onTransferEnd(int index) {
        if (index == 1 && this.listener != null) {
            this.listener.removeRow(index);
        }

    }

    public void onLog(int code, String text) {
        if (this.listener != null) {
            this.listener.writeFormula(code, text);
        }

    }
}
