/*
 * Adds nothing to BaseRef, so it behaves exactly as BaseRef.
 */
package BriroLor;

class PlaceholderRef extends BaseRef {
}
