package BriroLor;

/**
 * SASL PLAIN (RFC 4616): the message is authzid NUL authcid NUL password, in UTF-8.
 * Mode 1 gives the response in base64, mode 0 as it is.
 */
public class PlainSaslClient {
    private int mode = 0;

    public void setMode(int mode) { this.mode = mode; }

    public String buildMessage(String user, String password, String authorizationIdentity) {
        // A null authorization identity is sent as empty, so the message then begins with the
        // first NUL separator.
        return (authorizationIdentity == null ? "" : authorizationIdentity) + '\0' + user + '\0' + password;
    }

    public String createResponse(String user, String password, String authorizationIdentity) {
        String message = buildMessage(user, password, authorizationIdentity);
        // Any mode other than 1 returns the joined message as it is.
        return mode == 1 ? StringUtil.encodeString(1, message) : message;
    }

    public String getResponse(String user, String password, String authorizationIdentity) {
        return createResponse(user, password, authorizationIdentity);
    }
}
