package BriroLor;

/**
 * The error values a formula can give. Each exists once, so they are compared by identity.
 */
final class ErrorValue {
    public static final ErrorValue NULL = new ErrorValue("#NULL!", 1);
    public static final ErrorValue DIV_ZERO = new ErrorValue("#DIV/0!", 2);
    public static final ErrorValue VALUE = new ErrorValue("#VALUE!", 3);
    public static final ErrorValue REF = new ErrorValue("#REF!", 4);
    public static final ErrorValue NAME = new ErrorValue("#NAME?", 5);
    public static final ErrorValue NUM = new ErrorValue("#NUM!", 6);
    public static final ErrorValue NA = new ErrorValue("#N/A", 7);
    // Not spreadsheet errors: an empty result, a cell that refers back to itself, and a
    // calculation that failed with an exception recorded on the workbook.
    public static final ErrorValue BLANK = new ErrorValue("", 0);
    /**
     * CIRCULAR has the same empty text as BLANK, so only identity or code tells them apart.
     */
    public static final ErrorValue CIRCULAR = new ErrorValue("", 8);
    /**
     * FAILED reads as #VALUE! but is not VALUE. Compare by identity to tell the two apart.
     */
    public static final ErrorValue FAILED = new ErrorValue("#VALUE!", 9);

    /**
     * Only these can be read back from text, so fromText never gives BLANK, CIRCULAR or FAILED.
     */
    private static final ErrorValue[] STANDARD = { NULL, DIV_ZERO, VALUE, REF, NAME, NUM, NA };

    private final String text;
    private final int code;

    private ErrorValue(String text, int code) {
        this.text = text;
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the error written as text ("#N/A", "#div/0!"...), or null when the text is none.
     */
    public static ErrorValue fromText(String text) {
        for (ErrorValue e : STANDARD) {
            // equalsIgnoreCase gives false for null, so null text returns null.
            if (e.text.equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return text;
    }
}
