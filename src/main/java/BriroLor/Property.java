package BriroLor;

/**
 * An attribute of a key or certificate bag.
 */
class Property extends EncodableBase {

}
