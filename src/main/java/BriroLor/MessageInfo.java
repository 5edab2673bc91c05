package BriroLor;

/**
 * A message as a FETCH reply describes it: UID, subject, date, sender, flags and size.
 */
public class MessageInfo {
	private final String uid;
	private final String subject;
	private final String date;
	private final String from;
	private final String flags;
	private final int size;

	/**
	 * Values are kept as given, nulls included; flags stay one unparsed string.
	 */
	public MessageInfo(String uid, String subject, String date, String from, String flags, int size) {
		this.uid = uid;
		this.subject = subject;
		this.date = date;
		this.from = from;
		this.flags = flags;
		this.size = size;
	}

	public String getUid() { return this.uid; }
	public String getSubject() { return this.subject; }
	public String getDate() { return this.date; }
	public String getFrom() { return this.from; }
	public String getFlags() { return this.flags; }
	public int getSize() { return this.size; }
}
