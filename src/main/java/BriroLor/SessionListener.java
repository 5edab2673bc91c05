package BriroLor;

/**
 * Receives the events of an ExcelSessionWrapper.
 */
public interface SessionListener extends SessionCallbacks {
}
