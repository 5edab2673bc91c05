package BriroLor;

/**
 * A value that a ContentWriter writes as tagged content.
 */
interface SerializableValue {
}
