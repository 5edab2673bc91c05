package BriroLor;

import java.io.File;
import java.util.Locale;

/**
 * 
 * CryptoBase
 * 
 * Base class providing configuration processing, pending error handling and disposal.
 * 
 */
public class CryptoBase {

	/**	The constant means a byte array which contains no elements. */
	public static final byte[] EMPTY_BYTES = new byte[0];

	/**	The constant means a character array which contains no elements. */
	public static final char[] EMPTY_CHARS = new char[0];

	/**	The constant means a byte array which contains one and only one element, 0x0D */
	public static final byte[] CR = new byte[1];

	/** The constant means a byte array which contains one and only one element, 0x0A */
	public static final byte[] LF = new byte[1];

	/** The constant means a byte array which contains two elements, 0x0D and 0x0A. */
	public static final byte[] CRLF = new byte[2];

	/** The constant means a byte array which contains four elements, {0x0D, 0x0A, 0x0D, 0x0A}. */
	public static final byte[] CRLF_DOUBLE = new byte[4];

	/** System line separator. */
	public static final String LINE_SEPARATOR;

	/** The LINE_SEPARATOR constant converted to bytes. */
	public static final byte[] LINE_SEPARATOR_BYTES;

	/** System file separator. */
	public static final String FILE_SEPARATOR;

	/**	Turn on or off native crypto-provider detection. */
	public static boolean usePlatformSecurityApi = true;

	/**	Forces use of FIPS-compliant cryptoproviders. */
	public static boolean useFipsCompliantApi = false;

	static {
		CR[0] = 13;
		LF[0] = 10;
		CRLF[0] = 13;
		CRLF[1] = 10;
		CRLF_DOUBLE[0] = 13;
		CRLF_DOUBLE[1] = 10;
		CRLF_DOUBLE[2] = 13;
		CRLF_DOUBLE[3] = 10;
		// The line separator falls back to CRLF when the property is absent.
		LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
		LINE_SEPARATOR_BYTES = AsciiCodec.getBytes(CryptoBase.LINE_SEPARATOR);
		FILE_SEPARATOR = File.separator;
		// the platform security API is turned off on the Dalvik VM
		String vmName = System.getProperty("java.vm.name");
		// On a Dalvik VM the platform security API is switched off, whatever the field initializer
		// set.
		if (vmName != null && vmName.equalsIgnoreCase("Dalvik"))
			CryptoBase.usePlatformSecurityApi = false;
		// FIPS-compliant mode always starts off, even if the field was set earlier.
		CryptoBase.useFipsCompliantApi = false;
	}

	/** True once dispose() has been called. */
	protected boolean disposed = false;

	/**
	 * Nothing in this class reads or writes this flag.
	 */
	public boolean closed = false;

	/** Synchronization object (never null once constructed). */
	protected Object syncObject = null;

	/** Property container. */
	protected PropertyMap props = new PropertyMap(false);

	/** Pending error, thrown and cleared by {@link #throwPendingExceptions()}. */
	protected ArchiveException pendingException = null;

	/** Second pending error, thrown and cleared by {@link #throwPendingExceptions()} after the first one. */
	protected ArchiveException deferredException = null;

	/**
	 * Constructor.
	 * 
	 * @param syncObject Synchronization object to use (cannot be null).
	 */
	protected CryptoBase(Object syncObject) {
		// setSyncObject runs first, so a null sync object throws before the mode is set.
		setSyncObject(syncObject);
		setMode(detectLocaleMode());
	}

	/**
	 * Sets the synchronization object.
	 * 
	 * @param syncObject Synchronization object.
	 */
	public void setSyncObject(Object syncObject) {
		if (syncObject == null)
			throw new ArchiveException(202, "Synchronization object cannot be null.");
		this.syncObject = syncObject;
	}

	protected int detectLocaleMode() {
		Locale locale = Locale.getDefault();
		// Japanese locales select mode 1, and every other locale selects mode 0.
		if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE))
			return 1;
		else
			return 0;
	}

	@Override
	public void finalize() throws Throwable {
		// Disposal is attempted here before the superclass finalizer runs.
		dispose();
		super.finalize();
	}

	/**
	 * Releases resources held by this instance and marks it as disposed.
	 */
	public void dispose() {
		try {
			// The disposing argument is true only on the first call. The finally block marks the
			// object disposed even if onDispose throws.
			onDispose(!disposed);
		}
		finally {
			disposed = true;
		}
	}

	/**
	 * Called from {@link #dispose()}. Override to release owned resources.
	 * 
	 * @param disposing True if the instance had not been disposed before.
	 */
	public void onDispose(boolean disposing) {

	}

	/**
	 * Checks the state of the object. Does nothing by default.
	 * 
	 * @param dispose Flag passed by the caller.
	 * 
	 * @throws ArchiveException Invalid object state.
	 */
	public void verifyState(boolean dispose) throws ArchiveException {

	}

	/**
	 * Sets the charset mode.
	 * 
	 * @param value Mode (0 - default, 1 - Japanese).
	 */
	public void setMode(int value) {
		props.setMode(value);
	}

	/**
	 * Obtain current charset mode.
	 * @return Mode (0 - default, 1 - Japanese).
	 */
	public int getMode() {
		return props.getMode();
	}

	/**
	 * Set the encoding (charset) for string conversions.
	 * 
	 * @param value Encoding
	 */
	public void setEncoding(String value) {
		props.setEncoding(value);
	}

	/**
	 * Obtain the currently active encoding (charset).
	 * 
	 * @return Encoding
	 */
	public String getEncoding() {
		return props.getEncoding();
	}

	/**
	 * Stores an exception to be thrown later. Null clears the pending exception;
	 * an already pending exception is not overwritten.
	 * 
	 * @param ex The exception to set.
	 */
	public void setException(Exception ex) {
		// The first pending exception wins; later ones are dropped until it is cleared. Any other
		// exception type is wrapped in an ArchiveException.
		if (ex == null)
			pendingException = null;
		else if (pendingException == null)
			pendingException = ex instanceof ArchiveException ? (ArchiveException) ex : new ArchiveException(ex);
	}

	/**
	 * Throws and clears a pending exception, if any.
	 * 
	 * @throws ArchiveException Pending exception, if any
	 */
	protected void throwPendingExceptions() throws ArchiveException {
		// Only one exception is thrown per call. The deferred one waits for the next call, and
		// each is cleared as it is thrown.
		if (pendingException != null) {
			try {
				throw pendingException;
			}
			finally {
				pendingException = null;
			}
		}
		else if (deferredException != null) {
			try {
				throw deferredException;
			}
			finally {
				deferredException = null;
			}
		}
	}

	/**
	 * Sets or queries a configuration option.
	 *
	 * @param option Configuration option.
	 * @return Value, if querying for a result
	 * @throws ArchiveException If the option name is not recognized
	 */
	protected String processConfig(ArchiveOption option) throws ArchiveException {
		String name = option.getName();
		// These two settings are static, so changing them affects every instance.
		if (option.matches("UsePlatformSecurityAPI")) {
			if (option.isQuery())
				return "" + CryptoBase.usePlatformSecurityApi;
			else
				CryptoBase.usePlatformSecurityApi = option.getBoolean();
		}
		else if (option.matches("UseFIPSCompliantAPI")) {
			if (option.isQuery())
				return "" + CryptoBase.useFipsCompliantApi;
			else {
				CryptoBase.useFipsCompliantApi = option.getBoolean();
				// The crypto provider is kept in step with the new FIPS setting.
				CryptoProvider.setFipsCompliant(CryptoBase.useFipsCompliantApi);
			}
		}
		else if (option.matches("CryptoProvider")) {
			if (option.isQuery())
				return CryptoProvider.getDefaultProvider().getName();
			else
				CryptoProvider.setDefaultProvider((Object) option.getValue());
		}
		else if (option.matches("encoding") || option.matches("charset")) {
			if (option.isQuery())
				return getEncoding();
			else {
				setEncoding(option.getString());
			}
		}
		else if (option.matches("charsetmode")) {
			if (option.isQuery())
				return "" + getMode();
			else {
				setMode(option.getInt());
			}
		}
		else
			throw new ArchiveException(202, String.valueOf(new StringBuffer("Unknown config property name \"").append(name).append("\".")));
		// Setting an option returns an empty string; only queries return a value.
		return "";
	}

	/**
	 * Retrieves or sets a configuration value.
	 * @param name Option name
	 * @return Option value
	 * @throws ArchiveException On error
	 */
	public String getConfig(String name) throws ArchiveException {
		// getConfig only sends the name, so whether it queries or sets depends on how
		// ArchiveOption parses it.
		return processConfig(new ArchiveOption(name));
	}

	/**
	 * Reports an error code and message, or 0 and "OK" for null.
	 *
	 * @param error The exception that caused the error.
	 */
	public void setError(ArchiveException error) {
		if (error != null)
			onError(error.getCode(), error.getMessage());
		else
			onError(0, "OK");
	}

	/**
	 * Called whenever an error is reported. Does nothing by default.
	 *
	 * @param errorCode The error code.
	 * @param errorText The error text.
	 */
	public void onError(int errorCode, String errorText) {
	}
}
