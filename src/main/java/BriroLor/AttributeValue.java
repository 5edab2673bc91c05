package BriroLor;

/**
 * One value of a SET of attribute values: one element of any tag.
 */
class AttributeValue extends EncodableBase {

}
