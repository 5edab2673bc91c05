/*
 * Token kinds for boolean expressions: negation, conjunction, disjunction, parentheses and
 * Unknown.
 */
package BriroLor;

enum TokenType
{
	Unknown,
	Not,
	And,
	Or,
	OpenParens,
	CloseParens;
	public static final TokenType[] copyValues()
	{
		return values().clone();
	}
	public static TokenType byName(String name)
	{
		return Enum.valueOf(TokenType.class, name); 
	}
}
