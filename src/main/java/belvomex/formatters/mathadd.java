/*
 * Exposes the inherited add formatter under the class name mathadd, adding nothing.
 */
package belvomex.formatters;

public class mathadd extends add {}
