package belvomex.rsbops;

/**
 *
 * The ParamTokenizer tokenizes parameters of operations.
 * It does not make any approximation, so one gets what is exactly presented.
 *
 **/

class ParamTokenizer {
    private char separator = ':';
    private String input;
    private int tokenStart = 0;
    private int tokenLength = 0;

    public ParamTokenizer() {

    }

    public void setInput(String input) {
        this.tokenStart = 0;
        this.tokenLength = 0;
        this.input = input;
    }

    public void setSeparator (char separator) {
        this.separator = separator;
    }

    public boolean hasMore() {
        if (StringUtils.isEmpty(this.input)) return false;
        // Returns false when the input is null or empty, and after the last separator has been
        // consumed.
        return (this.tokenStart + this.tokenLength) < this.input.length();
    }

    /**
     * Returns the text up to the next separator that is outside double quotes. Consecutive
     * separators give "". nextToken must not be called with null input, because the length check
     * would fail.
     */
    public String nextToken() {
        String result = "";
        boolean quoteOpen = false;
        //skip the previous part, not to spend time in re-tokenizing
        this.tokenStart += this.tokenLength;
        this.tokenLength = 0;

        while (this.tokenStart + this.tokenLength < this.input.length()) {
            char current = this.input.charAt(this.tokenStart + this.tokenLength);
            //check for quotes
            if (current == '\"') {
                // The quote characters stay part of the token; only the splitting ignores
                // separators between them.
                quoteOpen = !quoteOpen;
            }
            //check for separator
            if (current == separator && !quoteOpen) {
                int tstart = this.tokenStart;
                if (this.tokenLength>0) {
                    result = this.input.substring(tstart, tstart+this.tokenLength);
                }
                this.tokenLength++; // rundown the separator, too
                return result; //end loop
            }
            this.tokenLength++; // move on to the next index
        }
        if (this.tokenLength>0) result = this.input.substring(this.tokenStart, this.tokenStart+this.tokenLength);
        return result;
    }

    /**
     * Returns the unread text after the last separator, or "" when nothing is left.
     */
    public String remainder() {
        if ((this.tokenStart + this.tokenLength) < this.input.length()) {
            return this.input.substring(this.tokenStart+this.tokenLength);
        }
        return "";
    }
}
