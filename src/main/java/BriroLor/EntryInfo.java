package BriroLor;

/**
 * What a key store lists about one entry.
 */
interface EntryInfo {
}
