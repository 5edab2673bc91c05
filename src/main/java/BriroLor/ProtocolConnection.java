package BriroLor;

import java.io.InputStream;
import java.net.Socket;

/*
 * A connection that forwards its events to its owner, tagged with its
 * session ID.
 */

public class ProtocolConnection extends BaseConnection implements
		Cloneable {
	private ConnectionOwner owner = null;
	private int pendingHeader = 0;
	protected boolean ready = false;
	protected String sessionId = null;
	/*
	 * Initialize this connection by storing its ID.
	 */
	ProtocolConnection(ConnectionOwner var_owner, Socket var_socket,
			Object var_tag, String var_sessionId) {
		// Create the inherited properties
		super(null, var_socket, var_tag);
		owner = var_owner;
		// With extendedMode, a 16-byte header is expected before the first data; the value only
		// serves as a pending flag.
		pendingHeader = (extendedMode) ? (16) : (0);
		// Keep the connection details
		sessionId = var_sessionId;
	}

	/**
	 * Sets whether the connection is ready for IO.
	 * 
	 * @param var_ready
	 *            {Boolean} Set true if the connection is ready for IO
	 */
	public void setReady(boolean var_ready) {
		ready = var_ready;
	}

	/**
	 * Returns true if the connection is ready for IO operations.
	 * 
	 * @returns {Boolean} Returns true if the connection is ready for IO.
	 *          Otherwise, it returns false.
	 */
	public boolean isReady() {
		return ready;
	}

	/**
	 * Replaces the input stream with the indicated stream.
	 * 
	 * @param var_stream
	 *            The new stream to replace the current IO stream
	 */
	public void setStream(InputStream var_stream) {
		attachStream(var_stream);
	}

	/**
	 * Returns the ID of this connection instance.
	 * 
	 * @returns {String} The session ID
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Return the host name or adress used to connect to this client
	 */
	public String getAddress() {
		return getHostName();
	}

	/**
	 * Called when the connection has been closed.
	 */
	public void onClosed() {
		owner.onClosed(sessionId);
	}

	/**
	 * Reports a code to the owner.
	 */
	public void onCode(int var_code, String var_reason) {
		owner.reportCode((Object) sessionId, var_code, var_reason);
	}

	/**
	 * Forwards received data to the owner. A pending extended mode header is
	 * skipped instead.
	 * 
	 * @param var_data
	 *            The byte array containing the data that arrived
	 * @param var_isText
	 *            Whether the data is text
	 */
	public void onData(byte[] var_data, boolean var_isText) {
		// Ignore any apparent extended mode header.
		if ((pendingHeader > 0) && (var_data.length >= 4) && (var_data[0] == 0x14)
				&& (var_data[1] == 0x00) && (var_data[2] == 0x00)
				&& (var_data[3] == 0x0C)) {
			pendingHeader = 0;
		} else {
			// We have left any pending headers
			pendingHeader = 0;
			// Emit an event for the server
			owner.onData((Object) sessionId, var_data, var_isText);
		}
	}

	/**
	 * Called for an error that occurs anytime during the session.
	 * 
	 * @param var_code
	 *            The error code
	 * @param var_description
	 *            The description of the error.
	 */
	public void onError(int var_code, String var_description) {
		owner.reportError((Object) sessionId, var_code, var_description);
	}

	/**
	 * Called when informed about a status message.
	 * 
	 * @param var_code
	 *            The status code
	 * @param var_description
	 *            The description of status message.
	 */
	public void onStatus(int var_code, String var_description) {
		owner.reportStatus((Object) sessionId, var_code, var_description);
	}

	/**
	 * Forwards an entry notification to the owner.
	 * 
	 * @param var_key
	 *            The entry key
	 * @param var_type
	 *            The type qualifier
	 * @param var_data
	 *            The data notated for the entry
	 * @param var_name
	 *            The entry name
	 * @param var_flags
	 *            The flag settings for the entry
	 */
	public void onEntry(byte[] var_key, String var_type, String var_data,
			String var_name, boolean[] var_flags) {
		owner.onEntry(sessionId, var_key, var_type, var_data, var_name, var_flags);
	}

	/*
	 * Forwards a line of text to the owner.
	 */
	public void sendLine(String var_line) {
		owner.onLine(sessionId, var_line);
	}

	/**
	 * Cloning is not supported.
	 */
	public Object clone() {
		// Overrides clone to always throw with code 702, although the class implements Cloneable.
		throw new CryptoException(702,
				"Clone is not supported by Connection.");
	}

}
