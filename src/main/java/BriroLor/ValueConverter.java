package BriroLor;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.DoubleBinaryOperator;
import java.util.regex.Pattern;

/**
 * Conversions between cell values (Double, String, Boolean, Date, ErrorValue, AreaResult, null)
 * as formulas use them, and the rules for names, references and operators in formula text.
 * The to* methods put the result in the array and tell whether the value converts.
 */
public class ValueConverter {
    /**
     * An optional sign, digits with an optional point or a leading point, and an optional
     * exponent: "1.", ".5", "-2e3". No spaces or thousands separators.
     */
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    /**
     * One to three letters and a row number, each part optionally behind $; no sheet name.
     */
    private static final Pattern CELL = Pattern.compile("\\$?([A-Za-z]{1,3})\\$?(\\d+)");
    /**
     * A name may start with a letter, an underscore or a backslash.
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z_\\\\][A-Za-z0-9_.\\\\]*");
    /**
     * Tried in this order; the first format that reads the whole text wins, with month names in
     * English.
     */
    private static final String[] DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd", "yyyy/MM/dd", "M/d/yy", "d-MMM-yy", "M/d/yyyy H:mm:ss", "M/d/yyyy H:mm", "M/d/yyyy", "d-MMM-yyyy", "d MMM yyyy",
            "MMM d, yyyy", "MMMM d, yyyy", "H:mm:ss", "H:mm", "h:mm a", "h:mm:ss a" };

    private ValueConverter() {
    }

    /** A range of one cell stands for the value of that cell. */
    private static Object single(Object value) {
        // Ranges of more cells are returned as they are, and most conversions then fail.
        if (value instanceof AreaResult && ((AreaResult) value).size() == 1) {
            return ((AreaResult) value).getValue(0, 0);
        }
        return value;
    }

    public static boolean toDouble(Object value, double[] result, boolean date1904) {
        value = single(value);
        if (value == null) {
            // An empty value counts as 0.
            result[0] = 0;
        } else if (value instanceof Number) {
            result[0] = ((Number) value).doubleValue();
        } else if (value instanceof Boolean) {
            result[0] = ((Boolean) value) ? 1 : 0;
        } else if (value instanceof Date) {
            result[0] = DateCalendar.toSerial((Date) value, date1904);
        } else if (value instanceof String) {
            // Text is tried as a plain number, then as a percentage, then as a date.
            String text = ((String) value).trim();
            if (NUMBER.matcher(text).matches()) {
                result[0] = Double.parseDouble(text);
            } else if (text.endsWith("%") && NUMBER.matcher(text.substring(0, text.length() - 1).trim()).matches()) {
                // "50%" and "50 %" both give 0.5.
                result[0] = Double.parseDouble(text.substring(0, text.length() - 1).trim()) / 100;
            } else {
                Date[] date = new Date[1];
                if (!parseDate(text, date)) {
                    return false;
                }
                result[0] = DateCalendar.toSerial(date[0], date1904);
            }
        } else {
            // Errors, ranges of more than one cell and other types do not convert.
            return false;
        }
        return true;
    }

    /** Converts to a whole number, dropping the fraction as the spreadsheet functions do. */
    public static boolean toInt(Object value, int[] result, boolean date1904) {
        double[] d = new double[1];
        // A value outside the int range fails instead of wrapping around.
        if (!toDouble(value, d, date1904) || Math.abs(d[0]) > Integer.MAX_VALUE) {
            return false;
        }
        // The cast cuts toward zero: 2.9 gives 2 and -2.9 gives -2.
        result[0] = (int) d[0];
        return true;
    }

    public static boolean toBoolean(Object value, boolean[] result, boolean date1904) {
        value = single(value);
        if (value == null) {
            result[0] = false;
        } else if (value instanceof Boolean) {
            result[0] = (Boolean) value;
        } else if (value instanceof Number) {
            result[0] = ((Number) value).doubleValue() != 0;
        } else if (value instanceof String && (((String) value).equalsIgnoreCase("TRUE") || ((String) value).equalsIgnoreCase("FALSE"))) {
            result[0] = ((String) value).equalsIgnoreCase("TRUE");
        } else {
            return false;
        }
        return true;
    }

    public static String toText(Object value) {
        value = single(value);
        // Empty and UNDEFINED values both read as "".
        if (value == null || value == AbstractNode.UNDEFINED) {
            return "";
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "TRUE" : "FALSE";
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // Whole numbers below 1e15 are written without a point: 3.0 gives "3".
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d);
            }
            // Up to 15 significant digits, as the spreadsheet shows them.
            String text = new java.math.BigDecimal(d).round(new java.math.MathContext(15)).stripTrailingZeros().toString();
            // 0.1 rounds to 0.100000000000000 and is stripped to "0.1"; 1e20 would read "1E+20",
            // so Double.toString gives "1.0E20" instead.
            return text.contains("E") ? Double.toString(d) : text;
        }
        if (value instanceof Date) {
            // Always the 1900 date system here, whatever the workbook uses.
            return Double.toString(DateCalendar.toSerial((Date) value, false));
        }
        return value.toString();
    }

    /** NaN and infinities, which have no cell value, become #NUM!. */
    public static Object fromDouble(double value) {
        // 1/0 is infinite in double arithmetic, so it gives #NUM!.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return ErrorValue.NUM;
        }
        return Double.valueOf(value);
    }

    public static boolean toDate(Object value, Date[] result, boolean date1904, boolean parseText) {
        value = single(value);
        if (value instanceof Date) {
            result[0] = (Date) value;
            return true;
        }
        if (value instanceof String && parseText && parseDate(((String) value).trim(), result)) {
            return true;
        }
        double[] d = new double[1];
        // Text that is not a date fails even when it reads as a number, and a negative serial
        // fails too.
        if (value instanceof String || !toDouble(value, d, date1904) || d[0] < 0) {
            return false;
        }
        result[0] = DateCalendar.fromSerial(d[0], date1904);
        return true;
    }

    public static boolean dateToDouble(Date date, double[] result, boolean date1904) {
        if (date == null) {
            return false;
        }
        result[0] = DateCalendar.toSerial(date, date1904);
        return true;
    }

    private static boolean parseDate(String text, Date[] result) {
        for (String format : DATE_FORMATS) {
            // A new parser is made for each format, as SimpleDateFormat is not thread-safe.
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            // Strict parsing rejects out-of-range fields such as month 13.
            parser.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = parser.parse(text, position);
            // The whole text must be used, so trailing characters fail the format.
            if (date != null && position.getIndex() == text.length()) {
                result[0] = date;
                return true;
            }
        }
        return false;
    }

    /**
     * Orders two values as spreadsheet comparisons do: numbers before text before booleans, text
     * without regard to case; an empty value counts as the empty form of the other side.
     */
    public static int compare(Object a, Object b) {
        a = single(a);
        b = single(b);
        if (a instanceof Date) {
            a = DateCalendar.toSerial((Date) a, false);
        }
        if (b instanceof Date) {
            b = DateCalendar.toSerial((Date) b, false);
        }
        if (a == null) {
            // An empty value takes the empty form of the other side, so empty equals "", FALSE and
            // 0.
            a = b instanceof String ? "" : b instanceof Boolean ? (Object) Boolean.FALSE : (Object) Double.valueOf(0);
        }
        if (b == null) {
            b = a instanceof String ? "" : a instanceof Boolean ? (Object) Boolean.FALSE : (Object) Double.valueOf(0);
        }
        // Booleans, errors and anything else share the highest rank.
        int rankA = a instanceof Number ? 0 : a instanceof String ? 1 : 2;
        int rankB = b instanceof Number ? 0 : b instanceof String ? 1 : 2;
        if (rankA != rankB) {
            return rankA - rankB;
        }
        if (rankA == 0) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (rankA == 1) {
            // signum keeps the result to -1, 0 or 1.
            return Integer.signum(((String) a).compareToIgnoreCase((String) b));
        }
        // Booleans compare by their text, so FALSE orders before TRUE.
        return toText(a).compareTo(toText(b));
    }

    /** Applies a numeric operator to two operands, giving #VALUE! when one is not a number. */
    public static Object arithmetic(Object a, Object b, EvalContext2 flags, DoubleBinaryOperator op) {
        double[] x = new double[1];
        double[] y = new double[1];
        if (!toDouble(a, x, flags.isRecalcOnOpen()) || !toDouble(b, y, flags.isRecalcOnOpen())) {
            return ErrorValue.VALUE;
        }
        // NaN and infinite results become #NUM!.
        return fromDouble(op.applyAsDouble(x[0], y[0]));
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isValidCell(int row, int col) {
        // Both bounds are inclusive.
        return row >= 0 && row <= Worksheet.maxRowIndex && col >= 0 && col <= Worksheet.maxColumnIndex;
    }

    public static boolean isValidArea(Area area) {
        // Area.NONE is never valid, whatever its corners hold.
        return area != Area.NONE && isValidCell(area.getStartRow(), area.getStartCol()) && isValidCell(area.getEndRow(), area.getEndCol());
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /** A number, or text that reads as one. */
    public static boolean isNumeric(Object value) {
        return value instanceof Number || (value instanceof String && NUMBER.matcher(((String) value).trim()).matches());
    }

    public static boolean isStringLiteral(String token) {
        return token.length() >= 2 && token.charAt(0) == '"' && token.charAt(token.length() - 1) == '"';
    }

    public static boolean isNamedReference(String token) {
        return NAME.matcher(token).matches();
    }

    /** A sheet name that needs no quotes in a reference. */
    public static boolean isSimpleName(String name) {
        // Text that also reads as a cell, such as "AB12", is not simple and needs quotes.
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*") && !CELL.matcher(name).matches();
    }

    /** Column letters of a zero-based index: 0 is A, 26 is AA. */
    public static String columnName(int index) {
        StringBuilder sb = new StringBuilder();
        // Bijective base 26: index 27 gives n = 28, then 'B' and n = 1, then 'A', so "AB".
        for (int n = index + 1; n > 0; n = (n - 1) / 26) {
            sb.insert(0, (char) ('A' + (n - 1) % 26));
        }
        return sb.toString();
    }

    /** Zero-based index of column letters. */
    public static int columnIndex(String letters) {
        int n = 0;
        for (int i = 0; i < letters.length(); i++) {
            // The inverse, in any case: "AB" gives 1 * 26 + 2 = 28, so index 27. Letters are not
            // checked.
            n = n * 26 + (Character.toUpperCase(letters.charAt(i)) - 'A' + 1);
        }
        return n - 1;
    }

    /** Reads an A1 reference such as "$B$3" into zero-based row and column; -1 when it is none. */
    public static boolean parseCellRef(String ref, int[] row, int[] col) {
        java.util.regex.Matcher m = ref == null ? null : CELL.matcher(ref.trim());
        if (m == null || !m.matches()) {
            row[0] = -1;
            col[0] = -1;
            return false;
        }
        // "$B$3" gives row 2 and column 1.
        row[0] = Integer.parseInt(m.group(2)) - 1;
        col[0] = columnIndex(m.group(1));
        return true;
    }

    /** Text of the form A1 (a column of letters and a row number). */
    public static boolean isCellRef(String text) {
        return text != null && CELL.matcher(text.trim()).matches();
    }

    /** Text of the form A1:B2, or a single cell. */
    public static boolean isRangeRef(String text) {
        if (text == null) {
            return false;
        }
        int colon = text.indexOf(':');
        // Only the first colon splits, so "A1:B2:C3" fails, since "B2:C3" is no cell.
        return colon < 0 ? isCellRef(text) : isCellRef(text.substring(0, colon)) && isCellRef(text.substring(colon + 1));
    }

    /**
     * Reads a cell value as a number: a Number always, a date when dates is set (as its serial
     * number), text when text is set (with a trailing % when percent is set, with thousands
     * separators when thousands is set), a boolean as 1 or 0 when booleans is set.
     */
    public static boolean tryParseNumber(Object value, double[] result, boolean date1904, boolean dates, boolean text,
            boolean booleans, boolean percent, boolean thousands) {
        if (value instanceof Number) {
            result[0] = ((Number) value).doubleValue();
            return true;
        }
        if (value instanceof Date) {
            return dates && dateToDouble((Date) value, result, date1904);
        }
        if (value instanceof Boolean) {
            return booleans && toDouble(value, result, date1904);
        }
        if (!(value instanceof String) || !text) {
            return false;
        }
        String s = ((String) value).trim();
        // Separators are only removed in groups of three: "1,234.5" gives 1234.5, while "12,34" is
        // left alone and fails.
        if (thousands && s.matches("[+-]?\\d{1,3}(,\\d{3})+(\\.\\d*)?")) {
            s = s.replace(",", "");
        }
        double scale = 1;
        if (percent && s.endsWith("%")) {
            s = s.substring(0, s.length() - 1).trim();
            // "50%" gives 0.5.
            scale = 100;
        }
        if (!NUMBER.matcher(s).matches()) {
            return false;
        }
        result[0] = Double.parseDouble(s) / scale;
        return true;
    }

    /**
     * Reads a cell value as a date: a Date, a serial number (unless textOnly), or text in one of
     * the common date and time forms.
     */
    public static boolean tryParseDate(Object value, Date[] result, boolean date1904, boolean textOnly) {
        if (value instanceof Date) {
            result[0] = (Date) value;
            return true;
        }
        if (value instanceof Number) {
            // Negative serial numbers are never dates.
            if (textOnly || ((Number) value).doubleValue() < 0) {
                return false;
            }
            result[0] = DateCalendar.fromSerial(((Number) value).doubleValue(), date1904);
            return true;
        }
        return value instanceof String && parseDate(((String) value).trim(), result);
    }

    /**
     * Reads a cell value as a boolean: a Boolean, a number (0 is false) when numbers is set, the
     * text "1" or "0" when digits is set, "yes" or "no" when yesNo is set, "true" or "false" when
     * words is set.
     */
    public static boolean tryParseBoolean(Object value, boolean[] result, boolean date1904, boolean numbers, boolean digits,
            boolean yesNo, boolean words) {
        if (value instanceof Boolean) {
            result[0] = (Boolean) value;
            return true;
        }
        if (value instanceof Number) {
            result[0] = ((Number) value).doubleValue() != 0;
            // The result is set even when numbers is off, but the call then reports failure.
            return numbers;
        }
        // A null value reads as "", which matches no accepted word.
        String s = value == null ? "" : value.toString().trim().toLowerCase();
        if ((digits && (s.equals("1") || s.equals("0"))) || (yesNo && (s.equals("yes") || s.equals("no")))
                || (words && (s.equals("true") || s.equals("false")))) {
            // Any accepted word other than these three means false.
            result[0] = s.equals("1") || s.equals("yes") || s.equals("true");
            return true;
        }
        return false;
    }

    /**
     * The operator that a token stands for: type 1 a prefix operator, 2 a postfix one, 3 a
     * binary one; null when the token is none of that type.
     */
    public static Operator findOperator(String token, int type) {
        if (type == 1) {
            // Type 1 knows only - and +.
            return "-".equals(token) ? UnaryOperatorType.MINUS : "+".equals(token) ? UnaryOperatorType.PLUS : null;
        }
        if (type == 2) {
            return "%".equals(token) ? UnaryOperatorType.PERCENT : null;
        }
        // Any type other than 1 or 2 looks for a binary operator, matched by name.
        FormulaFunction[] binary = { FormulaFunction.ADD, FormulaFunction.SUBTRACT, FormulaFunction.MULTIPLY,
                FormulaFunction.DIVIDE, FormulaFunction.POWER, FormulaFunction.CONCAT, FormulaFunction.EQUALS,
                FormulaFunction.NOT_EQUALS, FormulaFunction.LESS_THAN, FormulaFunction.GREATER_THAN,
                FormulaFunction.LESS_OR_EQUAL, FormulaFunction.GREATER_OR_EQUAL };
        for (FormulaFunction op : binary) {
            if (op.getName().equals(token)) {
                return op;
            }
        }
        return null;
    }

    /**
     * Reports a formula that does not parse to the listener. In legacy mode the formula is left
     * uncompiled (AbstractNode.INSTANCE, so the cell keeps its text and value); otherwise it throws.
     */
    public static AbstractNode errorFormula(boolean legacy, int code, String message, String formula, ValueHandler listener) throws FormulaException {
        if (listener != null) {
            // The listener hears of the error even when the call then throws.
            listener.handle(message + " Formula: " + formula + "\r\n");
        }
        if (!legacy) {
            throw new FormulaException(code, message + " Formula: " + formula);
        }
        return AbstractNode.INSTANCE;
    }
}
