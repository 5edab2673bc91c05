/*
 * Declares a receiver that an operation hands its produced items to through fireItem.
 */
package belvomex;

public interface RSBCallback {
    void fireItem(RSBItem item) throws RSBException;
}
