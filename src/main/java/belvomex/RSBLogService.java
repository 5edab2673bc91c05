/*
 * Declares logging of errors, given as exceptions or messages, and of messages under a category.
 */
package belvomex;

public interface RSBLogService {
    void logError(Exception e);

    void logError(String message);

    void log(String category, String message);
}
