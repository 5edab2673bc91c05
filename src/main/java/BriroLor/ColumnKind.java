/*
 * Package-private enum with three constants: Column, Constant and Formula.
 */
package BriroLor;

enum ColumnKind {
	Column,
	Constant,
	Formula,
}
