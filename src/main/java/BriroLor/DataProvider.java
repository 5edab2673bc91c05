package BriroLor;

/**
 * Marks a listener that also supplies the data a transfer sends.
 */
public interface DataProvider
{
}
