/*
 * Exposes the random formatter under a second name with the same behaviour.
 */
package belvomex.formatters;

public class rand extends random {}
