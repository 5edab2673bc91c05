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
	ProtocolConnection(ConnectionOwner connectionOwner, Socket clientSocket,
			Object tag, String id) {
		// Create the inherited properties
		super(null, clientSocket, tag);
		owner = connectionOwner;
		// With extendedMode, a 16-byte header is expected before the first data; the value only
		// serves as a pending flag.
		pendingHeader = (extendedMode) ? (16) : (0);
		// Keep the connection details
		sessionId = id;
	}

	/**
	 * Sets whether the connection is ready for IO.
	 * 
	 * @param readyForIo
	 *            {Boolean} Set true if the connection is ready for IO
	 */
	public void setReady(boolean readyForIo) {
		ready = readyForIo;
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
	 * @param stream
	 *            The new stream to replace the current IO stream
	 */
	public void setStream(InputStream stream) {
		attachStream(stream);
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
	public void onCode(int code, String reason) {
		owner.reportCode((Object) sessionId, code, reason);
	}

	/**
	 * Forwards received data to the owner. A pending extended mode header is
	 * skipped instead.
	 * 
	 * @param data
	 *            The byte array containing the data that arrived
	 * @param isText
	 *            Whether the data is text
	 */
	public void onData(byte[] data, boolean isText) {
		// Ignore any apparent extended mode header.
		if ((pendingHeader > 0) && (data.length >= 4) && (data[0] == 0x14)
				&& (data[1] == 0x00) && (data[2] == 0x00)
				&& (data[3] == 0x0C)) {
			pendingHeader = 0;
		} else {
			// We have left any pending headers
			pendingHeader = 0;
			// Emit an event for the server
			owner.onData((Object) sessionId, data, isText);
		}
	}

	/**
	 * Called for an error that occurs anytime during the session.
	 * 
	 * @param code
	 *            The error code
	 * @param description
	 *            The description of the error.
	 */
	public void onError(int code, String description) {
		owner.reportError((Object) sessionId, code, description);
	}

	/**
	 * Called when informed about a status message.
	 * 
	 * @param code
	 *            The status code
	 * @param description
	 *            The description of status message.
	 */
	public void onStatus(int code, String description) {
		owner.reportStatus((Object) sessionId, code, description);
	}

	/**
	 * Forwards an entry notification to the owner.
	 * 
	 * @param key
	 *            The entry key
	 * @param type
	 *            The type qualifier
	 * @param data
	 *            The data notated for the entry
	 * @param name
	 *            The entry name
	 * @param flags
	 *            The flag settings for the entry
	 */
	public void onEntry(byte[] key, String type, String data,
			String name, boolean[] flags) {
		owner.onEntry(sessionId, key, type, data, name, flags);
	}

	/*
	 * Forwards a line of text to the owner.
	 */
	public void sendLine(String line) {
		owner.onLine(sessionId, line);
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
