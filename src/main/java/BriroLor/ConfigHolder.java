/*
 * Configurable object whose behavior all comes from PlaceholderAdapter.
 */
package BriroLor;

public class
ConfigHolder extends PlaceholderAdapter implements Configurable {
	public ConfigHolder () {}
}
