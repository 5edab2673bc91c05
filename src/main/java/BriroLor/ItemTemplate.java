package BriroLor;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call in a column list, such as UPPER(Name) or expr(Price * 2). Its arguments are
 * nested columns and calls, or the literal and operator tokens as read.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class ItemTemplate extends AttributeRef {
	public ArrayList arguments = new ArrayList();

	public ItemTemplate(String name) {
		super(name);
		kind = ColumnKind.Formula;
	}

	// Literal and operator tokens are given as constant columns named by their SQL text.
	public List<AttributeRef> getArguments() {
		// Builds new constant columns on each call, so changes made to them are not kept.
		List<AttributeRef> list = new ArrayList<AttributeRef>();
		for (Object argument : arguments) {
			if (argument instanceof AttributeRef) {
				list.add((AttributeRef) argument);
			} else {
				Assignment token = (Assignment) argument;
				AttributeRef constant = new AttributeRef(token.type == TokenType2.Operator ? token.text : SqlParser.formatToken(token));
				constant.kind = ColumnKind.Constant;
				constant.value = token;
				list.add(constant);
			}
		}
		return list;
	}

	public String getExpression() {
		StringBuilder expression = new StringBuilder(name).append("(");
		// expr arguments are tokens of one expression, as in expr(Price * 2), so they are joined
		// by spaces; other calls use commas.
		boolean isExpression = name.equalsIgnoreCase("expr");
		boolean first = true;
		for (AttributeRef argument : getArguments()) {
			if (!first)
				expression.append(isExpression ? " " : ", ");
			first = false;
			// Nested calls are written out in full, column names are quoted except for *, and
			// constants appear as their text.
			if (argument instanceof ItemTemplate)
				expression.append(((ItemTemplate) argument).getExpression());
			else if (argument.kind == ColumnKind.Column && !argument.name.equals("*"))
				expression.append(SqlParser.quoteIdentifier(argument.name));
			else
				expression.append(argument.name);
		}
		return expression.append(")").toString();
	}

	@Override
	public AttributeRef copy() {
		ItemTemplate copy = new ItemTemplate(name);
		copy.alias = alias;
		copy.table = table;
		copy.value = value;
		// A new list, but its arguments are shared with the original.
		copy.arguments = new ArrayList(arguments);
		return copy;
	}

	// A call without an alias is labelled by its function name.
	public static String defaultAlias(ItemTemplate template) {
		return template.name;
	}
}
