/*
 * Subclasses getfilemtime without adding members, so it behaves exactly like getfilemtime.
 */
package belvomex.formatters;

public class filemtime extends getfilemtime {}
