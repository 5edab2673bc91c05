package BriroLor;

import java.util.List;

import belvomex.RSBException;
import belvomex.RSBFormatter;
import belvomex.RSBItem;
import belvomex.formatters.concat;
import belvomex.formatters.function;

/**
 * Computes a function column of a SELECT for one row: its arguments are the row's columns,
 * literals or nested calls, and the function is the one the registry holds for its SQL name.
 */
class ItemValueResolver {
    private final ItemTemplate template;
    private final TemplateRegistry registry;

    public ItemValueResolver(ItemTemplate template, TemplateRegistry registry) {
        this.template = template;
        this.registry = registry;
    }

    /**
     * Starts at the template's top-level call; nested calls are computed depth first.
     */
    public String resolve(RSBItem row) throws RSBException {
        return resolve(template, row);
    }

    private String resolve(ItemTemplate call, RSBItem row) throws RSBException {
        // An unknown name raises an error that names the function.
        function sqlFunction = registry.find(call.name);
        if (sqlFunction == null)
            throw new RSBException(call.name, "Unknown function: " + call.name + ".");
        List<AttributeRef> arguments = call.getArguments();
        String[] values = new String[arguments.size()];
        for (int i = 0; i < values.length; i++) {
            AttributeRef argument = arguments.get(i);
            // A constant with no token or of NULL type gives null, and so does a column when there
            // is no row.
            if (argument instanceof ItemTemplate)
                values[i] = resolve((ItemTemplate) argument, row);
            else if (argument.kind == ColumnKind.Constant)
                values[i] = argument.value == null || argument.value.type == TokenType2.Null ? null : argument.value.text;
            else
                values[i] = row == null ? null : attribute(row, argument.name);
            // As in T-SQL a NULL argument, such as an empty cell, gives NULL; CONCAT leaves it out
            // and a script formatter called as a function has its own rule for a missing value.
            if (values[i] == null && sqlFunction instanceof RSBFormatter && !(sqlFunction instanceof concat))
                return null;
        }
        return sqlFunction.format(values);
    }

    static String attribute(RSBItem row, String name) throws RSBException {
        // The exact name is tried first. Otherwise the first attribute that matches regardless of
        // case is used, or null if none does.
        String value = row.getAttr(name);
        if (value == null) {
            for (String attribute : row.listAttrs()) {
                if (attribute.equalsIgnoreCase(name))
                    return row.getAttr(attribute);
            }
        }
        return value;
    }
}
