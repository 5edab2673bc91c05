package belvomex.rsbops;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

import belvomex.RSBContext;
import belvomex.RSBException;

/**
 * Base of the formats of rsbReadItem and rsbWriteItem. Writing takes the attributes of the
 * context's input item (those under the "prefix" input); reading sets them as outputs and pushes
 * the item.
 */
abstract class ContextFormatter implements StreamFormatter {
    /** The operations' own inputs, which are not part of the item written. */
    private static final String[] OPERATION_INPUTS = {"file", "overwrite", "format", "prefix", "cardpropertyonly"};

    private RSBContext context;

    static ContextFormatter forContext(RSBContext context) throws RSBException {
        String format = context.getInput("format");
        format = StringUtils.isEmpty(format) ? "XML" : format.toUpperCase();
        ContextFormatter formatter;
        if (format.equals("VCARD")) formatter = new VCardFormatter();
        else if (format.equals("JSON")) formatter = new JsonItemFormatter();
        else if (format.equals("XML") || format.equals("RSS") || format.equals("ATOM")) formatter = new XmlItemFormatter(format);
        else throw new RSBException("rsb:format", "The format '" + format + "' is not supported.");
        formatter.context = context;
        return formatter;
    }

    RSBContext getContext() {
        return context;
    }

    void initialize() {
        reset();
    }

    public void reset() {
    }

    public abstract void read(InputStreamReader in) throws RSBException;

    public abstract void write(OutputStreamWriter out) throws RSBException;

    /** The names of the input attributes that make up the item. */
    String[] itemAttributes() throws RSBException {
        String prefix = context.getInput("prefix");
        boolean all = StringUtils.isEmpty(prefix) || prefix.equals("*");
        String[] names = all ? context.getInputItem().listAttrs() : context.getInputItem().listAttrs(prefix);
        Vector item = new Vector();
        for (int i = 0; i < names.length; i++) {
            boolean own = false;
            for (int j = 0; all && j < OPERATION_INPUTS.length; j++) own |= OPERATION_INPUTS[j].equalsIgnoreCase(names[i]);
            if (!own) item.addElement(names[i]);
        }
        String[] list = new String[item.size()];
        item.copyInto(list);
        return list;
    }

    /** Every value of an input attribute. */
    String[] values(String name) throws RSBException {
        int count = Math.max(1, context.getInputCount(name));
        String[] values = new String[count];
        for (int i = 0; i < count; i++) values[i] = StringUtils.toText(context.getInputItem().getAttr(name, i));
        return values;
    }

    static String readAll(InputStreamReader in) throws RSBException {
        StringBuffer text = new StringBuffer();
        char[] buffer = new char[4096];
        try {
            for (int read; (read = in.read(buffer)) > 0; ) text.append(buffer, 0, read);
        } catch (IOException e) {
            throw new RSBException("rsb:read", "Unable to read from the file.");
        }
        return text.toString();
    }
}
