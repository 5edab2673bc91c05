package BriroLor;

/**
 * Base type of reference marker classes.
 */
class BaseRef {
}
