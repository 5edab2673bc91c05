package BriroLor;

/**
 * An element that a record writes and reads only when it is present.
 */
class OptionalField extends EncodableBase {

}
