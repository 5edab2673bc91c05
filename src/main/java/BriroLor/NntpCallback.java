/*
 * Declares an empty, package-private interface that has no methods.
 */
package BriroLor;

interface NntpCallback {
}
