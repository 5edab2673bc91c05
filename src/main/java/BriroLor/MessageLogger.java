package BriroLor;

/**
 * Receives the cache writer's messages; the level is the verbosity from which a message shows.
 */
public interface MessageLogger {
    /**
     * A higher level needs a higher verbosity before the message shows.
     */
    void log(String message, int level);
}
