/*
 * Exposes the inherited subtract formatter under the class name mathsub, adding nothing.
 */
package belvomex.formatters;

public class mathsub extends subtract { }
