package BriroLor;

/**
 * The first part of a sheet block: one element of any tag.
 */
class GridPart extends EncodableBase {

}
