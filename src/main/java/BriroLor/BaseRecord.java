package BriroLor;

/**
 * An ASN.1 record: an EncodableBase whose subclasses give its parts.
 */
class BaseRecord extends EncodableBase {
}
