package BriroLor;

/**
 * A name and its value: a field of an XMPP registration form, or a roster entry held by the
 * agent, whose jid is the name and whose display name is the value.
 */
public class ContactInfo {
	String name = "";
	String value = "";

	public ContactInfo() {
	}

	public ContactInfo(String name, String value) {
		this.name = name != null ? name : "";
		this.value = value != null ? value : "";
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value != null ? value : "";
	}

	/**
	 * The jid is held in name, while getName and setName use value. Nulls become "".
	 */
	public String getJid() {
		return name;
	}

	public void setJid(String jid) {
		this.name = jid != null ? jid : "";
	}

	public String getName() {
		return value;
	}

	public void setName(String name) {
		setValue(name);
	}
}
