/*
 * ByteArrayRecord subclass that adds no members of its own.
 */
package BriroLor;

class SimpleByteArrayRecord extends ByteArrayRecord {}
