package BriroLor;

/**
 * Sets the shared matched flag when every non-empty filter equals the corresponding value of the
 * message. Empty filters are not checked.
 */
public class MessageFilter implements RecordMatcher
{

	private StringBuffer buffer = new StringBuffer();

	// Holds last message parsed
	private byte[] content;

	private String filterName = "";
	private String filterType = "";
	// Serial number filter
	private String filterSerial = "";
	private String filterHash = "";

	/*
	 * Note the below fields are set on each call to matches.
	 */
	private String issuer = "";
	private String subject = "";
	private String serial = "";
	private String category = "";

	public void clearBuffer() {
		buffer = new StringBuffer();
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) throws CryptoException2 {
		this.filterName = filterName;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) throws CryptoException2 {
		this.filterType = filterType;
	}

	public String getFilterSerial() {
		return filterSerial;
	}

	public void setFilterSerial(String filterSerial) throws CryptoException2 {
		this.filterSerial = filterSerial;
	}

	public String getFilterHash() {
		return filterHash;
	}

	public void setFilterHash(String filterHash) throws CryptoException2 {
		this.filterHash = filterHash;
	}

	public byte[] getContent() {
		return content;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getSubject() {
		return subject;
	}

	public String getSerial() {
		return serial;
	}

	public String getCategory() {
		return category;
	}

	public String getBufferText()
	{
		return buffer.toString();
	}

	public void matches(byte[] content, String serial, String issuer,
			String subject, boolean[] matched) {

		// These are stored before any early return, so the getters always reflect the last message
		// seen, matched or not.
		this.content = content;
		this.serial = serial;
		this.issuer = issuer;
		this.subject = subject;

		// A match already found by an earlier listener is left as is.
		if (matched[0]) // We have a match
			return;

		// If there are no filters, or if all filters are empty, then we
		// can return immediately.
		if (filterName.length() == 0 && filterType.length() == 0
				&& filterSerial.length() == 0 && filterHash.length() == 0)
			return;

		// Filter support

		if (filterSerial.length() != 0) {
			if (!filterSerial.equals(serial))
				return;
		}

		// filter if given criteria does not match current message
		if (filterName.length() != 0) {
			if (!filterName.equals(issuer))
				return;
		}

		// filter if given criteria does not match current message
		if (filterType.length() != 0) {
			if (!filterType.equals(subject))
				return;
		}

		// The hash is only computed when a hash filter is set. If hashing throws, the hash filter
		// is treated as passed.
		if (filterHash.length() != 0) {
			try {
				ContentHasher ch = new ContentHasher(content);
				if (!filterHash.equals(ch.getHash()))
					return;
			} catch (CryptoException2 e) {
				// Not a big deal, just ignore.
			}
		}

		matched[0] = true;

	}

	public void appendLine(String lineText) {
		// Lines are joined with CRLF.
		buffer.append(lineText + "\r\n");
	}

}
