/*
 * Holds one name and value, and parses separator-delimited name=value lists into a Vector of
 * pairs. parse scans the text with a two-state loop, then merges continuation parameters ending in
 * *0*, *1*, ... into one pair and decodes its charset'language'percent-encoded value. contains and
 * getValue then search such a list by name, ignoring case.
 */
package BriroLor;

import java.util.Vector;

/**
 * <code>NameValuePair</code> represents a name-value pair.
 *
 */
/*private*/class NameValuePair
{
    String name;
    String value;

    NameValuePair()
    {
    }

    public NameValuePair(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    private static final int STATE_NAME = 0;
    private static final int STATE_VALUE = 1;

    /**
     * Trims whitespace first, then removes at most one leading and one trailing double quote; for
     * example, ' "x" ' becomes x.
     */
    private static String sliceValue(char[] buf, int start, int end, boolean trim, boolean removeQuotes)
    {
        if (trim)
        {
            while (start < buf.length && Character.isWhitespace(buf[start]))
                start++;

            while (end > start && Character.isWhitespace(buf[end - 1]))
                end--;
        }

        if (removeQuotes)
        {
            if (start < end && buf[start] == '\"')
                start++;
            if (start < end && buf[end - 1] == '\"')
                end--;
        }

        return new String(buf, start, end - start);
    }

    /**
     * Parses a string of the format <code>(name=value;)*</code> into a Vector of NameValuePairs.
     * <p/>
     * Extra white spaces are ignored.
     *
     * @return a Vector of NameValuePairs
     */
    public static Vector parse(String body) throws CryptoException2
    {
        return parse(body, ';');
    }

    public static Vector parse(String body, char separator) throws CryptoException2
    {
        Vector params = new Vector();
        int state = STATE_NAME;
        int start = 0, end = 0;
        int inStringDelimiter = 0;
        String currName = "", currValue = "";
        char[] buf = new char[0];

        if (body != null && body.length() > 0)
            buf = body.toCharArray();

        for (end = 0; end < buf.length; ++end)
        {
            char c = buf[end];

            switch (state)
            {
                case STATE_NAME:
                    // Text before '=' becomes the name. A segment ended by the separator without
                    // any '=' is discarded, as is a trailing name with no '='.
                    if (c == '=')
                    {
                        currName = sliceValue(buf, start, end, true, false);
                        start = end + 1;
                        state = STATE_VALUE;
                    }
                    else if (c == separator)
                    {
                        start = end + 1;
                    }
                    break;

                case STATE_VALUE:
                    // Each quote toggles a flag so that separators inside quotes stay in the
                    // value; for example, a=1; b="x;y" yields a=1 and b=x;y.
                    if (c == '"')
                    {
                        inStringDelimiter = inStringDelimiter == 0 ? 1 : 0;
                    }
                    else if (c == separator && inStringDelimiter == 0)
                    {
                        currValue = sliceValue(buf, start, end, true, true);

                        params.addElement(new NameValuePair(currName, currValue));
                        start = end + 1;
                        state = STATE_NAME;
                    }
                    break;
            }
        }

        // The last value has no closing separator, so it is added here.
        if (state == STATE_VALUE)
        {
            currValue = sliceValue(buf, start, end, true, true);

            params.addElement(new NameValuePair(currName, currValue));
        }

        // Join continued parameters (name*0*, name*1*, ...) and decode their percent-encoded value.
        for (int i = 0; i < params.size(); i++)
        {
            NameValuePair np = (NameValuePair) params.elementAt(i);

            if (np.getName().endsWith("*0*"))
            {
                String name = np.getName();
                name = name.substring(0, name.length() - ("*0*").length());

                String value = np.getValue();

                int segment = 1;
                // A single forward pass joins name*1*, name*2*, ... in list order. A segment
                // listed before the previous one is not matched and stays as its own pair. Removed
                // entries shift the list, hence j-- and, for entries before the starting pair,
                // i--.
                for (int j = 0; j < params.size(); j++)
                {
                    NameValuePair np2 = (NameValuePair) params.elementAt(j);

                    if (np2.matchesName(name + "*" + segment + "*"))
                    {
                        value += np2.getValue();
                        params.remove(j);
                        if (j < i)
                            i--;
                        j--;

                        segment ++;
                    }
                }

                // The merged value has the form charset'language'percent-encoded-bytes.
                int pos1 = value.indexOf('\'', 0);
                int pos2 = value.indexOf('\'', pos1 + 1);
                // Two apostrophes are required; with none or only one, pos2 is -1 and an exception
                // is thrown.
                if (pos2 < 0)
                    throw new CryptoException2(0, "Missing charset'language' prefix in the value of " + name + ".");

                String charset = value.substring(0, pos1);
                String lang = value.substring(pos1 + 1, pos2);

                byte[] bytes = ByteUtils.toBytes(value.substring(pos2 + 1));

                ByteAccumulator result = new ByteAccumulator();

                //bytes are in unspecified character set, so we cannot decode them directly
                result.setCharset(charset);

                int pos = 0;
                // Each '%' is replaced by the byte HexDecoder.decodeAt returns for the two bytes
                // after it, which are then skipped. Other bytes are copied as they are.
                while (pos < bytes.length)
                {
                    byte ch = bytes[pos++];
                    if (ch == '%')
                    {
                        ch = HexDecoder.decodeAt(bytes, pos);
                        pos += 2;
                    }

                    result.append((int) ch);
                }

                // The collected bytes are turned into text using the charset taken from the value,
                // and the starting pair takes the base name and the decoded value.
                String decoded = result.toText();

                np.setName(name);
                np.setValue(decoded);
            }
        }

        return params;
    }

    /**
     * Checks whether a vector contains a NameValuePair with given name.
     * Comparison is case insensitive.
     *
     * @return true name is found in the list
     */
    public static boolean contains(Vector list, String name)
    {
        for (int i = 0; i < list.size(); ++i)
            if (((NameValuePair) list.elementAt(i)).matchesName(name))
                return true;

        return false;
    }

    /**
     * Find first parameter with a given name.
     * Comparison is case insensitive.
     *
     * @return an empty string if parameter can't be found in provided list
     */
    public static String getValue(Vector list, String name)
    {
        for (int i = 0; i < list.size(); ++i)
        {
            NameValuePair nvp = (NameValuePair) list.elementAt(i);
            if (nvp.matchesName(name))
                return nvp.getValue();
        }

        // An absent name and an empty value both give an empty string.
        return "";
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public boolean matchesName(String name)
    {
        // A null argument throws NullPointerException, while a pair whose own name is null never
        // matches.
        return name.equalsIgnoreCase(this.name);
    }

    @Override
    public String toString()
    {
        // The value is always enclosed in double quotes, with no escaping of any quotes inside it.
        return name + "=" + "\"" + value + "\"";
    }
}
