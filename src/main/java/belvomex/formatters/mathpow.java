/*
 * Exposes the inherited pow formatter under the class name mathpow, adding nothing.
 */
package belvomex.formatters;

public class mathpow extends pow {}
