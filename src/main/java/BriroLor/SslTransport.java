package BriroLor;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * Base for one SSL/TLS connection or listener: holds the cipher, key and trust settings, applies
 * them to the socket and runs the handshake either inline or on a worker thread.
 */
class SslTransport extends TransportBase {
  // keystore type
  //
  static final String KEYSTORE_TYPE = "JKS";

  // SSL default algorithms
  //
  static final String KEY_MANAGER_ALGORITHM = "SunX509";

  /**
   * Used whenever setProtocol receives "*", so the configured protocol is never left as the
   * wildcard.
   */
  static final String  PROTOCOL_NAME = "TLS";

  // protocol names
  //
  static final String[] PROTOCOL_NAMES =
  {
    "TLSv1",
    "SSLv3",
    "SSLv2Hello",
    ""
  };

  // supported crypto strength levels
  //
  static final int      CIPHER_LEVEL_192 = 192;
  static final int      CIPHER_LEVEL_48  = 48;
  static final int      CIPHER_LEVEL_12  = 12;
  static final int      CIPHER_LEVEL_3   = 3;

  /**
   * Ordered from strongest to weakest level; keep that order if levels are added.
   */
  static final int []  CIPHER_LEVELS =
  {
    CIPHER_LEVEL_192
    , CIPHER_LEVEL_48

    , CIPHER_LEVEL_12
    , CIPHER_LEVEL_3
  };

  // ssl protocol name
  //
  protected String protocol = PROTOCOL_NAME;

  // keystore and keymanager names
  //
  protected String keyStorePath = "";
  /**
   * trustAlgorithm below copies this value at construction, so the two start equal, and
   * setTrustAlgorithm("*") reads it again.
   */
  protected String keyAlgorithm = KEY_MANAGER_ALGORITHM;

  // truststore and trustmanager names
  //
  protected String trustAlgorithm = keyAlgorithm;
  protected String trustStorePath = "";

  // default session handler
  //
  protected SessionHandler sessionHandler = null;

  // client and server filters
  //
  protected SessionHandler clientFilter = null;
  /**
   * No setter for this field appears in this class, so getServerFilter returns null unless a
   * subclass assigns it.
   */
  protected SessionHandler serverFilter = null;

  // array of cipher suite names
  //
  protected String[] enabledCipherSuites = { "*" };

  // minimum cipher strength constraint
  //
  protected int minCipherStrength;

  // default cipher strength constraint
  //
  protected int cipherStrengthLimit = 255;

  /**
   * Set by recordFailure when a handshake fails on any thread; throwPendingError rethrows it once
   * and clears it.
   */
  protected CryptoException2 pendingError;

  // protected data
  //
  protected Socket socket;
  protected SSLSocket sslSocket;
  protected SSLServerSocket sslServerSocket;

  // owning transport
  //
  protected TransportBase parent;

  // constructor
  //
  SslTransport(TransportBase parent, Object sync)
  {
    // The sync object is the monitor (lock) that guards pendingError and the handshake completion
    // flag.
    super(sync);

    this.parent = parent;
  }

  // constructor without owning transport
  //
  SslTransport() throws Exception
  {
    // Without a parent the handshake always runs on the calling thread and waiting uses timed
    // lock.wait instead of parent.poll.
    super(null);
    parent = null;
  }

  // determine strength level from cipher suite name
  //
  private int keySizeOf( String cipherSuiteName )
  {
    // Upper-casing lets mixed-case suite names match the upper-case tokens below.
    String text = cipherSuiteName.toUpperCase( );
    int  n = 0;

    // lookup suite token
    //
    int i = text.indexOf( "_WITH_" );

    // A name without "_WITH_" yields 0, so it fails any positive minimum strength.
    if( i != -1 )
    {
      // point to enc cipher token
      //
      i += "_WITH_".length( );
      String cipher = text.substring( i );

      // skip enc cipher quickly
      //
      int j = -1;

      // Known cipher tokens set a default size and j, the index just past the token; RC2 and RC4
      // leave n at 0 and rely on a numeric token after them.
      if( cipher.startsWith(   "FORTEZZA_CBC" ) )
      { n = 96; j = i + "FORTEZZA_CBC".length( );
      }
      else if( cipher.startsWith(   "IDEA_CBC" ) )
      { n = 128; j = i + "IDEA_CBC".length( );
      }
      else if( cipher.startsWith(   "RC2_CBC" ) )
      {
        j = i + "RC2_CBC".length( );
      }
      else if( cipher.startsWith(   "RC4" ) )
      {
        j = i + "RC4".length( );
      }
      else if( cipher.startsWith(   "DES40_CBC" ) )
      { n = 40; j = i + "DES40_CBC".length( );
      }
      else if( cipher.startsWith(   "DES_CBC" ) )
      { n = 56; j = i + "DES_CBC".length( );
      }
      else if( cipher.startsWith(   "3DES_EDE_CBC" ) )
      {
        // Example: "SSL_RSA_WITH_3DES_EDE_CBC_SHA" gives 168 here; the remaining "SHA" is not
        // numeric, so 168 stays.
        n = 168; j = i + "3DES_EDE_CBC".length( );
      }

      // skip token delimeter
      //
      j++;
      // If no cipher token matched, j is 0 after the increment and the whole upper-cased name is
      // tokenized, so any numeric part of it can set n.
      text = text.substring( j );

      // parse subsequent numeric tokens, the last one wins
      //
      StringTokenizer t = new StringTokenizer( text, "_" );

      // Every numeric token replaces n, so the last one wins. Example:
      // "TLS_RSA_WITH_AES_128_CBC_SHA256" gives 128, since "SHA256" does not parse.
      while( t.hasMoreTokens( ) )
      {
        try
        {
          // Tokens that are not numbers throw and are skipped, leaving n as it was.
          n = Integer.parseInt( t.nextToken( ) );
        }
        catch( Exception e )
        {
        }
      }
    }

    return n;
  }

  // purpose: generate cipher suite array
  // accept:  -
  // return:  array of cipher suite names
  //
  private String[] filterCipherSuites( )
  {
    // nop if no cipher suites are configured
    //
    if( enabledCipherSuites.length == 0 )
    {
      // An empty list comes from setEnabledCipherSuites with no tokens; it is passed on unchanged,
      // so no suites are enabled.
      return enabledCipherSuites;
    }

    // "*" selects the java supported cipher suite array
    //
    String[] out = enabledCipherSuites[0].equals( "*" )
      ? sslSocket.getSupportedCipherSuites( ) : enabledCipherSuites;

    // no filtering if minimum strength is not set
    //
    if( minCipherStrength == 0 )
    {
      // Zero means no minimum; suites are returned with no key-size check.
      return out;
    }

    // filter defaults by strength
    //
    Vector t = new Vector( );

    for( int i = 0; i < out.length; i++ )
    {
      String cipherSuite = out[i];

      // Keep only suites whose parsed key size reaches the minimum; a size of 0 drops the suite
      // whenever the minimum is positive.
      if( keySizeOf( cipherSuite ) >= minCipherStrength )
      {
        t.addElement( cipherSuite );
      }
    }

    // The result can be empty if no suite reaches the minimum.
    return (String[]) t.toArray( new String[ t.size( ) ] );
  }

  // event handler invoked after configuration parameters have been modified
  //
  void onConfigChanged( )
  {
  }

  // transport specific events
  //
  void onSocketChanged( ) throws CryptoException2
  {
  }

  // install ssl socket over the given socket
  //
  void bindSocket( Socket socket, boolean useClientMode )
    throws CryptoException2
  {
  }

  // enable filtered cipher suites and set client mode
  //
  protected void applyCipherSuites( boolean useClientMode )
  {
    // enable selected cipher suites
    //
    String[] cipherSuites = filterCipherSuites( );

    // display selected cipher suite list
    //
    StringBuffer cipherBuffer = new StringBuffer( );

    // The list is joined with "; " for the log only; the array itself is passed to the socket.
    for( int i = 0; i != cipherSuites.length; i++ )
    {
      cipherBuffer.append( cipherSuites[i] );
      if( i < cipherSuites.length - 1 )
      {
        cipherBuffer.append( "; " );
      }
    }

    // The message names every suite after filtering, not the configured list.
    logMessage( "Enabling requested cipher suites ["
      + cipherBuffer + "]" );

    // enable selected cypher suites
    //
    sslSocket.setEnabledCipherSuites( cipherSuites );

    // set client mode requirement
    //
    sslSocket.setUseClientMode( useClientMode );
  }

  // create a server socket prior to receiving client socket
  //
  void openServer( String host, int port, int backlog, boolean useClientMode )
    throws CryptoException2
  { 
  }

  // purpose: rethrow and clear a pending handshake error
  // accept:  -
  // return:  -
  //
  void recordFailure( CryptoException2 error )
  {
    // The first failure wins until throwPendingError hands it on.
    if( pendingError == null )
    {
      pendingError = error;
    }
  }

  void throwPendingError( ) throws CryptoException2
  {
    // Swapping to a local before clearing ensures each recorded error is thrown exactly once.
    if( pendingError != null )
    {
      logMessage( pendingError.getMessage( ) );

      CryptoException2 error = pendingError;
      pendingError = null;

      throw error;
    }
  }

  // configuration methods
  //
  void setProtocol( String name )
  {
    // "*" is a wildcard and becomes the TLS default name.
    protocol = StringBytes.toText( name );

    if( protocol.equals( "*" ) )
    {
      protocol = PROTOCOL_NAME;
    }
  }

  String getProtocol( )
  {
    return protocol;
  }

  void setKeyStorePath( String path ) throws CryptoException2
  {
    // Both change events fire in this order: the config hook runs before the socket hook.
    keyStorePath = StringBytes.toText( path );

    onConfigChanged( );
    // Any CryptoException2 from the socket hook reaches the caller after the path is already
    // stored.
    onSocketChanged( );
  }

  String getKeyStorePath( )
  {
    return keyStorePath;
  }

  void setTrustAlgorithm( String name ) throws CryptoException2
  {
    // "*" copies the current key algorithm, so a later key-algorithm change does not follow.
    trustAlgorithm = StringBytes.toText( name );

    if( trustAlgorithm.equals( "*" ) )
    {
      trustAlgorithm = keyAlgorithm;
    }

    // Unlike setKeyStorePath, only the socket hook fires here, not onConfigChanged.
    onSocketChanged( );
  }

  String getTrustAlgorithm( )
  {
    return trustAlgorithm;
  }

  void setTrustStorePath( String path ) throws CryptoException2
  {
    trustStorePath = StringBytes.toText( path );

    onSocketChanged( );
  }

  String getTrustStorePath( )
  {
    return trustStorePath;
  }

  // default handler property accessors
  //
  void setSessionHandler( SessionHandler sessionHandler )
    throws CryptoException2
  {
    // Raises both change events; use assignSessionHandler to set the handler without them.
    this.sessionHandler = sessionHandler;

    onConfigChanged( );
    onSocketChanged( );
  }

  SessionHandler getSessionHandler( ) throws CryptoException2
  {
    return sessionHandler;
  }

  // assign default handler without raising change events
  //
  void assignSessionHandler( SessionHandler sessionHandler )
    throws CryptoException2
  {
    // Stores the handler without firing onConfigChanged or onSocketChanged.
    this.sessionHandler = sessionHandler;
  }

  SessionHandler peekSessionHandler( ) throws CryptoException2
  {
    return sessionHandler;
  }

  // accessor for client filter property
  //
  public void setClientFilter( SessionHandler handler ) throws CryptoException2
  {
    // Raises no change events.
    clientFilter = handler;
  }

  SessionHandler getClientFilter( )
  {
    return clientFilter;
  }

  // get server filter
  //
  SessionHandler getServerFilter( )
  {
    return serverFilter;
  }

  // ssl config parameters
  //
  void setMinCipherStrength( int n )
  {
    // 0 turns off strength filtering in filterCipherSuites; any other value is compared with the
    // parsed key size.
    minCipherStrength = n;
  }

  int getMinCipherStrength( )
  {
    return minCipherStrength;
  }

  void setCipherStrengthLimit( int n )
  {
    // Stored and returned only; nothing in this class reads it.
    cipherStrengthLimit = n;
  }

  int getCipherStrengthLimit( )
  {
    return cipherStrengthLimit;
  }

  void setEnabledCipherSuites( String list )
  {
    // append enabled cipher suites
    //
    Vector enabledList = new Vector( );

    // Entries are separated by ";" and trimmed; empty tokens are skipped by the tokenizer, so "A;
    // ;B" yields ["A", "", "B"] only where a space sits between separators, since trim runs after
    // tokenizing.
    String text = StringBytes.toText( list );

    StringTokenizer t = new StringTokenizer( text, ";" );

    while( t.hasMoreTokens( ) )
    {
      enabledList.addElement( t.nextToken( ).trim( ) );
    }

    // This replaces the whole list, including the default "*", rather than adding to it.
    this.enabledCipherSuites = (String[]) enabledList.toArray(
      new String[ enabledList.size( ) ] );
  }

  // describe cipher suites for status message
  //
  String describeCipherSuites( )
  {
    // Shows the configured list, which may still be "*", not the suites actually enabled.
    StringBuffer cipherBuffer = new StringBuffer( );

    for( int i = 0; i < enabledCipherSuites.length; i++ )
    {
      cipherBuffer.append( enabledCipherSuites[i] );

      if( i < enabledCipherSuites.length - 1 )
      {
        cipherBuffer.append( "; " );
      }
    }

    return cipherBuffer.toString( );
  }

  // reserved property accessors
  //
  void configureReserved( int n )
  {
  }

  int getReserved( )
  {
    return 0;
  }

  // create a client socket prior to opening connection
  //
  Socket wrapSocket( Socket socket, boolean useClientMode,
    boolean verifyRequired, boolean bindWrite )
    throws CryptoException2
  {
    // install ssl socket over tcp socket; wait for handshake completion
    // only when the parent flag is set
    //
    return createSslSocket( socket, useClientMode,
      ( parent != null ) && ( parent.pendingRetry != 0 ),
      verifyRequired, bindWrite );
  }

  // purpose: set cipher suite constraints prior to opening connection
  // accept:  tcp socket
  // return:  ssl socket or null
  //
  Socket createSslSocket( Socket socket, boolean useClientMode,
    boolean traceStartHandshake, boolean verifyRequired, boolean bindWrite )
    throws CryptoException2
  {
    // remember underlying socket
    //
    this.socket = socket;

    // bindSocket must assign sslSocket before the cipher suites are applied, since the calls below
    // use it.
    bindSocket( socket, bindWrite );

    // Filtering reads the supported suites from sslSocket when the list is "*", so the socket must
    // already exist.
    applyCipherSuites( useClientMode );

    // client authentication requirement in server mode
    //
    if( useClientMode == false )
    {
      // Client authentication is set only in server mode; in client mode the flag is ignored.
      sslSocket.setNeedClientAuth( verifyRequired );
    }

    // conclude conditional ssl handshake
    //
    performHandshake( traceStartHandshake );

    // The returned socket may still be mid-handshake when the wait flag is false.
    return sslSocket;
  }

  // purpose: mark handshake completion, report errors and wake up waiters
  // accept:  completion event, error or null, shared completion flag
  // return:  -
  //
  private void onHandshakeDone( HandshakeCompletedEvent event,
    CryptoException2 error, boolean[] completed )
  {
    // Callers hold lock. The flag ensures only the first of the listener or the failure path logs,
    // records and notifies.
    if( completed[0] )
    {
      // nop if handshake was already completed
      //
      return;
    }

    // mark handshake completion
    //
    completed[0] = true;

    if( error == null )
    {
      logMessage( "Ending handshake sequence. Negotiated SSL parameters: "
        + event.getCipherSuite( ) );
    }
    else
    {
      // The error is stored for throwPendingError, which the waiting thread rethrows.
      logMessage( "Handshake failed. " + error.getMessage( ) );

      // record handshake error
      //
      recordFailure( error );
    }

    // notify error handler
    //
    onError( error, socket, sslSocket );

    // wake up api caller
    //
    lock.notifyAll( );
  }

  // purpose: attach an accepted ssl socket and run the handshake
  // accept:  ssl socket and wait flag
  // return:  -
  //
  void attachSocket( Socket socket, boolean traceStartHandshake )
    throws CryptoException2
  {
    // caller passes an ssl socket
    //
    sslSocket = (SSLSocket) socket;

    // conclude conditional ssl handshake
    //
    performHandshake( traceStartHandshake );
  }

  // purpose: start the ssl handshake and optionally wait for its completion
  // accept:  flag to wait for completion
  // return:  -
  //
  void performHandshake( boolean traceStartHandshake )
    throws CryptoException2
  {
    // An array gives the listener and worker thread a shared, changeable flag; it is read and
    // written only under lock.
    final boolean[] completed = new boolean[] { false };

    // add handshake completion listener
    //
    sslSocket.addHandshakeCompletedListener(
      new HandshakeCompletedListener( )
      {
        public void handshakeCompleted( HandshakeCompletedEvent event )
        {
          synchronized( lock )
          {
            // Runs on the thread that fires the event, taking lock so the flag update and
            // notifyAll are synchronized.
            onHandshakeDone( event, null, completed );
          }
        }
      } );

    // The listener is added before the handshake starts so no completion event is missed.
    logMessage( "Starting handshake sequence." );

    // With a parent the handshake runs in the background while the caller can keep polling.
    if( parent != null )
    {
      // schedule handshake from background thread
      //
      new Thread( )
      {
        @Override
        public void run( )
        {
          try
          { sslSocket.startHandshake( );
          }
          catch( IOException e1 )
          {
            // Must hold lock: onHandshakeDone writes the flag and calls lock.notifyAll, which
            // needs the monitor.
            synchronized( lock )
            {
              String text = "Cannot conclude ssl handshake. Cause: "
                + e1.getMessage( ) + ".";

              // 13003 is the code used for every startHandshake failure, on either thread.
              CryptoException2 e2 = new CryptoException2(
                13003, text );

              // call handshake error handler on worker thread
              //
              onHandshakeDone( null, e2, completed );
            }
          }
        }
      }.start( );
    }
    else
    {
      // schedule handshake from current thread
      //
      try
      { sslSocket.startHandshake( );
      }
      catch( IOException e1 )
      {
        // On this path a failure is recorded before throwPendingError below, so it is thrown right
        // away.
        synchronized( lock )
        {
          String text = "Cannot conclude ssl handshake. Cause: "
            + e1.getMessage( ) + ".";

          CryptoException2 e2 = new CryptoException2(
            13003, text );

          // call handshake error handler on current thread
          //
          onHandshakeDone( null, e2, completed );
        }
      }
    }

    // examine asynchronous handshake completion errors
    //
    throwPendingError( );

    // return without waiting for completion
    //
    if( !traceStartHandshake )
    {
      // Without waiting, a background failure found later stays recorded until the next
      // throwPendingError.
      return;
    }

    synchronized( lock )
    {
      // Loops until the flag is set or an error is recorded; there is no time limit.
      while( true )
      {
        // examine asynchronous handshake completion errors
        //
        throwPendingError( );

        // examine handshake completion status
        //
        if( completed[0] )
        {
          // done handshaking
          //
          break;
        }

        // service client or server socket
        //
        if( parent != null )
        {
          // stay for completion
          //
          parent.poll( );
        }
        else
        {
          // suspend for completion
          //
          try
          {
            // The 100 ms timeout bounds each wait even if a notification arrives before the wait
            // begins.
            lock.wait( 100 );
          }
          catch( InterruptedException e2 )
          {
          }
        }
      }
    }

    // Reached only after a completed handshake when waiting was requested, or right after starting
    // one otherwise.
    logMessage( "Finishing handshake sequence." );
  }

  // server socket factory
  //
  ServerSocket createServerSocket( String boundAddress, int port, int backlog,
    boolean useClientMode, boolean traceStartHandshake )
    throws CryptoException2
  {
    // The last flag given to openServer is the wait flag, not useClientMode.
    openServer( boundAddress, port, backlog, traceStartHandshake );

    // useClientMode is used as the client-authentication requirement of the listener.
    setClientAuthNeeded( useClientMode );

    return sslServerSocket;
  }

  // adjust authentication requirement
  //
  protected void setClientAuthNeeded( boolean need )
    throws CryptoException2
  {
    try
    {
      sslServerSocket.setNeedClientAuth( need );
    }
    catch( Exception e )
    {
      // Any failure, including a null server socket, is wrapped so callers see only
      // CryptoException2.
      throw new CryptoException2( e );
    }
  }

  // determine whether the socket is an ssl socket
  //
  boolean isSslSocket( Socket socket )
  {
    // False for null, since instanceof never matches null.
    return socket instanceof SSLSocket;
  }

  // certificate check hook
  //
  void checkCertificate( byte[] certificate, String trustManagerName,
    String authenticationType, String cipherSuite, boolean[] isTrusted )
  {
  }

  // certificate chain check hook
  //
  void checkCertificateChain( byte[] certificate, String trustManagerName,
    String authenticationType, String cipherSuite, boolean[] isTrusted )
  {
  }

  // logMessage event handler
  //
  void logMessage( String text )
  {
  }

  // error event handler
  //
  void onError( CryptoException2 e, Object sender, Object tag )
  {
  }
}
