package BriroLor;

/**
 * An optional element whose tag the record sets before encoding and checks while decoding.
 */
class FlagField extends EncodableBase {

}
