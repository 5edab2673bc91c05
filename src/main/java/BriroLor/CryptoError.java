package BriroLor;

/**
 * A key or digest that a keyed hash cannot work with.
 */
class CryptoError extends RuntimeException {
}
