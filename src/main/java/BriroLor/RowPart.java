package BriroLor;

/**
 * The second part of a sheet block: one element of any tag.
 */
class RowPart extends EncodableBase {

}
