package BriroLor;

/**
 * The first part of a record's attributes: one element of any tag.
 */
class ProtocolHeader extends EncodableBase {

}
