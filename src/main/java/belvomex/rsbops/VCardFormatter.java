/*
 * Converts between vCard text and the flat name/value inputs and outputs of an RSBContext. write
 * takes the names from itemAttributes and sorts them into known vCard properties, "params:"
 * attributes holding parameter values, and other names; it then writes one line per value between
 * BEGIN:VCARD and END:VCARD. read loads the whole stream and hands it to a VCardParser built with
 * this formatter. addProperty turns each property it is given into numbered outputs such as
 * "email#2" through emit, which also builds an HTML table that is pushed as an item when END
 * arrives. Context errors are stored in the error field rather than thrown, and read and write
 * rethrow the stored error once they finish.
 */
package belvomex.rsbops;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBUtils;

/**
 *
 * The VCardFormatter is a StreamFormatter for reading and
 * writing vCard data using the context's input and output items.
 * Property parameters are passed as "params:" attributes.
 *
 **/

class VCardFormatter extends ContextFormatter implements StreamFormatter {
    /**
     * HTML table text for the current card: reset starts it afresh, BEGIN opens the table, and END
     * closes it and pushes it.
     */
    private StringBuffer output;
    /**
     * The last RSBException caught while handling properties; a later failure replaces an earlier
     * one.
     */
    private RSBException error;
    /**
     * Lower-cased name of the property addProperty last received; emitImage and setPropertyOutput
     * build output names from it.
     */
    private String currentProperty;
    /**
     * Keyed by lower-cased name, so "Email" and "EMAIL" share one count; the second EMAIL in a
     * card is numbered 2.
     */
    private Hashtable counters = new Hashtable(); /* occurrence counter per property */
    /**
     * Filled only by write, from "params:" attributes, and read by collectParams; index i of each
     * vector pairs with the property's i-th value.
     */
    private Hashtable params = new Hashtable(); /* parameter values by parameter name */

    //formatter parameters
    private boolean cardPropertyOnly;
    /**
     * Name given to the pushed table item; it is set from FN and is "unnamed" after reset.
     */
    private String itemName;

    //formatter statics
    private static String lineSeparator = "\r\n";


    /**
     * Names listed here in upper case are printed as-is by write, and any other name becomes a
     * custom property. addProperty keeps its own list in its if-chain and does not read this
     * table.
     */
    private static Hashtable knownProperties = new Hashtable(); //list of predefined properties
    /**
     * Only a shared placeholder value, since the table is used as a set of keys.
     */
    private static Object  lock = new Object(); //placeholder value for the property set
    static {
        knownProperties.put("BEGIN",lock); knownProperties.put("END",lock);
        knownProperties.put("SOURCE",lock); knownProperties.put("KIND",lock);
        knownProperties.put("BDAY",lock); knownProperties.put("ANNIVERSARY",lock);
        knownProperties.put("PRODID",lock); knownProperties.put("REV",lock);
        knownProperties.put("UID",lock); knownProperties.put("VERSION",lock);
        knownProperties.put("TITLE",lock); knownProperties.put("ROLE",lock);
        knownProperties.put("LANG",lock); knownProperties.put("TZ",lock);
        knownProperties.put("EMAIL",lock); knownProperties.put("XML",lock);
        knownProperties.put("NICKNAME",lock); knownProperties.put("ORG",lock);
        knownProperties.put("MEMBER",lock); knownProperties.put("RELATED",lock);
        knownProperties.put("CATEGORIES",lock); knownProperties.put("NOTE",lock);
        knownProperties.put("URL",lock); knownProperties.put("FBURL",lock);
        knownProperties.put("CALADRURI",lock); knownProperties.put("CALURI",lock);
        knownProperties.put("FN",lock); knownProperties.put("N",lock);
        knownProperties.put("PHOTO",lock); knownProperties.put("LOGO",lock);
        knownProperties.put("SOUND",lock); knownProperties.put("KEY",lock);
        knownProperties.put("GENDER",lock); knownProperties.put("ADR",lock);
        knownProperties.put("TEL",lock); knownProperties.put("IMPP",lock);
        knownProperties.put("GEO",lock);  knownProperties.put("CLIENTPIDMAP",lock);
    }

    /**
     * Clears per-card state. It also sets cardPropertyOnly to false, which is why the BEGIN
     * handling saves and restores that flag.
     */
    @Override
    public void reset() {
        this.output = new StringBuffer();
        this.counters.clear();
        this.params.clear();
        this.error = null;
        this.currentProperty = "";
        this.cardPropertyOnly = false;
        this.itemName = "unnamed";
    }


    @Override
    public void write(OutputStreamWriter out) throws RSBException {
        this.initialize();
        RSBContext ctx = this.getContext();
        // A local read from the "cardpropertyonly" input; it shadows the field, which write leaves
        // untouched.
        boolean cardPropertyOnly = RSBUtils.getAsBool(ctx.getInput("cardpropertyonly"));

        try {
            out.write("BEGIN:VCARD"+lineSeparator);

            String[] attribs = this.itemAttributes(); /* list the item's attributes */

            Vector attribNames = new Vector();
            Vector vCardAttribs = new Vector();

            for (int index=0; index<attribs.length; index++) {
                String attrName = attribs[index];
                if (StringUtils.isEmpty(attrName)) continue;

                String typePrefix = "";
                String attrBase = "";
                String attribTransformName = attribs[index];
                // Splits at the first ':'. For "params:email:type" the prefix is "params" and the
                // parameter name is "email:type".
                int ci = attribs[index].indexOf(':');
                if (ci>-1) {
                    typePrefix = attribs[index].substring(0, ci).toLowerCase();
                    attribTransformName = attribs[index].substring(ci+1);
                }
                // The whole name is tested, so a prefixed name such as "params:..." never counts
                // as known.
                if (knownProperties.containsKey(attrName.toUpperCase())) {    /* use attrName */
                    attribNames.add(attrName);
                } else {
                    if (typePrefix.equals("params")) {    /* the attributes holding parameters */
                        // Parameter values are read as name#1 through name#cnt, so vector index 0
                        // holds the value from "#1".
                        int cnt = ctx.getInputCount(attrName);
                        Vector params = new Vector(cnt);
                        // An empty parameter name stores an empty vector, which collectParams
                        // never uses.
                        if (!StringUtils.isEmpty(attribTransformName)) {
                            for (int i=0; i<cnt; i++) {
                                params.add(ctx.getInput(attrName+"#"+(i+1)));
                            }
                        }
                        this.params.put(attribTransformName,params); /* params is vector of values, attribTransformName is parameter name */

                    } else {
                        /* other attributes are written as custom properties */
                        if (!cardPropertyOnly) {
                            // Collected only when cardPropertyOnly is off; the writing loop below
                            // tests the same condition again.
                            vCardAttribs.add(attrName);
                        }
                    }
                }
            }
            /* now we know all names */
            for (int a=0; a<attribNames.size(); a++) {
                // Known properties are written first and custom ones after, each group in
                // attribute order.
                this.writeProperty(out, (String)attribNames.get(a), true);
            }
            if (!cardPropertyOnly) {
                for (int a=0; a<vCardAttribs.size(); a++) {
                    this.writeProperty(out, (String)vCardAttribs.get(a), false);
                }
            }
            out.write("END:VCARD"+lineSeparator);

        } catch (Exception ex) {
            // Any exception, including an RSBException from writeProperty, becomes an "rsb:write"
            // error that carries its message. When that happens, END:VCARD is not written.
            this.error = new RSBException("rsb:write", ex.getMessage());
        }

        if (this.error != null) throw this.error;
    }

    private void writeProperty(OutputStreamWriter out, String attribName, boolean known) throws IOException, RSBException {
        RSBContext ctx = this.getContext();
        int cnt = ctx.getInputCount(attribName);
        // With zero or one value, a single line is written for index 0, so an attribute with no
        // values still yields a line; with more values, one line is written per value.
        if (cnt > 1) {
            for (int i=0; i<cnt; i++) {
                this.writePropertyValue(out, attribName, i, known);
            }
        } else {
            this.writePropertyValue(out, attribName, 0, known);
        }
    }

    private void writePropertyValue(OutputStreamWriter out, String attribName, int valueIndex, boolean known) throws IOException, RSBException {
        RSBContext ctx = this.getContext();
        // For attribName "tel" and valueIndex 2, the value comes from "tel#3", while index 0 reads
        // plain "tel". A prefix is cut only from the printed name: "a:tel" prints as TEL but its
        // value is read from "a:tel".
        String effectivePropertyName = attribName; //name to get value, could be indexed
        String propertyName = attribName.toUpperCase(); //name used as property
        int ci = propertyName.indexOf(':');
        if (ci>-1) {
            propertyName = propertyName.substring(ci+1);
        }
        if (valueIndex>0) {
            effectivePropertyName = effectivePropertyName + "#" + (valueIndex+1);
        }
        // The "X-" test is case-sensitive on the original name, so "nickname2" prints as
        // X-CUSTOM-NICKNAME2 and "x-foo" as X-CUSTOM-X-FOO.
        if (!known && !attribName.startsWith("X-")) {
            propertyName = "X-CUSTOM-"+propertyName;
        }
        Vector propertyParams = new Vector();
        // Parameters are looked up with the original-case name and the same index as the value.
        this.collectParams(attribName, valueIndex, propertyParams); //populate propertyParams
        String propertyValue = escapeLineBreaks(ctx.getInput(effectivePropertyName));
        out.write(propertyName);
        if (propertyParams.size()>0) {
            // Each parameter is written as ";NAME=value" before the colon, for example
            // TEL;TYPE=work, in Hashtable enumeration order.
            for (int ppi=0; ppi<propertyParams.size(); ppi++) {
                VCardParam param = (VCardParam)propertyParams.get(ppi);
                out.write(";");
                out.write(param.name);
                out.write("=");
                out.write(param.toParamValue());
            }
        }
        out.write(":"+propertyValue+lineSeparator);

    }

    /**
     * CR LF is replaced first so it gives one literal backslash-n rather than two; lone LF and CR
     * then give one each. A null value passes through unchanged.
     */
    private static String escapeLineBreaks(String text) {
        if (text == null) return null;
        return text.replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
    }

    /**
     * The match is a plain prefix test, and the one character after the property name is taken to
     * be the separator: with "email" and "email:type", the parameter name is "TYPE".
     */
    private void collectParams(String property, int counter, Vector params) {
        Enumeration pveen = this.params.keys();
        while (pveen.hasMoreElements()) {
            String lpropName = (String)pveen.nextElement();
            if (lpropName.startsWith(property)) {
                Vector propervals = (Vector)this.params.get(lpropName);
                // Adds a parameter only when this value index has a parameter value and at least
                // one character follows the separator.
                if (counter < propervals.size() && property.length()+1 < lpropName.length()) { // so shall we add it
                    VCardParam param = new VCardParam();
                    param.name = lpropName.substring(property.length()+1).toUpperCase();
                    param.value = (String)propervals.get(counter);
                    params.add(param);
                }
            }
        }
    }

    @Override
    public void read(InputStreamReader in) throws RSBException {
        this.initialize();
        // Stored in the field, unlike in write, so addProperty sees it; the BEGIN handling keeps
        // it across reset.
        this.cardPropertyOnly = RSBUtils.getAsBool(this.getContext().getInput("cardpropertyonly"));
        VCardParser parser = new VCardParser(this);



        // The whole stream is buffered in memory before parsing, in 1024-character reads, until
        // read returns no characters.
        char[] buff = new char[1024]; //buffer size -- 1K
        int read = 0;
        StringBuffer readin = new StringBuffer();
        try {
            while ((read = in.read(buff, 0, buff.length)) > 0) {
                readin.append(buff, 0, read);
            }
        } catch (Exception ex) {
            // Any read failure is reported with this fixed message, and the cause's text is
            // dropped.
            throw new RSBException("rsb:read", "Unable to read from the file.");
        }
        // Parsing runs to the end even after a callback has stored an error; only then is the
        // stored error thrown.
        parser.parse(readin.toString());
        if (this.error != null) throw this.error;
    }

    /**
     * The count advances before the context check, so it moves even when there is no context.
     * BEGIN's own count is discarded by reset, so numbering restarts with each card.
     */
    public void addProperty(String prop, String value) {
        this.currentProperty = prop.toLowerCase();
        String propAlias = prop.toUpperCase();
        Counter c;
        if (!this.counters.containsKey(currentProperty)) {
            c = new Counter();
            this.counters.put(this.currentProperty, c);
        } else {
            c = (Counter)this.counters.get(this.currentProperty);
            c.increment();
        }

        RSBContext ctx = this.getContext();
        ParamTokenizer tk = new ParamTokenizer();
        if (ctx==null) return;
        try {

            if (propAlias.equals("BEGIN")) {
                boolean keepCardPropertyOnly = this.cardPropertyOnly;
                // Restoring the flag keeps the read-time setting for every card in the stream,
                // while counters, params and output start fresh.
                this.reset();
                this.cardPropertyOnly = keepCardPropertyOnly;
                this.output.append("<table>");
                ctx.getOutputItem().clearAttrs("*"); /* clear output to be ready for the new card. */
            } else if (propAlias.equals("END")) {
                this.output.append("</table>");
                // The item is named from this card's FN, or "unnamed" if no FN came.
                ctx.pushItem(this.itemName, this.output.toString());
            } else if (propAlias.equals("SOURCE")) {
                // Simple properties are emitted as the lower-cased name plus the occurrence
                // number, so the second NOTE in a card becomes "note#2".
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("KIND")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("BDAY")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("ANNIVERSARY")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("PRODID")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("REV")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("UID")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("VERSION")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("TITLE")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("ROLE")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("LANG")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("TZ")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("EMAIL")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("XML")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("NICKNAME")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("ORG")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("MEMBER")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("RELATED")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("CATEGORIES")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("NOTE")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("URL")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("FBURL")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("CALADRURI")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("CALURI")) {
                emit(ctx, this.currentProperty+"#"+c.value, value);

            } else if (propAlias.equals("FN")) { //set the itemName;
                // A later FN in the same card replaces the item name, so the pushed item uses the
                // last one.
                this.itemName = value;
                this.emit(ctx, this.currentProperty+"#"+c.value, value);
            } else if (propAlias.equals("N")) {
                Vector values = new Vector(5);
                // Components are split at ';', with quoted sections kept whole by ParamTokenizer,
                // and are mapped by position: "A;B;;C" gives familyname A, givenname B and
                // honorificprefixes C. These output names carry no occurrence number.
                tk.setSeparator(';');
                tk.setInput(value);

                while (tk.hasMore()) {
                    values.add(tk.nextToken());
                }
                int l = values.size();
                if (l>0) {
                    emit(ctx, "familyname", StringUtils.toText(values.get(0)));
                    if (l>1) {
                        emit(ctx, "givenname", StringUtils.toText(values.get(1)));
                        if (l>2) {
                            emit(ctx, "additionalnames", StringUtils.toText(values.get(2)));
                            if (l>3) {
                                emit(ctx, "honorificprefixes", StringUtils.toText(values.get(3)));
                                if (l>4) {
                                    emit(ctx, "honorificsuffixes", StringUtils.toText(values.get(4)));
                                }
                            }
                        }
                    }
                }
            } else if (propAlias.equals("PHOTO")) {
                // PHOTO, LOGO, SOUND and KEY share emitImage, which tells inline data apart from a
                // URI.
                emitImage(tk, value, ctx, c);
            } else if (propAlias.equals("LOGO")) {
                emitImage(tk, value, ctx, c);
            } else if (propAlias.equals("SOUND")) {
                emitImage(tk, value, ctx, c);
            } else if (propAlias.equals("KEY")) {
                emitImage(tk, value, ctx, c);
            } else if (propAlias.equals("GENDER")) {
                String v = "unknown";
                if (!StringUtils.isEmpty(value)) {
                    // Only the first character counts, case-insensitively: "Female" gives female,
                    // "M;x" gives male, and other letters give unknown. The output name has no
                    // occurrence number.
                    switch (value.toUpperCase().charAt(0)) {
                        case 'M' :
                            v = "male";
                            break;
                        case 'F' :
                            v = "female";
                            break;
                        case 'O' :
                            v = "other";
                            break;
                        case 'N' :
                            v = "none";
                            break;
                        case 'U' :
                            v = "unknown";
                            break;
                        default :
                            v = "unknown";
                    }
                }
                this.emit(ctx, "gender", v);
            } else if (propAlias.equals("ADR")) {
                Vector values = new Vector(5);
                // The seven components are mapped by position with the occurrence number:
                // "a;b;c;d;e;f;g" in the first ADR gives adr_pobox#1 "a" through adr_country#1
                // "g".
                tk.setSeparator(';');
                tk.setInput(value);

                while (tk.hasMore()) {
                    values.add(tk.nextToken());
                }
                if (0 < values.size() ) {
                    this.emit(ctx, "adr_pobox#"+c.value, StringUtils.toText(values.get(0)));
                    if (1< values.size()) {
                        this.emit(ctx, "adr_ext#"+c.value, StringUtils.toText(values.get(1)));
                        if (2 < values.size()) {
                            this.emit(ctx, "adr_street#"+c.value, StringUtils.toText(values.get(2)));
                            if (3 < values.size()) {
                                this.emit(ctx, "adr_locality#"+c.value, StringUtils.toText(values.get(3)));
                                if (4 < values.size()) {
                                    this.emit(ctx, "adr_region#"+c.value, StringUtils.toText(values.get(4)));
                                    if (5 < values.size()) {
                                        this.emit(ctx, "adr_code#"+c.value, StringUtils.toText(values.get(5)));
                                        if (6 < values.size()) {
                                            this.emit(ctx, "adr_country#"+c.value, StringUtils.toText(values.get(6)));
                                        }
                                    }
                                }
                            }
                        }
                    } /* if (0 < ...) */
                }

            } else if (propAlias.equals("TEL")) {
                // A URI's scheme, the text before the first ':', is dropped. For example,
                // "tel:+1-555;ext=12" gives tel "+1-555" and ext "12"; a text value stays whole.
                tk.setInput(value);
                tk.setSeparator(':');
                if (value.indexOf(':') > -1) tk.nextToken();
                String phoneNum = StringUtils.toText(tk.remainder());
                // A plain substring test, so "ext" appearing anywhere in the remaining text takes
                // this branch.
                if (phoneNum.indexOf("ext") > -1) { //has ext param
                    // The tokenizer keeps its position, so this re-splits the text after any
                    // dropped scheme.
                    tk.setSeparator(';');
                    // The text before the next ';' is the number; after the token up to '=', the
                    // remainder is the extension.
                    phoneNum = tk.nextToken();
                    tk.setSeparator('=');
                    tk.nextToken(); //should be 'ext'
                    emit(ctx, "ext#"+c.value, StringUtils.toText(tk.remainder()));
                }
                emit(ctx, "tel#"+c.value, phoneNum);
            } else if (propAlias.equals("IMPP")) {
                tk.setSeparator(':');
                tk.setInput(value);
                // Only two ':' tokens are read, so for "sip:a:5060" the protocol is "sip" and impp
                // is "a"; text after a second colon is dropped.
                emit(ctx, "impp_protocol#"+c.value, StringUtils.toText(tk.nextToken()));
                emit(ctx, "impp#"+c.value, StringUtils.toText(tk.nextToken()));
            } else if (propAlias.equals("GEO")) {
                tk.setSeparator(':');
                tk.setInput(value);
                // The scheme is dropped as it is for TEL: "geo:1.5,2.5" gives geo#1 "1.5,2.5".
                if (value.indexOf(':') > -1) tk.nextToken();
                emit(ctx, "geo#"+c.value, StringUtils.toText(tk.remainder()));

            } else if (propAlias.equals("CLIENTPIDMAP")) {
                tk.setSeparator(';');
                tk.setInput(value);
                // The first token becomes part of the output name and the second becomes its
                // value, so "1;urn:x" sets clientpidmap_1 to "urn:x", with no occurrence number.
                emit(ctx, this.currentProperty+"_"+StringUtils.toText(tk.nextToken()), StringUtils.toText(tk.nextToken()));
            } else {
                // Unrecognised names are upper-cased and numbered, for example X-FOO#1, and are
                // dropped when cardPropertyOnly is set.
                if (!this.cardPropertyOnly) {
                    emit(ctx, propAlias+"#"+c.value, value);
                }
            }
        } catch (RSBException ex) {
            // The error is stored instead of thrown so that parsing goes on; read throws it at the
            // end.
            this.error = ex;
        }
    }

    private void emitImage(ParamTokenizer tk, String data, RSBContext ctx, Counter c) {
        tk.setSeparator(':');
        tk.setInput(data);
        // Inline data: for "data:image/png;base64,AAAA" the type is image/png, the encoding is
        // base64 and the value is AAAA, emitted for example as photo_type#1, photo_encoding#1 and
        // photo#1.
        if (tk.hasMore() && tk.nextToken().toLowerCase().equals("data")) {
            //this is embedded content
            tk.setSeparator(';');
            if (tk.hasMore())
                emit(ctx, this.currentProperty+"_type#"+c.value, tk.nextToken());
            if (tk.remainder().indexOf(",") > -1) {
                tk.setSeparator(',');
                if (tk.hasMore()) {
                    emit(ctx, this.currentProperty+"_encoding#"+c.value, tk.nextToken());
                }
            }
            emit(ctx, this.currentProperty+"#"+c.value, tk.remainder());
        } else {
            //this is URI

            emit(ctx, this.currentProperty+"_type#"+c.value, "URI");
            // Anything that does not start with a "data" token, including an empty value, is
            // treated as a URI and emitted whole.
            emit(ctx, this.currentProperty+"#"+c.value, data);
        }

    }

    /**
     * Values that StringUtils.isEmpty accepts are skipped. Each other value adds one HTML row with
     * the name and value escaped, while the context gets the raw value; a failing setOutput is
     * stored in error.
     */
    private void emit(RSBContext ctx, String property, String value) {
        try {

            if (!StringUtils.isEmpty(value)) {
                this.output.append("<tr><td>");
                this.output.append(htmlEncode(property));
                this.output.append("</td><td>");
                this.output.append(htmlEncode(value));
                this.output.append("</td></tr>");
                ctx.setOutput(property, value);

            }
        } catch (RSBException ex) {
            this.error = ex;
        }
    }

    /**
     * Escapes the five HTML-special characters, so "a<b" becomes "a&lt;b"; null becomes an empty
     * string.
     */
    private static String htmlEncode(String text) {
        if (text == null) return "";
        StringBuffer sb = new StringBuffer(text.length());
        for (int i=0; i<text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Names the output after the current property and its count, so during a card's second EMAIL,
     * "type" sets "email_type#2". addProperty must have run first in this card, because counters
     * is read without a null check.
     */
    public void setPropertyOutput(String property, String value) {
        /* sets a parameter output of the current property occurrence */
        RSBContext ctx = this.getContext();
        if (ctx!=null) {
            Counter c = (Counter)this.counters.get(this.currentProperty);
            try {
                ctx.setOutput(this.currentProperty+"_"+property+"#"+c.value, value);
            } catch (RSBException ex) {
                this.error = ex;
            }
        }
    }

}
