package BriroLor;

/**
 * The value type of a cell, read from its "t" attribute. Unkown marks a value set through the API.
 */
public enum CellValueType {
	General, Boolean, DateTime, Error, InlineString, Number, SharedString, Str, Unkown
}
