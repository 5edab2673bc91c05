package BriroLor;

/**
 * The data of a key store entry (a key, certificate or secret).
 */
interface EntryData {
}
