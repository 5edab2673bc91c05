/*
 * Makes the match formatter available under the name regexmatch, unchanged.
 */
package belvomex.formatters;

public class regexmatch extends belvomex.formatters.match {}
