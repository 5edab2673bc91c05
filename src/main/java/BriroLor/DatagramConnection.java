package BriroLor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 
 * DatagramConnection
 * 
 * UDP datagram connection; received datagrams are read on a background thread
 * and passed to the listener.
 * 
 */
public class DatagramConnection extends SocketBase {

	/** State of an inactive connection. */
	private static final int STATE_DISCONNECTED = 1;

	/** State of an active connection. */
	private static final int STATE_CONNECTED = 2;

	/** Current socket state. */
	private int state = DatagramConnection.STATE_DISCONNECTED;

	private DatagramSocket socket = null;

	private ResultHandler receiver;

	private String remoteHost = "";

	private int remotePort = 0;

	private String localHost = "";

	private int localPort = 0;

	private int inBufferSize = 2048;

	private int outBufferSize = 2048;

	private boolean rebindAllowed = true;

	private boolean useConnected = false;

	private boolean filterEnabled = false;

	/** Packet used for sending, addressed to the remote host and port. */
	private DatagramPacket packet;

	private int maxPacketSize = 2048;

	private boolean shareLocalPort = false;

	private boolean keepSocketActive = false;

	private ReceiverThread receiverThread;

	/**
	 * Constructor.
	 * 
	 * @param receiver Datagram receiver
	 * @param lock Synchronization obj
	 */
	public DatagramConnection(Object receiver, Object lock) {
		super(lock);
		// A receiver of any other type is ignored, so delivery and error callbacks then do
		// nothing.
		if (receiver instanceof ResultHandler)
			this.receiver = (ResultHandler) receiver;
	}

	@Override
	protected String processOption(ArchiveOption option) throws CryptoException {
		if (option.matches("QOSFlags")) {
			if (option.isQuery()) {
				return "" + getQosFlags();
			}
			else {
				setQosFlags(option.getInt());
			}
		}
		else if (option.matches("ShareLocalPort")) {
			if (option.isQuery()) {
				return "" + isShareLocalPort();
			}
			else {
				setShareLocalPort(option.getBoolean());
			}
		}
		else if (option.matches("UseConnected")) {
			if (option.isQuery()) {
				return "" + isUseConnected();
			}
			else {
				setUseConnected(option.getBoolean());
			}
		}
		else if (option.matches("MaxPacketSize")) {
			if (option.isQuery()) {
				return "" + getMaxPacketSize();
			}
			else {
				setMaxPacketSize(option.getInt());
			}
		}
		else if (option.matches("InBufferSize")) {
			if (option.isQuery()) {
				return "" + getInBufferSize();
			}
			else {
				setInBufferSize(option.getInt());
			}
		}
		else if (option.matches("OutBufferSize")) {
			if (option.isQuery()) {
				return "" + getOutBufferSize();
			}
			else {
				setOutBufferSize(option.getInt());
			}
		}
		else if (option.matches("AbsoluteTimeout")) {
			// This option is accepted but has no effect; it always returns an empty string.
			return "";
		}
		else if (option.matches("SocketHandle")) {
			if (option.isQuery()) {
				return "" + getSocket();
			}
			else {
				setSocket(option.getValue());
			}
		}
		else if (option.matches("TimeToLive")) {
			if (option.isQuery()) {
				return "" + getTimeToLive();
			}
			else {
				setTimeToLive(option.getInt());
			}
		}
		else if (option.matches("KeepSocketActive")) {
			if (option.isQuery()) {
				return keepSocketActive ? "True" : "False";
			}
			else {
				keepSocketActive = option.getBoolean();
			}
		}
		else if (option.matches("LocalHost")) {
			if (option.isQuery()) {
				return getLocalHost();
			}
			else {
				setLocalHost(option.getValue());
			}
		}
		else if (option.matches("LocalPort")) {
			if (option.isQuery()) {
				return "" + getLocalPort();
			}
			else {
				setLocalPort(option.getInt());
			}
		}
		else {
			return super.processOption(option);
		}
		return "";
	}

	/**
	 * Sets the Socket instance to the existing DatagramSocket instance.
	 * 
	 * @param value Socket instance.
	 * @throws CryptoException On error.
	 */
	public void setSocket(Object value) throws CryptoException {
		socket = (DatagramSocket) value;
	}

	/**
	 * Provides access to the actual datagram socket used in the current instance.
	 * 
	 * @return Datagram socket.
	 */
	public Object getSocket() {
		return socket;
	}

	/**
	 * Send the data to the remote host.
	 * 
	 * @param data Byte array to send.
	 * @throws CryptoException On error.
	 */
	public void send(byte[] data) throws CryptoException {
		sendChecked(data);
	}

	/**
	 * Obtain the TTL (time-to-live) value of the socket.
	 * 
	 * @return TTL value.
	 */
	public int getTimeToLive() {
		return 0;
	}

	/**
	 * Setting the TTL is not supported.
	 * 
	 * @param value TTL value.
	 * @throws CryptoException Always.
	 */
	public void setTimeToLive(int value) throws CryptoException {
		throw new CryptoException(702, "SetTimeToLive not yet implemented.");
	}

	/**
	 * Obtain QOS flags for the socket
	 * 
	 * @return QOS flags.
	 */
	public int getQosFlags() {
		return 0;
	}

	/**
	 * Setting QOS flags is not supported.
	 * 
	 * @param value QOS flags.
	 * @throws CryptoException Always.
	 */
	public void setQosFlags(int value) throws CryptoException {
		throw new CryptoException(702, "SetQOSFlags not yet implemented.");
	}

	/**
	 * Activates or deactivates the connection.
	 * 
	 * @param value Set the value
	 * @throws CryptoException On error.
	 */
	public void setActive(boolean value) throws CryptoException {
		// Activating twice throws. Deactivating an inactive connection does nothing.
		synchronized (lock) {
			if (value) {
				if (state == DatagramConnection.STATE_CONNECTED)
					throw new CryptoException(104, "Control is already Active.");
				open();
			}
			else {
				if (state == DatagramConnection.STATE_CONNECTED) {
					close();
				}
			}
		}
	}

	public boolean isActive() {
		return state == DatagramConnection.STATE_CONNECTED;
	}

	/**
	 * Opens the connection.
	 * 
	 * @throws CryptoException On error.
	 */
	private void open() throws CryptoException {
		try {
			openSocket();
			// The socket is opened before the receiver thread starts, and the state is set to
			// connected last.
			receiverThread = new ReceiverThread();
			receiverThread.start();
			state = DatagramConnection.STATE_CONNECTED;
		}
		catch (IOException e) {
			// On failure everything is closed, so no partly open socket or thread is left behind.
			close();
			throw new CryptoException(e);
		}
	}

	/**
	 * Create, bind and configure the Java socket appropriately.
	 * 
	 * @throws IOException On error.
	 */
	private void openSocket() throws IOException {
		// Any socket set earlier, for example through setSocket, is closed and replaced here.
		if (socket != null) {
			socket.close();
			socket = null;
		}
		// An empty local host passes a null address, which leaves the choice of local address to
		// the socket factory.
		InetAddress localAddr = (localHost.length() == 0 ? null : InetAddress.getByName(localHost));
		InetAddress remoteAddr = InetAddress.getByName(remoteHost);
		// Setup socket according to vars
		socket = netHelper.createDatagramSocket(localAddr, localPort, shareLocalPort);
		// The value the socket actually got is read back, so a refused port-sharing request shows
		// as false.
		shareLocalPort = netHelper.canReuse(socket);
		// The 100 ms timeout lets the receiver thread wake up regularly and check whether it was
		// stopped.
		socket.setSoTimeout(100);
		if (useConnected) {
			if (remotePort == 0)
				throw new CryptoException(116, "RemotePort can't be zero. Please specify a valid service port number.");
			netHelper.connect(socket, remoteAddr, remotePort);
		}
		netHelper.setDatagramSendBuffer(socket, outBufferSize);
		netHelper.setDatagramReceiveBuffer(socket, inBufferSize);
		// The send packet holds the remote address. In unconnected mode the setters for remote
		// host and port update this packet.
		packet = new DatagramPacket(Constants.EMPTY_BYTES, 0, remoteAddr, remotePort);
	}

	/**
	 * Closes the socket and frees resources.
	 */
	private void close() {
		// The state changes first, so the setters no longer see the connection as active.
		state = DatagramConnection.STATE_DISCONNECTED;
		if (receiverThread != null) {
			receiverThread.stopRunning();
			receiverThread = null;
		}
		if (socket != null)
			socket.close();
		socket = null;
		packet = null;
	}

	/**
	 * Configures control to use a connected UDP socket mode.
	 * 
	 * @param value Set the value
	 * @throws CryptoException On error.
	 */
	public void setUseConnected(boolean value) throws CryptoException {
		synchronized (lock) {
			if (state == DatagramConnection.STATE_CONNECTED) {
				throw new CryptoException(117, "Cannot change UseConnection while control is Active.");
			}
			useConnected = value;
		}
	}

	/**
	 * Whether the socket is connected to the remote host and port.
	 * 
	 * @return True in connected mode.
	 */
	public boolean isUseConnected() {
		return useConnected;
	}

	/**
	 * Determines whether received datagrams are passed on to {@link ResultHandler#onData(byte[], String, int)};
	 * while false, the ReceiverThread holds a received datagram.
	 * 
	 * @param value Value
	 */
	public void setRebindAllowed(boolean value) {
		synchronized (lock) {
			rebindAllowed = value;
			// Waiting receiver threads are woken so they notice the change at once.
			SyncUtil.wakeAll(lock);
		}
	}

	/**
	 * Determines whether received datagrams are passed on to {@link ResultHandler#onData(byte[], String, int)}.
	 * 
	 * @return True if delivering of packets is allowed.
	 */
	public boolean isRebindAllowed() {
		return rebindAllowed;
	}

	/**
	 * Defines the maximum packet size for datagram operations.
	 * 
	 * @param value Value
	 * @throws CryptoException On error.
	 */
	public void setMaxPacketSize(int value) throws CryptoException {
		synchronized (lock) {
			if (state == DatagramConnection.STATE_CONNECTED) {
				throw new CryptoException(112, "Cannot change the MaxPacketSize while control is Active.");
			}
			maxPacketSize = value;
		}
	}

	/**
	 * Retrieves the maximum packet size for datagram operations.
	 * 
	 * @return Maximum packet size.
	 */
	public int getMaxPacketSize() {
		return maxPacketSize;
	}

	/**
	 * Sends a part of the given array as one datagram. Does nothing for null data or zero length.
	 * 
	 * @param data Data bytes to be sent
	 * @param offset Offset into the array
	 * @param length Length of the buffer
	 * @throws CryptoException On error.
	 */
	public void sendRange(byte[] data, int offset, int length) throws CryptoException {
		// Null data or zero length is a no-op, even while inactive.
		if (data != null && 0 != length) {
			synchronized (lock) {
				if (state != DatagramConnection.STATE_CONNECTED) {
					throw new CryptoException(109, "Control must be Active for this operation.");
				}
				try {

					netHelper.setPacketData(packet, data, offset, length);
					socket.send(packet);
					countBytes(length);
				}
				catch (IOException ex) {
					throw new CryptoException(ex);
				}
			}
		}
	}

	/**
	 * Sends data into the socket.
	 *
	 * @param data Data bytes to be sent.
	 * @throws CryptoException On error.
	 */
	public void sendChecked(byte[] data) throws CryptoException {
		if (data != null && data.length != 0) {
			sendRange(data, 0, data.length);
		}
	}

	public void setFilterEnabled(boolean filterEnabled) {
		synchronized (lock) {
			this.filterEnabled = filterEnabled;
		}
	}

	public boolean isFilterEnabled() {
		return filterEnabled;
	}

	/**
	 * Whether the local port may be shared with other sockets.
	 * 
	 * @return Value
	 */
	public boolean isShareLocalPort() {
		return shareLocalPort;
	}

	/**
	 * Sets whether the local port may be shared with other sockets.
	 * 
	 * @param value Value
	 * @throws CryptoException On error.
	 */
	public void setShareLocalPort(boolean value) throws CryptoException {
		synchronized (lock) {
			if (state == DatagramConnection.STATE_CONNECTED) {
				throw new CryptoException(113, "Cannot change ShareLocalPort option while the control is Active.");
			}
			shareLocalPort = value;
		}
	}

	/**
	 * Sets the size of the input (receive) buffer; applied to the socket at once when active.
	 * 
	 * @param value Value
	 * @throws CryptoException On error.
	 */
	public void setInBufferSize(int value) throws CryptoException {
		synchronized (lock) {
			if (state == DatagramConnection.STATE_CONNECTED) {
				try {
					// While active the new size is applied to the socket first. If that fails, the
					// stored value stays unchanged.
					netHelper.setDatagramReceiveBuffer(socket, value);
				}
				catch (SocketException ex) {
					throw new CryptoException(ex);
				}
			}
			inBufferSize = value;
		}
	}

	/**
	 * Returns the size of the input (receive) buffer.
	 * 
	 * @return Buffer size
	 */
	public int getInBufferSize() {
		return inBufferSize;
	}

	/**
	 * Sets the size of the output (send) buffer; applied to the socket at once when active.
	 * 
	 * @param value Value
	 * @throws CryptoException On error.
	 */
	public void setOutBufferSize(int value) throws CryptoException {
		synchronized (lock) {
			if (state == DatagramConnection.STATE_CONNECTED) {
				try {
					netHelper.setDatagramSendBuffer(socket, value);
				}
				catch (SocketException ex) {
					throw new CryptoException(ex);
				}
			}
			outBufferSize = value;
		}
	}

	public int getOutBufferSize() {
		return outBufferSize;
	}

	/**
	 * Returns the local host address; the bound address while active.
	 * 
	 * @return Local host address
	 */
	public String getLocalHost() {
		synchronized (lock) {
			if (state == DatagramConnection.STATE_CONNECTED) {
				// While active this returns the address the socket is bound to, not the configured
				// value.
				return socket.getLocalAddress().getHostAddress();
			}
			return localHost;
		}
	}

	/**
	 * Defines the local host address for the new socket.
	 * 
	 * @param value Value
	 * @throws CryptoException On error.
	 */
	public void setLocalHost(String value) throws CryptoException {
		synchronized (lock) {
			if (state == DatagramConnection.STATE_CONNECTED) {
				throw new CryptoException(107, "Cannot change the LocalHost while control is Active.");
			}
			// A null value is stored as an empty string.
			localHost = value != null ? value : "";
		}
	}

	/**
	 * Returns the local port; the bound port while active.
	 * 
	 * @return Local port
	 */
	public int getLocalPort() {
		synchronized (lock) {
			if (state == DatagramConnection.STATE_CONNECTED) {
				return socket.getLocalPort();
			}
			return localPort;
		}
	}

	/**
	 * Assigns a local source port for UDP connections.
	 * 
	 * @param value Value
	 * @throws CryptoException On error.
	 */
	public void setLocalPort(int value) throws CryptoException {
		synchronized (lock) {
			if (state == DatagramConnection.STATE_CONNECTED) {
				throw new CryptoException(106, "Cannot change the LocalPort while control is Active.");
			}
			localPort = value;
		}
	}

	/**
	 * Defines the remote host address.
	 * 
	 * @return Remote host address
	 */
	public String getRemoteHost() {
		return remoteHost;
	}

	/**
	 * Defines the remote host address.
	 * 
	 * @param value Value
	 * @throws CryptoException On error.
	 */
	public void setRemoteHost(String value) throws CryptoException {
		synchronized (lock) {
			if (value == null)
				value = "";
			if (state == DatagramConnection.STATE_CONNECTED) {
				// In connected mode the remote endpoint is fixed. Otherwise only the send packet
				// is re-addressed.
				if (useConnected) {
					throw new CryptoException(114, "Cannot change the RemoteHost when control is Active.");
				}
				try {
					packet.setAddress(InetAddress.getByName(value));
				}
				catch (UnknownHostException ex) {
					throw new CryptoException(ex);
				}
			}
			remoteHost = value;
		}
	}

	/**
	 * Returns the remote port.
	 * 
	 * @return Remote host port
	 */
	public int getRemotePort() {
		return remotePort;
	}

	/**
	 * Sets the remote port.
	 * 
	 * @param value Value
	 * @throws CryptoException On error.
	 */
	public void setRemotePort(int value) throws CryptoException {
		synchronized (lock) {
			if (state == DatagramConnection.STATE_CONNECTED) {
				if (useConnected)
					throw new CryptoException(115, "You cannot change the RemotePort when control is Active.");

				packet.setPort(value);
			}
			remotePort = value;
		}
	}

	/**
	 * Whenever a datagram is received, this method is called.
	 * 
	 * @param data Data containing a datagram
	 * @param host Remote host address
	 * @param port Remote host port
	 */
	public void deliver(byte[] data, String host, int port) {
		if (receiver != null)
			receiver.onData(data, host, port);
	}

	/**
	 * Passes an error to the listener, if any.
	 *
	 * @param errorCode The error code.
	 * @param errorText The error text.
	 */
	public void onError(int errorCode, String errorText) {
		if (receiver != null)
			receiver.onError(errorCode, errorText);
	}

	@Override
	void stop() {
		synchronized (lock) {
			// Errors from deactivation are swallowed, so stop() never throws because of them.
			super.stop();
			try {
				setActive(false);
			}
			catch (CryptoException ex) {
			}
		}
	}

	/**
	 * Receives datagrams and passes them to the owning connection.
	 */
	class ReceiverThread extends Thread {

		/**
		 * This flag is read and written under owner.lock, apart from stopRunning.
		 */
		private boolean running = true;

		private final DatagramConnection owner = DatagramConnection.this;

		ReceiverThread() {
		}

		void stopRunning() {
			running = false;
			SyncUtil.wakeAll(owner.lock);
		}

		@Override
		public void run() {
			int bufLen;
			DatagramPacket pkt;
			DatagramSocket sock;
			// The buffer and socket are captured under the lock, so a concurrent close cannot
			// leave them inconsistent.
			synchronized (owner.lock) {
				// Stopped prior to acquiring?
				if (!running) {
					return;
				}

				// Prepare the receive buffer
				bufLen = owner.getInBufferSize();
				pkt = new DatagramPacket(new byte[owner.getInBufferSize()], owner.getInBufferSize());

				// Save the socket object locally
				sock = getSocketOf(owner);
			}

			while (true) {
				try {
					byte[] newArr;
					synchronized (owner.lock) {
						// Check whether buffer changed
						if (owner.getInBufferSize() < bufLen) {
							pkt.setLength(owner.getInBufferSize());
						}
						else if (owner.getInBufferSize() > bufLen) {
							pkt.setData(new byte[owner.getInBufferSize()]);
							bufLen = owner.getInBufferSize();
						}
					}
					// Receive a packet
					sock.receive(pkt);

					// Copy it into an array of exact length
					newArr = new byte[pkt.getLength()];
					System.arraycopy(pkt.getData(), 0, newArr, 0, newArr.length);
					owner.countBytes(newArr.length);

					// Restore packet size
					pkt.setLength(Math.min(owner.getInBufferSize(), bufLen));

					synchronized (owner.lock) {

						// Wait until delivering is allowed
						while (running && !owner.isRebindAllowed()) {
							try {
								owner.lock.wait(100);
							}
							catch (InterruptedException ex) {
							}
						}
						// Input event occurs
						owner.deliver(newArr, pkt.getAddress().getHostAddress(), pkt.getPort());
						if (!running)
							return;
					}
				}
				catch (InterruptedIOException ex) {
					// receive timed out, try again
				}
				catch (IOException ex) {
					synchronized (owner.lock) {
						if (running) {
							CryptoException ce = new CryptoException(ex);
							owner.onError(ce.getCode(), ce.getMessage());
							// The socket is reopened only when KeepSocketActive is set and the
							// error is a socket-closed error.
							if (shouldRecover(ce)) {
								try {
									openOf(owner);
									sock = getSocketOf(owner);
								}
								catch (IOException ex2) {
								}
							}
						}
						else {
							return;
						}
					}
				}
			}
		}

		private boolean shouldRecover(CryptoException ce) {
			// This matches on error code 700 and the exact message text.
			return isKeepSocketActiveOf(owner) && ce.getCode() == 700 && ce.getMessage().equalsIgnoreCase("System error: socket closed");
		}
	}

	static int getInBufferSizeOf(DatagramConnection connection) {
		return connection.inBufferSize;
	}

	static DatagramSocket getSocketOf(DatagramConnection connection) {
		return connection.socket;
	}

	static boolean isRebindAllowedOf(DatagramConnection connection) {
		return connection.rebindAllowed;
	}

	static void openOf(DatagramConnection connection) throws IOException {
		connection.openSocket();
	}

	static boolean isKeepSocketActiveOf(DatagramConnection connection) {
		return connection.keepSocketActive;
	}
}
