/*
 * Declares a runnable operation: a description of its inputs and outputs, and exec against a
 * context.
 */
package belvomex;

public interface RSBOperation {
    String info();

    void exec(RSBContext context) throws RSBException;
}
