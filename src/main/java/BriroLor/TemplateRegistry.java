package BriroLor;

import java.util.Hashtable;

import belvomex.RSBException;
import belvomex.RSBFormatter;
import belvomex.formatters.function;

/**
 * The scalar functions a SELECT's column list may call, by their SQL names. A SQL name reaches
 * the SQL function of belvomex.formatters (ABS -> abs2 where a script formatter holds the plain
 * name); the script formatters answer only when custom functions are allowed.
 */
class TemplateRegistry {
    private static final String FORMATTERS_PACKAGE = "belvomex.formatters.";

    private final boolean allowCustomFunctions;
    private final Hashtable<String, function> functions = new Hashtable<String, function>();

    public TemplateRegistry(boolean allowCustomFunctions) {
        this.allowCustomFunctions = allowCustomFunctions;
    }

    public void register(String name, function sqlFunction) {
        // Keys are stored upper-cased, so lookups ignore case.
        functions.put(name.toUpperCase(), sqlFunction);
    }

    public boolean isKnown(String name) {
        return find(name) != null;
    }

    public function find(String name) {
        String key = name.toUpperCase();
        function sqlFunction = functions.get(key);
        if (sqlFunction != null)
            return sqlFunction;
        // The class name is the lower-cased name with "2" tried first, so ABS finds abs2 before
        // abs.
        String className = name.toLowerCase();
        Object instance = newFormatter(className + "2");
        // A class that is missing, cannot be built or is not a function gives null or another type
        // here.
        if (!(instance instanceof function))
            instance = newFormatter(className);
        if (instance instanceof function) {
            sqlFunction = (function) instance;
        } else if (allowCustomFunctions && instance instanceof RSBFormatter) {
            sqlFunction = new CustomFunction((RSBFormatter) instance);
        } else {
            // Failed lookups are not cached, so each find of an unknown name tries the classes
            // again.
            return null;
        }
        // Cached under the upper-cased name, so later finds skip reflection.
        functions.put(key, sqlFunction);
        return sqlFunction;
    }

    private static Object newFormatter(String className) {
        try {
            return Class.forName(FORMATTERS_PACKAGE + className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // Any failure to load or construct the class counts as no such formatter.
            return null;
        }
    }

    // A script formatter called as a function: the first argument is the value, the rest its parameters.
    private static class CustomFunction extends function {
        private final RSBFormatter formatter;

        CustomFunction(RSBFormatter formatter) {
            this.formatter = formatter;
        }

        public String format(String[] args) throws RSBException {
            // No arguments give an empty value and no parameters.
            String[] value = args.length > 0 ? new String[] { args[0] } : new String[0];
            String[] params = new String[Math.max(0, args.length - 1)];
            // The parameters start after the value: ("x", "a", "b") gives the value {"x"} and the
            // parameters {"a", "b"}.
            System.arraycopy(args, value.length, params, 0, params.length);
            return formatter.format(value, params);
        }
    }
}
