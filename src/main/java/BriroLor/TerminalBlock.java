package BriroLor;

/**
 * The unauthenticated attributes of a signer, under the context tag that the record sets.
 */
class TerminalBlock extends EncodableBase {

}
