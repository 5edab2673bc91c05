package BriroLor;

/**
 * The last part of a record: one element of any tag.
 */
class TrailerField extends EncodableBase {

}
