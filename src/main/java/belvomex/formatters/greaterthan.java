/*
 * Alias with no members of its own; all behavior comes from isgreater.
 */
package belvomex.formatters;

public class greaterthan extends isgreater {}
