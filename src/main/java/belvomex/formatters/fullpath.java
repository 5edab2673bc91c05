package belvomex.formatters;

/**
 * Inherits all behaviour from getfullpath; only the formatter name differs.
 */
public class fullpath extends getfullpath
{	// Alias of getfullpath.
}
