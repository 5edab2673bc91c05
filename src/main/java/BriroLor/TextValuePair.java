/*
 * Pairs a text, empty by default, with a value item that starts null.
 */
package BriroLor;

class TextValuePair {
    String text = "";
    ValueItem value = null;
}
