package BriroLor;

/**
 * Base of a certificate entry: entries are copied with clone.
 */
abstract class CertificateStore3Base implements Cloneable {
}
