package BriroLor;

/**
 * A mailbox as a LIST or LSUB reply gives it: name, hierarchy delimiter and flags.
 */
public class MailboxRecord {
	private final String name;
	/**
	 * The character that separates levels in name.
	 */
	private final String delimiter;
	/**
	 * Flags stay one unparsed string.
	 */
	private final String flags;

	public MailboxRecord(String name, String delimiter, String flags) {
		this.name = name;
		this.delimiter = delimiter;
		this.flags = flags;
	}

	public String getName() { return this.name; }
	public String getDelimiter() { return this.delimiter; }
	public String getFlags() { return this.flags; }
}
