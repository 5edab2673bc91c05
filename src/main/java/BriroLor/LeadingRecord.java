package BriroLor;

/**
 * The first part of an encoding stage: one element of any tag.
 */
class LeadingRecord extends EncodableBase {

}
