/*
 * Mutable holder pairing a public name string with a value string.
 */
package BriroLor;

public class NameValue {
   public String name;
   public String value;
}
