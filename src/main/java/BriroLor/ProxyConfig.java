package BriroLor;

/**
 * Provides a holding spot for proxy server information.
 */
public class ProxyConfig extends CloneableBase {

    /**
     * Public and also set by buildAuthorization, so a direct assignment may be overwritten when
     * the user or password changes.
     */
    public String authorization = "";

    private String password = "";

    private int port = 80;

    private String host = "";

    private int timeout = 0;

    private String user = "";

    private int authType = 0;

    private boolean autoDetect = false;

    /**
     * Creates a new instance of ProxyConfig. Initially all values are empty and the port is 80.
     */
    public ProxyConfig()
    {
    }

    /**
     * Creates a new instance of ProxyConfig setting the host and port. User and password are set to empty values. The
     * timeout is set to 0.
     * 
     * @param host
     *            the host name or IP address of the proxy server.
     * @param port
     *            the port on which the proxy server runs.
     */
    public ProxyConfig(String host, int port)
    {
        // Passes empty user and password so no authorization value is built.
        this(host, port, "", "", 0, false);
    }

    /**
     * Creates a new instance of ProxyConfig setting the host, port and user name and password. The timeout is set to
     * 0.
     * 
     * @param host
     *            the hostname or IP address of the proxy server.
     * @param port
     *            the port on which the proxy server runs.
     * @param user
     *            the user name to pass to the proxy server.
     * @param password
     *            the password for the user name.
     */
    public ProxyConfig(String host, int port, String user, String password)
    {
        this(host, port, user, password, 0, false);
    }

    /**
     * Creates a new instance of ProxyConfig setting all values explicitly.
     * 
     * @param newHost
     *            the hostname or IP address of the proxy server.
     * @param newPort
     *            the port on which the proxy server runs.
     * @param newUser
     *            the user name to pass to the proxy server.
     * @param newPassword
     *            the password for the user name.
     * @param newTimeout
     *            the timeout to use when connecting to the proxy server.
     * @param shouldautoDetect
     *            true if proxy should be auto detected.
     */
    public ProxyConfig(String newHost, int newPort, String newUser, String newPassword, int newTimeout,
        boolean shouldautoDetect)
    {
        // setUser comes last so that buildAuthorization sees both the user and the password.
        setHost(newHost);
        setPassword(newPassword);
        setPort(newPort);
        setTimeout(newTimeout);
        setUser(newUser);
        setAutoDetect(shouldautoDetect);
    }

    /**
     * Returns the type of authorization to use.
     * 
     * @return the authorization type
     */
    public int getAuthType()
    {
        return authType;
    }

    /**
     * Returns the authorization value that will be sent to the proxy server. For the basic type it is "Basic " followed
     * by an encoded representation of the user and password.
     * 
     * @return the authorization value.
     */
    public String getAuthorization()
    {
        return authorization;
    }

    /**
     * Returns the password to give to the proxy server.
     * 
     * @return password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Returns the port the proxy server is on. The default port is 80.
     * 
     * @return the port number the proxy server is listening on.
     */
    public int getPort()
    {
        return port;
    }

    /**
     * Gets the host of the proxy server.
     * 
     * @return the host name or IP address of the proxy server.
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Returns the timeout to wait for connection to the proxy server.
     * 
     * @return the timeout
     */
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * Returns the user name the client is giving to the proxy server.
     * 
     * @return the user name.
     */
    public String getUser()
    {
        return user;
    }

    /**
     * Sets the type of authorization to use. The authorization value, password and user are cleared.
     * 
     * @param newAuthType
     *            the authorization type
     */
    public void setAuthType(int newAuthType)
    {
        // Changing the type clears the credentials, so they must be set again afterwards.
        authType = newAuthType;
        authorization = "";
        password = "";
        user = "";
    }

    /**
     * Sets the authorization value that will be sent to the proxy server. Setting it also sets the authorization type
     * to 2.
     * 
     * @param newAuthorization
     *            the authorization value; null is stored as an empty value.
     */
    public void setAuthorization(String newAuthorization)
    {
        authorization = newAuthorization == null ? "" : newAuthorization;
        // Type 2 marks an authorization value that was set directly; buildAuthorization leaves it
        // unchanged.
        authType = 2;
    }

    /**
     * Sets the password to give to the proxy server.
     * 
     * @param pw
     *            the password to give to the proxy server.
     */
    public void setPassword(String pw)
    {
        // Null is stored as empty, so the length checks in buildAuthorization never see null.
        password = StringUtil.orEmpty(pw);
        buildAuthorization();
    }

    /**
     * Sets the port the proxy server is on. The default port is 80.
     * 
     * @param newPort
     *            the port number the proxy server is listening on.
     */
    public void setPort(int newPort)
    {
        port = newPort;
    }

    /**
     * Sets the host of the proxy server.
     * 
     * @param newHost
     *            the host name or IP address of the proxy server.
     */
    public void setHost(String newHost)
    {
        host = newHost != null ? newHost : "";
    }

    /**
     * Sets the timeout to wait for connection to the proxy server.
     * 
     * @param newTimeout
     *            the timeout to wait for connection.
     */
    public void setTimeout(int newTimeout)
    {
        timeout = newTimeout;
    }

    /**
     * Sets the user name the client is giving to the proxy server.
     * 
     * @param newUser
     *            the name of the user to give the proxy server.
     */
    public void setUser(String newUser)
    {
        user = StringUtil.orEmpty(newUser);
        buildAuthorization();
    }

    /**
     * Sets whether the proxy configuration is detected automatically.
     * <p>
     * The default value for this property is <code>false</code>.<br>
     * 
     * @param auto
     *            <code>true</code> to enable automatic proxy detection, <code>false</code> to disable.
     * @exception CryptoException
     *                when automatic proxy detection is requested, since it is not available.
     */
    public void setAutoDetect(boolean auto)
    {
        // Only false is accepted; true always throws and leaves the flag as it was.
        if (!auto) {
            autoDetect = auto;
        }
        else {
            throw new CryptoException(702,
                "Automatic proxy detection functionality is not available in " + Constants2.platformName() + ".");
        }
    }

    private void buildAuthorization()
    {

        // we need user name and password
        if (user.length() == 0 || password.length() == 0) {
            authorization = "";
            return;
        }

        // Only type 0 builds a Basic value from "user:password"; other types keep the current
        // value.
        switch (authType) {
            case 0:
                authorization = "Basic "
                    + StringUtil.encode(1, user + ":" + password);
                break;
            default:
                break;
        }
    }

    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
