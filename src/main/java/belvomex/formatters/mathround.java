/*
 * Exposes the inherited round formatter under the class name mathround, adding nothing.
 */
package belvomex.formatters;

public class mathround extends round {
}
