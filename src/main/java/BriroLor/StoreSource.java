package BriroLor;

/**
 * Where a key store is loaded from.
 */
interface StoreSource {
}
