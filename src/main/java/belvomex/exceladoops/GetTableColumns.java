/*
 * Exposes the inherited table-columns operation in this package with no added behaviour.
 */
package belvomex.exceladoops;

import BriroLor.TableColumnsOperation;

public class GetTableColumns extends TableColumnsOperation {
}
