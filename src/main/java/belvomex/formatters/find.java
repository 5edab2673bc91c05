/*
 * Subclasses lfind without adding members, so it behaves exactly like lfind.
 */
package belvomex.formatters;

public class find extends lfind {}
