package BriroLor;

/**
 * The time part of an event record: one element of any tag.
 */
class TimeSection extends EncodableBase {

}
