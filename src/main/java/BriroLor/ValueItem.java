package BriroLor;

/**
 * A value paired with its text in a TextValuePair.
 */
interface ValueItem {
}
