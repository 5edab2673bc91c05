package BriroLor;

/**
 * The first part of a pair: one element of any tag.
 */
class PrefixField extends EncodableBase {

}
