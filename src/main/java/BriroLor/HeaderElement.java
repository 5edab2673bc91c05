package BriroLor;

/**
 * The header of a serialized state: one element of any tag.
 */
class HeaderElement extends EncodableBase {

}
