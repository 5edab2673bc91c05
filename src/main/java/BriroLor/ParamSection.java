package BriroLor;

/**
 * The parameters of a record: one element of any tag.
 */
class ParamSection extends EncodableBase {

}
