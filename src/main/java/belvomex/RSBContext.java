/*
 * Declares the environment an operation runs in. It gives access to the input, output and meta
 * items, and reads and writes named values, optionally by index. It also pushes result items, maps
 * paths, fetches feeds and looks up named services. Other operations can be called by name with
 * optional input, output and meta items and a callback.
 */
package belvomex;

public interface RSBContext {
    RSBItem getInputItem();

    RSBItem getOutputItem();

    RSBItem getMetaItem();

    int getInputCount(String name) throws RSBException;

    String getInput(String name) throws RSBException;

    String getInput(String name, int index) throws RSBException;

    void setOutput(String name, String value) throws RSBException;

    void setOutput(String name, String value, int index) throws RSBException;

    void clear(String name) throws RSBException;

    RSBItem createItem();

    void pushItem() throws RSBException;

    void pushItem(String name, String value) throws RSBException;

    String mapPath(String path) throws RSBException;

    void call(String operation) throws RSBException;

    void call(String operation, RSBItem input) throws RSBException;

    /**
     * ListTables passes itself here as the callback, so the items produced by the called operation
     * reach its fireItem.
     */
    void call(String operation, RSBItem input, RSBCallback callback) throws RSBException;

    void call(String operation, RSBItem input, RSBCallback callback, RSBItem output) throws RSBException;

    void call(String operation, RSBItem input, RSBCallback callback, RSBItem output, RSBItem meta) throws RSBException;

    RSBItem[] getFeed(String url, RSBItem input) throws RSBException;

    Object getService(String name);
}
