package BriroLor;

/**
 * One element of any tag, kept as its contents.
 */
class EncodableField extends EncodableBase {

}
