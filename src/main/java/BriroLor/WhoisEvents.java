package BriroLor;

/**
 * What a whois client's owner hears: status lines, each block of the answer, errors and notices.
 */
public interface WhoisEvents
{
    void onStatus(int statusCode, String description);

    void onBlock(String info, int infoCode, String protocol);

    void onError(int errorCode, String description);

    void onNotify(int notifyCode, String description);
}
