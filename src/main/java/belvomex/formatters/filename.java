/*
 * Subclasses getfilename without adding members, so it behaves exactly like getfilename.
 */
package belvomex.formatters;

public class filename extends getfilename {}
