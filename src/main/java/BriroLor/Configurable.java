package BriroLor;

/**
 * Marks an object that holds configuration.
 */
public interface Configurable {
}
