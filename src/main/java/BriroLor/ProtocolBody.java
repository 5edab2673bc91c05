package BriroLor;

/**
 * The middle part of a record's attributes: one element of any tag.
 */
class ProtocolBody extends EncodableBase {

}
