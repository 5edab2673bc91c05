/*
 * Subclasses getfileext without adding members, so it behaves exactly like getfileext.
 */
package belvomex.formatters;

public class fileext extends getfileext {}
