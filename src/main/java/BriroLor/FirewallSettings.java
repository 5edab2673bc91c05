/*
 * Stores firewall connection settings and builds sockets from them. Each setter turns null into an
 * empty string and throws error 211 while the connected flag is set, so settings must be changed
 * before setConnected(true). Setting the user or password rebuilds the authorization token from
 * both. This overwrites any value stored earlier through setAuthorization.
 */
package BriroLor;

public class FirewallSettings extends CloneableBase
{
  private boolean connected = false;
  
  private String authorization = "";
  private String host          = "";
  private String password      = "";
  private int    port          = 0;
  private int    type          = 0;
  private String user          = "";
  private boolean autoDetect   = false;

  /**
   * Firewall Authorization.
   *
   * @return String
   */
  public String getAuthorization()
  {
    return (authorization);
  }

  public String getHost()
  {
    return (host);
  }

  /** An unconnected socket that goes through this SOCKS firewall when its host is set, else direct. */
  public java.net.Socket newSocket()
  {
    // An empty host skips the proxy and returns a plain unconnected socket.
    return host.length() == 0 ? new java.net.Socket()
      : new java.net.Socket(new java.net.Proxy(java.net.Proxy.Type.SOCKS, new java.net.InetSocketAddress(host, port)));
  }

  public String getPassword()
  {
    return (password);
  }

  public int getPort()
  {
    return (port);
  }

  public int getType()
  {
    return (type);
  }

  public String getUser()
  {
    return (user);
  }

  public boolean isConnected()
  {
    return (connected);
  }
  
  public boolean isAutoDetect()
  {
    return (autoDetect);
  }

  /**
   * Firewall Authorization
   *
   * @param newAuthorization String
   */
  public void setAuthorization(String newAuthorization) throws MessageException
  {
    if (connected)
      throw new MessageException(211,
          "Cannot change Firewall Authorization while connected.");

    // Null is stored as an empty string so later length checks never see null.
    authorization = (newAuthorization != null) ? newAuthorization : "";
  }

  /**
   * Firewall Host
   *
   * @param newHost String
   */
  public void setHost(String newHost)
  {
    if (connected)
      throw new MessageException(211,
          "Cannot change Firewall Host while connected.");

    host = (newHost != null) ? newHost : "";
  }

  /**
   * Firewall Password
   *
   * @param newPassword String
   */
  public void setPassword(String newPassword)
  {
    if (connected)
      throw new MessageException(211,
          "Cannot change Firewall Password while connected.");

    password = (newPassword != null) ? newPassword : "";

    // Rebuilds the token from the new password and the current user.
    updateAuthorizationToken();
  }

  /**
   * Firewall Port
   *
   * @param newPort int
   */
  public void setPort(int newPort)
  {
    if (connected)
      throw new MessageException(211,
          "Cannot change Firewall Port while connected.");

    port = newPort;
  }

  /**
   * Firewall Type
   *
   * @param newType int
   */
  public void setType(int newType)
  {
    if (connected)
      throw new MessageException(211,
          "Cannot change Firewall Type while connected.");

    // The default port below applies only while the port is still 0.
    type = newType;
    
    // default port for the chosen type
    if (port == 0)
      port = type == 1 ? 80 : 1080;
  }

  /**
   * Firewall User
   *
   * @param newUser String
   */
  public void setUser(String newUser)
  {
    if (connected)
      throw new MessageException(211,
          "Cannot change Firewall User while connected.");

    user = (newUser != null) ? newUser : "";

    updateAuthorizationToken();
  }

  /**
   * Automatic firewall detection; only <code>false</code> is accepted.
   *
   * @param newAutoDetect boolean
   */
  public void setAutoDetect(boolean newAutoDetect)
  {
    // True is refused with error 702 even while unconnected. False is refused with 211 only when
    // connected.
    if (newAutoDetect)
      throw new MessageException(702,
          "Automatic firewall detection functionality is not available in Java.");
  
    else if (connected)
      throw new MessageException(211,
          "Cannot change Firewall AutoDetect while connected.");
    
    autoDetect = newAutoDetect;
  }
  
  /**
   * Called after a user or password change, so authorization always matches the latest pair.
   */
  private void updateAuthorizationToken()
  {
    // When both user and password are empty the token is empty rather than an encoding of the lone
    // colon.
    if (user.length() == 0 && password.length() == 0)
      authorization = "";
    
    else
    {
      // Basic authorization: "user:password" in base64.
      authorization = java.util.Base64.getEncoder().encodeToString(
          StringUtil.toBytes(String.valueOf(user + ":" + password)));
    }
  }
  
  /**
   * No checks are made here; it only turns the setter guards on or off.
   */
  public void setConnected(boolean newConnected)
  {
    connected = newConnected;
  }
}
