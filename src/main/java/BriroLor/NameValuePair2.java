/*
 * Mutable holder pairing a public name string with a public value string.
 */
package BriroLor;

class NameValuePair2 {
	public String name;
	public String value;

}
