package BriroLor;

/**
 * A UDP query client: a datagram connection that hands each datagram it receives to
 * parseResponse, numbers its queries and waits for the answer at most the timeout.
 */
public abstract class UdpSocketBase extends DatagramConnection {

	/** The id of the next query; a resolver keeps it within 15 bits. */
	protected int queryId = (int) (System.nanoTime() & 0x7FFF);

	/** Above 0, the socket is closed once an answer is in. */
	protected int autoClose = 0;

	/** Seconds to wait for an answer; 0 returns at once and the answer comes as an event. */
	private int timeout = 0;

	/**
	 * Set by prepareSend; doEvents measures the timeout from here.
	 */
	private long sentAt = 0;

	private String target = "";

	public UdpSocketBase(Object listener, Object context) {
		super(listener, context);
	}

	/** Sends the query for the given name. */
	public abstract void resolve(String name);

	/** Reads a received datagram. */
	public abstract void parseResponse(byte[] data, String host, int port);

	public void deliver(byte[] data, String host, int port) {
		parseResponse(data, host, port);
	}

	/** Queries the given name at once. */
	public void query(String name) throws CryptoException {
		// A null name is kept as "", so doExecute never passes null to resolve.
		target = name == null ? "" : name;
		doExecute();
	}

	/** Queries the name given last. */
	protected void doExecute() throws CryptoException {
		resolve(target);
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	/** Starts the clock of the timeout for the datagram about to go out. */
	protected void prepareSend() {
		sentAt = System.currentTimeMillis();
	}

	/** Lets the receiving thread run while waiting on the lock; fails once the timeout has passed. */
	protected void doEvents() throws CryptoException {
		// Waits up to 10 ms on the lock so the thread delivering datagrams can take it.
		SyncUtil.waitOn(lock, 10);
		// The product is computed as a long. With a timeout of 5, this fails once more than 5000
		// ms have passed since prepareSend. A timeout of 0 never fails here.
		if (timeout > 0 && System.currentTimeMillis() - sentAt > timeout * 1000L)
			throw new CryptoException(301, "Timeout.");
	}

	/** Reads or sets a setting given as "name" or "name=value". */
	public String config(String setting) throws CryptoException {
		return processOption(new ArchiveOption(setting));
	}

	protected String processOption(ArchiveOption option) throws CryptoException {
		if (option.matches("Timeout")) {
			// A query answers with the current number of seconds.
			if (option.isQuery())
				return "" + timeout;
			setTimeout(option.getInt());
			return "";
		}
		if (option.matches("AutoClose")) {
			if (option.isQuery())
				return "" + (autoClose > 0);
			// Only 1 or 0 is stored, whatever value the option gives.
			autoClose = option.getBoolean() ? 1 : 0;
			return "";
		}
		// Every other setting goes to the datagram connection.
		return super.processOption(option);
	}
}
