/*
 * Declares a receiver for the items an asynchronously fired event completes with.
 */
package belvomex;

public interface RSBEventCallback {
    void onComplete(RSBItem[] items);
}
