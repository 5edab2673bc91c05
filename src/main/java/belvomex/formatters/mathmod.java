/*
 * Exposes the inherited modulus formatter under the class name mathmod, adding nothing.
 */
package belvomex.formatters;

public class mathmod extends modulus {}
