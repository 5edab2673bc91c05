/*
 * Declares an IntField subclass that adds no members.
 */
package BriroLor;

class EmptyTxAdapter extends IntField {
}
