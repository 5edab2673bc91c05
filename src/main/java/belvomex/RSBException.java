/*
 * Checked exception that carries an error code and a details string next to its message.
 */
package belvomex;

public class RSBException extends Exception {
    private String code;
    private String details;
    private static final long serialVersionUID = 1L;

    public RSBException(String code, String msg) {
        super(msg);
        this.code = code;
        // Details are the code, or empty for a null code, then " -- " and the message; code
        // rsb:StrFormat with message Bad gives "rsb:StrFormat -- Bad".
        this.details = (code == null ? "" : code) + " -- " + msg;
    }

    /**
     * Stores the given details as they are, with no code prefix.
     */
    public RSBException(String code, String msg, String details) {
        super(msg);
        this.code = code;
        this.details = details;
    }

    public String getDetails() {
        return this.details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCode() {
        return this.code;
    }
}
