/*
 * A ByteArrayRecord subtype that adds no fields or methods.
 */
package BriroLor;

class EmptyWriter extends ByteArrayRecord
{

}
