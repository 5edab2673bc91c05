package BriroLor;

/**
 * The value of a key and value pair: one element of any tag.
 */
class ValueField extends EncodableBase {

}
