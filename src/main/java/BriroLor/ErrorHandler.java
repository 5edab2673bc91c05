/*
 * Callback for reporting an error by numeric code, optionally with a message and data.
 */
package BriroLor;

public interface ErrorHandler {
   void reportError(int code, String message, byte[] data);

   void reportError(int code, String message);

   void reportError(int code);
}
