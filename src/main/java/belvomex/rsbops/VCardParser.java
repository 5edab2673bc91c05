package belvomex.rsbops;

/**
 * Reads vCard text: unfolds continued lines, splits each content line into its name, parameters
 * and value, and hands them to the formatter, the property first, then each parameter.
 */
class VCardParser {
    private VCardFormatter formatter;

    public VCardParser(VCardFormatter formatter) {
        this.formatter = formatter;
    }

    public void parse(String text) {
        // a line starting with a space or tab continues the one before it
        String[] lines = text.replace("\r\n", "\n").replace("\n ", "").replace("\n\t", "").split("\n");
        ParamTokenizer tk = new ParamTokenizer();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int colon = valueStart(line);
            if (colon < 0) continue;
            tk.setSeparator(';');
            tk.setInput(line.substring(0, colon));
            String name = tk.nextToken();
            int dot = name.indexOf('.');
            if (dot > -1) name = name.substring(dot + 1); // the group ("item1.") is not part of the name
            if (name.length() == 0) continue;
            this.formatter.addProperty(name, line.substring(colon + 1));
            while (tk.hasMore()) {
                String parameter = tk.nextToken();
                int equals = parameter.indexOf('=');
                VCardParam param = new VCardParam();
                param.name = equals < 0 ? "type" : parameter.substring(0, equals).toLowerCase();
                param.value = equals < 0 ? parameter : parameter.substring(equals + 1);
                String value = param.unescapeValue();
                if (value != null) this.formatter.setPropertyOutput(param.name, value);
            }
        }
    }

    /** The position of the colon that ends the name and parameters: the first outside quotes. */
    private static int valueStart(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') quoted = !quoted;
            else if (c == ':' && !quoted) return i;
        }
        return -1;
    }
}
