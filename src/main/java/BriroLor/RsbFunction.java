/*
 * Base for named functions that turn an RSBItem, a request context and argument arrays into a
 * string, carrying a description and argument count limits.
 */
package BriroLor;

import belvomex.RSBException;
import belvomex.RSBItem;

abstract class RsbFunction {
    public String name;
    public String description;
    public int minArgs;
    public int maxArgs;
    protected RsbFunction(String nameArg) {
        this.name = nameArg;
    }

    protected RsbFunction(String nameArg, String description, int minArgs, int maxArgs) {
        this.name = nameArg;
        this.description = description;
        // Limits that are not positive leave the field at 0, so maxArgs -1 stores 0.
        if (minArgs > 0) this.minArgs = minArgs;
        if (maxArgs > 0) this.maxArgs = maxArgs;

    }

    public abstract String evaluate(RSBItem item, RequestContext ctx, String[] args, String[] functionArguments) throws RSBException;

}
