package BriroLor;

/**
 * Callbacks for received data and status.
 */
public interface StreamListener {

    public void onBytes(byte[] v);

    public void onLine(String s);

    public void onEntry(String name, String workbook, String worksheet, boolean error);

    public void onFolder(String type);

    public void onCode(int code, String reason);

    public void onList(String type, String[] header);

    public void onFile(String text);

    public void onLink(String m);

    public void onPath(String type);

    public void onPair(String date, String file);

    public void onRecord(String name, String workbook, String worksheet, boolean error);

    public void onAttribute(String type, String user);

    /**
     * Hands the listener the reader that feeds it; a listener that does not keep it ignores it.
     */
    public default void setReader(StreamReader reader) {
    }
}
