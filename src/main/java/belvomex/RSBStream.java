/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package belvomex;

public interface RSBStream {
}
