/*
 * Exposes the HTTP request, response and context as plain Objects.
 */
package belvomex;

public interface RSBHttpService {
    Object getRequest();

    Object getResponse();

    Object getContext();
}
