package BriroLor;

/**
 * Kinds of SQL token read by SqlParser.
 */
enum TokenType2 {
	Comment,
	Identifier,
	Null,
	Number,
	Operator,
	Str,
	Delimiter,
	/**
	 * End stands for the end of the statement text, not for a token in it.
	 */
	End
}
