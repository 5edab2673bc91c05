package BriroLor;

/**
 * The last part of a sequence: one element of any tag.
 */
class SequenceTrailer extends EncodableBase {

}
