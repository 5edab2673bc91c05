package BriroLor;

/**
 * The second part of an encoding stage: one element of any tag.
 */
class TrailingRecord extends EncodableBase {

}
