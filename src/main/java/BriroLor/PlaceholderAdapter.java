package BriroLor;

/**
 * Adapter base class of configuration holders.
 */
public class PlaceholderAdapter {
}
