package BriroLor;

/**
 * The last part of a record's attributes: one element of any tag.
 */
class ProtocolFooter extends EncodableBase {

}
