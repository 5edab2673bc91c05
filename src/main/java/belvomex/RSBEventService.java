/*
 * Declares firing a named event with an input item, returning its items or delivering them later.
 */
package belvomex;

public interface RSBEventService {
    void fireEventAsync(String event, RSBItem input, RSBEventCallback callback);

    RSBItem[] fireEventSync(String event, RSBItem input);
}
