package BriroLor;

/**
 * The recurrence part of an event record: one element of any tag.
 */
class RecurrenceSection extends EncodableBase {

}
