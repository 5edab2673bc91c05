package BriroLor;

/**
 * One part of a style sheet record: one element of any tag.
 */
class SequenceField extends EncodableBase {

}
