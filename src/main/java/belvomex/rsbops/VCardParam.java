/*
 * Holds one vCard property parameter. write fills name and value and uses toParamValue for the
 * text after '=', while unescapeValue undoes backslash escapes.
 */
package belvomex.rsbops;

/**
 *
 * The VCardParam is a VCARD parameter value.
 *
 **/

class VCardParam {
    public String name;
    public String value;

    /**
     * Returns null for an empty value. A backslash escapes the next character, so \\ gives \, \"
     * gives a quote and \n gives a newline; before any other character the backslash is dropped,
     * and unescaped quotes are removed.
     */
    public String unescapeValue() {
        if (StringUtils.isEmpty(this.value)) return null;
        StringBuffer un = new StringBuffer(this.value.length());
        boolean esc = false;
        for (int i=0; i<this.value.length(); i++) {
            char c = this.value.charAt(i);
            switch (c) {
                case '\\':
                    if (esc) {
                        un.append(c); esc = false;
                    } else {
                        esc = true;
                    }
                    break;
                case '"':
                    if (esc) {
                        un.append(c); esc = false;
                    }
                    break;
                case 'n':
                    if (esc) {
                        un.append('\n'); esc = false;
                    } else un.append(c);
                    break;
                default:
                    if (esc) esc = false;
                    un.append(c);
            }
        } /* for */
        return un.toString();
    }

    /**
     * Only a value containing a comma is quoted, with inner quotes backslash-escaped: a,"b" gives
     * "a,\"b\"".
     */
    public String toParamValue() {
        String res = StringUtils.toText(this.value);
        if (res.indexOf(',') > -1) {
            res = res.replace("\"", "\\\"");
            return "\""+res+"\"";
        }
        return res;
    }

}
