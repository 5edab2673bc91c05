package BriroLor;

/**
 * A body element passed through unchanged: one element of any tag.
 */
class StreamBase extends EncodableBase {

}
