package BriroLor;

/**
 * One part of a sequence: one element of any tag.
 */
class SequenceElement extends EncodableBase {

}
