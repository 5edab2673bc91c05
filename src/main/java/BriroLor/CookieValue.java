/*
 * Holds one HTTP cookie's name, value and attributes, built either directly or by parsing a cookie
 * header string. parse splits the string with CookieHeaderParser, takes the first piece as
 * name=value and looks up expires, domain, path and the secure flag among all the pieces;
 * equality, hashing and copying then work on the resulting fields.
 */
package BriroLor;

public class CookieValue extends CloneableBase {

	private String name;
	private String value;
	private String expires;
	private String domain;
	private String path;
	private boolean secure;
	private boolean session;

	/**
	 * Returns null when the split yields no pieces; a parsed cookie always has session set to
	 * false, even when no expires attribute is present.
	 */
	public static CookieValue parse(String cookieString) {
		java.util.Vector<CookieHeaderParser> pieces = CookieHeaderParser.split(cookieString);
		if (pieces.size() > 0) {
			CookieHeaderParser piece = pieces.elementAt(0);
			String name = piece.getName();
			String value = piece.getValue();
			String expires = CookieHeaderParser.getAttribute(pieces, "expires");
			String domain = CookieHeaderParser.getAttribute(pieces, "domain");
			String path = CookieHeaderParser.getAttribute(pieces, "path");
			boolean secure = CookieHeaderParser.hasAttribute(pieces, "secure");
			return new CookieValue(name, value, expires, domain, path, secure, false);
		}
		return null;
	}

	/**
	 * Every string field starts empty rather than null, and the cookie counts as a session cookie.
	 */
	public CookieValue(){
		this("", "", "", "", "", false, true);
	}

	public CookieValue(String name, String value){
		this(name, value, "", "", "", false, true);
	}

	public CookieValue(String name, String value, String expires, String domain, String path, boolean secure, boolean session){
		this.name = name;
		this.value = value;
		this.expires = expires;
		this.domain = domain;
		this.path = path;
		this.secure = secure;
		this.session = session;
	}

	public String getName(){
		return name;
	}

	public String getValue(){
		return value;
	}

	public String getExpires(){
		return this.expires;
	}

	public void setExpires(String expires){
		this.expires = expires;
	}

	public String getDomain(){
		return this.domain;
	}

	public String getPath(){
		return this.path;
	}

	public void setPath(String path){
		this.path = path;
	}

	public boolean isSecure(){
		return this.secure;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setValue(String value){
		this.value = value;
	}

	public boolean isSession(){
		return session;
	}

	/**
	 * A String argument matches on the name alone, case-sensitively; another cookie matches only
	 * when name, domain and path all agree, while value, expiry and flags are ignored.
	 */
	public boolean equals(Object obj){
		if (obj instanceof String){
			return name.equals(obj);
		}else if (obj instanceof CookieValue){
			CookieValue other = (CookieValue)obj;
			return (name.equals(other.name) && domain.equals(other.domain) && path.equals(other.path));
		}
		return super.equals(obj);
	}

	public int hashCode(){
		return name == null ? 0 : name.hashCode();
	}

	/**
	 * Yields name=value, e.g. name id and value 42 give id=42; a null name prints as null.
	 */
	public String toString(){
		return String.valueOf(new StringBuffer(String.valueOf(name)).append("=").append(value));
	}

	public Object clone()
			throws CloneNotSupportedException {
		return super.clone();
	}

}
