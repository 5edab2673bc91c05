/*
 * Joins the message-listener and data-provider roles into a single type.
 */
package BriroLor;

public interface CombinedDataSource extends MessageListener2, DataProvider
{
}
