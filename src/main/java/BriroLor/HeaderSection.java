package BriroLor;

/**
 * The first part of a record (a version or a header): one element of any tag.
 */
class HeaderSection extends EncodableBase {

}
