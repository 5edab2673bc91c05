/*
 * Presents an ScpTransfer as a bean with named properties. Each getter or setter maps to a single
 * session call, and the property names often differ from the calls they reach, so each mapping
 * must be read from its method. The wrapper is passed to the session twice at construction, so the
 * session's callbacks come back through the on-methods below.
 */
package BriroLor;

import java.beans.Beans;

/**
 * Wraps a single ScpTransfer session, rethrowing its CryptoException as
 * AgentRuntimeException and forwarding its callbacks to an optional listener.
 */
public class SessionWrapper
      implements ProgressListener2
{
	public static final int MODE_ZERO = 0;
	public static final int MODE_ONE = 1;

	/**
	 * Created once in the constructor and never replaced; every property and action goes through
	 * it.
	 */
	private ScpTransfer session = null;
	private StatusListener listener = null;

	public SessionWrapper()
	{
		// Starts with no listener, so callbacks are dropped until setListener supplies one.
		this(null );
	}

	/**
	 * The defaults are applied with initializing set so the session can tell setup from user
	 * changes; a CryptoException stops the defaults partway without failing construction.
	 */
	public SessionWrapper( StatusListener listener )
	{
		this.listener = listener;
		try
		{
			// The defaults set here are mode "0600", empty names, paths and command, a server
			// socket created with 0, and count 60.
			session = new ScpTransfer( this , this );
			session.initializing = true;
			// Interactive mode follows GUI availability, so a headless run starts non-interactive.
			session.setInteractive( Beans.isGuiAvailable() );
			session.setMode( "0600" );
			session.setLocalFileName( "" );
			session.sendCommand( "" );
			session.createServerSocket( 0 );
			session.setRemotePath( "" );
			session.setAccessMode( "" );
			session.setCount( 60 );
			session.setLocalPath( "" );
		}
		catch ( CryptoException me ) {}
		// Cleared outside the try, so the session leaves setup mode even when a default fails.
		session.initializing = false;
	}

	public void setListener( StatusListener newlistener )
	{
		listener = newlistener;
	}

	/**
	 * The version property is the session's mode, which defaults to "0600".
	 */
	public String getVersion()
	{
		return session.getMode();
	}

	public void setVersion( String newversion )
	{
		try
		{
			session.setMode( newversion );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	/**
	 * Host, port, priority, user and timeout live in the session's options object, not on the
	 * session itself.
	 */
	public String getHost()
	{
		return session.getOptions().getHost();
	}

	/**
	 * Installs a new FirewallSettings on each call, replacing any set earlier.
	 */
	public void begin()
	{
		try
		{
			session.setFirewall(new FirewallSettings());
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	public void setHost( String newhost )
	{
		try
		{
			session.getOptions().setHost( newhost );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	public String getPort()
	{
		return session.getOptions().getPort();
	}

	public void setPort( String newport )
	{
		try
		{
			session.getOptions().setPort( newport );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	public int getPriority()
	{
		return session.getOptions().getPriority();
	}

	public void setPriority( int newpriority )
	{
		try
		{
			session.getOptions().setPriority( newpriority );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	public String getUser()
	{
		return session.getOptions().getUser();
	}

	public void setUser( String newuser )
	{
		try
		{
			session.getOptions().setUser( newuser );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	public int getTimeout()
	{
		return session.getOptions().getTimeout();
	}

	public void setTimeout( int newtimeout )
	{
		try
		{
			session.getOptions().setTimeout( newtimeout );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	/**
	 * Reports the session's idle state directly as the connected state.
	 */
	public boolean isConnected()
	{
		return session.isIdle();
	}

	/**
	 * The database property is the session's local file name.
	 */
	public String getDatabase()
	{
		return session.getLocalFileName();
	}

	public void setDatabase( String newdatabase )
	{
		try
		{
			session.setLocalFileName( newdatabase );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	public String getCharset()
	{
		return session.getCharset();
	}

	public void setCharset( String newcharset )
	{
		try
		{
			session.setCharset( newcharset );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	public int getRetries()
	{
		return session.getRetries();
	}

	public String lookup( String path )
	{
		try
		{
			return session.lookup( path );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	public void setRetries( int newretries )
	{
		try
		{
			session.setRetries( newretries );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	/**
	 * The getter reads the session's response, while the setter sends the text as a command; the
	 * two reach different session members.
	 */
	public String getSchema()
	{
		return session.getResponse();
	}

	public void setSchema( String newschema )
	{
		try
		{
			session.sendCommand( newschema );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	/**
	 * The getter reads the protocol, while the setter creates a server socket with the given
	 * number, which starts at 0.
	 */
	public int getBatchSize()
	{
		return session.getProtocol();
	}

	public void setBatchSize( int newbatchsize )
	{
		try
		{
			session.createServerSocket( newbatchsize );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	/**
	 * The path property is the remote path, mode is the access mode and alias is the local path.
	 */
	public String getPath()
	{
		return session.getRemotePath();
	}

	public void setPath( String newpath )
	{
		try
		{
			session.setRemotePath( newpath );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	public String getMode()
	{
		return session.getAccessMode();
	}

	public void setMode( String newmode )
	{
		try
		{
			session.setAccessMode( newmode );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	public int getLimit()
	{
		return session.getLimit();
	}

	public void setLimit( int newlimit )
	{
		try
		{
			session.setLimit( newlimit );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	/**
	 * The count starts at 60 from the constructor.
	 */
	public int getCount()
	{
		return session.getCount();
	}

	public void setCount( int newcount )
	{
		try
		{
			session.setCount( newcount );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	public String getAlias()
	{
		return session.getLocalPath();
	}

	public void setAlias( String newalias )
	{
		try
		{
			session.setLocalPath( newalias );
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	/**
	 * commit starts an upload, and rollback binds the server socket; each rethrows failures like
	 * the setters.
	 */
	public void commit()
	{
		try
		{
			session.startUpload();
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	public void rollback()
	{
		try
		{
			session.bindServerSocket();
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	public void close()
	{
		try
		{
			session.close();
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	public void reset()
	{
		try
		{
			session.reset();
		}
		catch ( CryptoException e )
		{
			throw new AgentRuntimeException( e );
		}
	}

	/**
	 * Message callbacks reach listener methods with different names: onMessage goes to logError
	 * and onError goes to logWarning.
	 */
	public void onMessage( int code, String text )
	{
		if ( listener != null )
		{
			listener.logError( code, text );
		}
	}

	public void onRecord( String value, int value2, String value3 )
	{
		if ( listener != null )
		{
			listener.logEvent( value, value2, value3 );
		}
	}

	public void onError( int code, String text )
	{
		if ( listener != null )
		{
			listener.logWarning( code, text );
		}
	}

	public void onInfo( int code, String text )
	{
		if ( listener != null )
		{
			listener.logInfo( code, text );
		}
	}

	/**
	 * Each callback does nothing while the listener is null.
	 */
	public void onProgress( int level )
	{
		if ( listener != null )
		{
			listener.setLevel( level );
		}
	}
}
