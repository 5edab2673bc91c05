/*
 * Alias with no members of its own; all behavior comes from equals.
 */
package belvomex.formatters;

public class ifequal extends equals {}
