/*
 * Subclasses getfilesize without adding members, so it behaves exactly like getfilesize.
 */
package belvomex.formatters;

public class filesize extends getfilesize {}
