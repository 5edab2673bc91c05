package BriroLor;

/**
 * The key of a key and value pair: one element of any tag.
 */
class KeyField extends EncodableBase {

}
