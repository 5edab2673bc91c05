package BriroLor;

/**
 * What the owner of a ComponentFacade hears: the LDAP connection's events under the facade's
 * names.
 */
public interface ComponentListener {
    /**
     * Each method is one LDAP connection event, under the facade's name.
     */
    void onError(int code, String message);

    void onMessage(String result, int location, String name);

    void onStatus(int code, String message);

    void onConnected(int code, String text);

    void onEntryAttribute(int code, String message, int index, String name, String value, byte[] bb);

    void onEntryStart(int code, String message, int startIndex, String persistedAuth);

    void onEntryEnd(int code, String message, int index, String text);

    void onEntryFlags(int code, String message, int status, String entity, boolean[] bb);

    void onDisconnected(int code, String message);

    void onComplete(int code, String desc);
}
