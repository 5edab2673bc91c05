package BriroLor;

/**
 * Performs WHOIS protocol negotiation operations.
 */
public class WhoisClient extends BaseClient {

    /**
     * 0 is idle and 1 is busy with a query; query, setServer and setDefaultServer check this under
     * the lock.
     */
    private int state = 0;

    private String server = "";

    private String defaultServer = "whois.internic.net";

    private StringBuffer buffer = new StringBuffer();

    private WhoisEvents listener = null;

    public WhoisClient(Object owner, Object port)
    {
        super(owner, port);
        if (owner instanceof WhoisEvents) {
            listener = (WhoisEvents)owner;
        }

        // set default whois port to 43
        try {
            // WHOIS uses port 43; line mode lets the responses be read one line at a time with
            // readLine.
            setServerPort(43);
            setLineMode(true);
        } catch (CryptoException ex) {
            // ignore exception
        }
    }

    /**
     * @return true if component is not busy
     */
    public boolean isIdle()
    {
        return state == 0;
    }

    /**
     * Sends a query to the WHOIS server. If the server is blank the default server is asked first and the registrar
     * server named in its response is used.
     * 
     * @param queryStr
     *            String containing the query to send to the registrar.
     * @exception CryptoException
     *                if the component is busy or if the registrar server cannot be found
     */
    public void query(String queryStr) throws CryptoException
    {

        // A null query does nothing, while an empty one cancels the current action.
        if (queryStr == null) {
            return;
        }

        if (queryStr.length() == 0) {
            cancel();
            return;
        }

        // The busy check and the switch to busy are done together under the lock, so two queries
        // cannot both start.
        synchronized (lock) {
            if (state != 0) {
                throw new CryptoException(531, "Busy performing current action.");
            }

            beginAction();
            state = 1;
            lastCommand = queryStr;
        }

        try {
            if (server.length() == 0) {
                setRemoteHost(defaultServer);

                synchronized (lock) {
                    setConnected(true, true);
                }

                // The default server gets a "domain " query; the registrar server later gets the
                // query text as given.
                send(StringUtil.toBytes("domain " + queryStr + "\r\n"));

                // loop until a "whois server:" line names the registrar server
                while (server.length() == 0) {

                    readLine();
                    int ptr1 = lastLine.toLowerCase().indexOf("whois server:");

                    // determine whether there is a "whois server:" in the line
                    // and if so then set server to what follows

                    if (ptr1 != -1) {
                        int ptr2 = 0;

                        // When the value runs to the end of the line, charAt throws and ptr2 is
                        // the line length, so the substring reaches the end.
                        try {
                            // skip the whois server: string to get to the value
                            ptr2 = ptr1 + "whois server:".length();

                            // skip spaces to find start of the value
                            while (lastLine.charAt(ptr2) == ' ' || lastLine.charAt(ptr2) == (char)9) {
                                ptr2++;
                            }
                        } catch (IndexOutOfBoundsException e) {
                        }

                        ptr1 = ptr2;

                        try {
                            // skip until white space to find the end of the
                            // value
                            while (lastLine.charAt(ptr2) != ' ' && lastLine.charAt(ptr2) != (char)9) {
                                ptr2++;
                            }
                        } catch (IndexOutOfBoundsException e) {
                            ;
                        }

                        // A "whois server:" line with no value gives an empty server, so the loop
                        // keeps reading.
                        server = lastLine.substring(ptr1, ptr2);
                    }
                }

                synchronized (lock) {
                    setConnected(false, true);
                }
            }

            // clear the receive buffer for the response to the query
            buffer.setLength(0);

            // A server found here is kept for later queries, which then skip the lookup.
            setRemoteHost(server);
            connect();

            send(StringUtil.toBytes(queryStr + "\r\n"));

            try {
                // loop while receive data or partial data available
                while (hasMoreData()) {

                    readLine();

                    // append received data and carriage return
                    buffer.append(lastLine).append("\r\n");
                }

            } catch (CryptoException ex) {
                // Code 32000 ends the response normally; any other error is passed on.
                if (ex.getCode() == 32000) {
                }
                else {
                    throw ex;
                }
            }
        } finally {
            // Disconnecting and returning to idle are done even after a failure, so the client can
            // send another query.
            synchronized (lock) {

                try {
                    setConnected(false, true);
                } catch (CryptoException e) {
                }

                state = 0;
                endAction();
            }

            // This runs in finally, so a failed lookup reports this error instead of the original
            // exception.
            if (server.length() == 0) {
                throw new CryptoException(125,
                    "Can't find registrar server for domain. " + "Please supply in the Server property.");
            }
        }
    }

    protected String getConfigValue(ArchiveOption property) throws CryptoException
    {
        // Only ServerPort is handled here; other properties go to the base class.
        if (property.matches("ServerPort")) {
            if (!property.isQuery()) {
                setServerPort(property.getIntValue());
                return "";
            }
            else {
                return "" + getServerPort();
            }
        }

        return super.getConfigValue(property);
    }

    /**
     * The response from the WHOIS server is returned in this property of the component.
     */
    public String getResponse()
    {
        return buffer.toString();
    }

    /**
     * The WHOIS server to send the query to. If this property is blank then the default server is sent the query
     * first and the registrar server named in its response is queried.
     */
    public String getServer()
    {
        return server;
    }

    public void setServer(String newValue) throws CryptoException
    {
        synchronized (lock) {
            if (state != 0) {
                throw new CryptoException(531, "Busy performing current action.");
            }

            // A null value is stored as empty, which makes the next query look up the registrar
            // server again.
            server = newValue != null ? newValue : "";
        }
    }

    /**
     * The server that is asked first for the registrar server when no server is set.
     */
    public String getDefaultServer()
    {
        return defaultServer;
    }

    public void setDefaultServer(String newValue) throws CryptoException
    {
        synchronized (lock) {
            if (state != 0) {
                throw new CryptoException(531, "Busy performing current action.");
            }

            defaultServer = newValue != null ? newValue : "";
        }
    }

    /**
     * Returns the port on the server where the data will be sent.
     */
    public int getServerPort()
    {
        return getRemotePort();
    }

    /**
     * Sets the port on the server where the data will be sent.
     */
    public void setServerPort(int newPort) throws CryptoException
    {
        setRemotePort(newPort);
    }

    public void onStatus(int statusCode, String description)
    {
        if (listener != null) {
            listener.onStatus(statusCode, description);
        }
    }

    public void onBlock(String info, int infoCode, String protocol, String data)
    {
        if (listener != null) {
            // The data argument is not passed on to the listener.
            listener.onBlock(info, infoCode, protocol);
        }
    }

    public void onError(int errorCode, String description)
    {
        if (listener != null) {
            listener.onError(errorCode, description);
        }
    }

    public void onNotify(int notifyCode, String description)
    {
        if (listener != null) {
            listener.onNotify(notifyCode, description);
        }
    }
}
