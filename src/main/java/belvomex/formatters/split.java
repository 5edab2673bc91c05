/*
 * Makes lsplit's behaviour available unchanged under the name split.
 */
package belvomex.formatters;

public class split extends lsplit {

}
