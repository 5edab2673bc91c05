package BriroLor;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvomex.RSBContext;

/**
 * Static text, number, date and path helpers shared by the formatters, the excel operations, the
 * script engine and the SQL layer. Several helpers are called under more than one name; those
 * names share one body.
 */
public class Formatter
{
    public static final String NEWLINE = System.getProperty("line.separator");

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");
    private static final Pattern URL_LIKE = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]+://.*");

    // The name a formatter is called by in a script is its class name.
    public static String nameOf(Object formatter)
    {
        return formatter.getClass().getSimpleName();
    }

    public static String formatterName(Object formatter) { return nameOf(formatter); }
    public static String getName(Object formatter) { return nameOf(formatter); }
    public static String className(Object formatter) { return nameOf(formatter); }

    /**
     * The text shown for an exception: its message, or its class name when it has none.
     */
    public static String messageOf(Throwable ex)
    {
        if (ex == null)
            return "";
        String message = ex.getMessage();
        return message != null ? message : ex.getClass().getName();
    }

    public static String errorMessage(Throwable ex) { return messageOf(ex); }
    public static String describe(Throwable ex) { return messageOf(ex); }
    public static String exceptionMessage(Throwable ex) { return messageOf(ex); }
    public static String getMessage(Throwable ex) { return messageOf(ex); }

    public static boolean isEmpty(String text)
    {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(String text) { return isEmpty(text); }

    public static boolean isBlank(String text)
    {
        return text == null || text.trim().length() == 0;
    }

    public static String asString(Object value)
    {
        return value == null ? null : value.toString();
    }

    public static String stringOf(Object value) { return asString(value); }

    // Numbers

    /**
     * Strict integer reading: surrounding blanks are ignored, anything else that is not an
     * integer throws.
     */
    public static int toInt(String text)
    {
        return Integer.parseInt(text.trim());
    }

    public static int toInt(String text, int defaultValue)
    {
        try {
            return toInt(text);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseInt(String text, int defaultValue) { return toInt(text, defaultValue); }
    public static int parseIntOrDefault(String text, int defaultValue) { return toInt(text, defaultValue); }
    public static int parseIntOr(String text, int defaultValue) { return toInt(text, defaultValue); }

    public static double toDouble(String text, double defaultValue)
    {
        try {
            return Double.parseDouble(text.trim());
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String text, double defaultValue) { return toDouble(text, defaultValue); }

    /**
     * The shortest text that reads back as the same double, without exponent and without a
     * trailing ".0": 270.0 gives "270", -78.2 gives "-78.2".
     */
    public static String formatNumber(double value)
    {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return Double.toString(value);
        return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
    }

    public static String formatDouble(double value) { return formatNumber(value); }
    public static String toText(double value) { return formatNumber(value); }

    public static String toText(long value)
    {
        return Long.toString(value);
    }

    public static String intToString(int value) { return toText(value); }
    public static String formatInt(int value) { return toText(value); }
    public static String intToText(int value) { return toText(value); }

    /**
     * A value as the SQL layer writes it: doubles in their shortest form, decimals with all their
     * digits, dates in the sortable pattern, anything else by its own text.
     */
    public static String format(Object value)
    {
        if (value instanceof Double || value instanceof Float)
            return formatNumber(((Number) value).doubleValue());
        if (value instanceof BigDecimal)
            return ((BigDecimal) value).toPlainString();
        if (value instanceof Date)
            return new Parser((Date) value).format("s");
        return asString(value);
    }

    /**
     * Puts args[n] in place of each "{n}"; a placeholder without an argument stays as written.
     */
    public static String format(String pattern, String[] args)
    {
        Matcher m = PLACEHOLDER.matcher(pattern);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            int index = Integer.parseInt(m.group(1));
            String replacement = args != null && index < args.length ? String.valueOf(args[index]) : m.group();
            m.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(result);
        return result.toString();
    }

    public static String formatMessage(String pattern, String[] args) { return format(pattern, args); }

    // Booleans

    /**
     * Reads true/false, yes/no or 1/0 in any case; null gives the default and any other text
     * throws.
     */
    public static boolean parseBoolean(String text, boolean defaultValue)
    {
        if (text == null)
            return defaultValue;
        String value = text.trim().toLowerCase();
        if (value.equals("true") || value.equals("yes") || value.equals("1"))
            return true;
        if (value.equals("false") || value.equals("no") || value.equals("0"))
            return false;
        throw new IllegalArgumentException(text + " is not a boolean value");
    }

    // The lenient form: text that is not a boolean gives the default.
    public static boolean parseBool(String text, boolean defaultValue)
    {
        try {
            return parseBoolean(text, defaultValue);
        }
        catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public static boolean parseBoolOr(String text, boolean defaultValue) { return parseBool(text, defaultValue); }
    public static boolean toBoolean(String text, boolean defaultValue) { return parseBool(text, defaultValue); }

    public static String boolToString(boolean value)
    {
        return value ? "true" : "false";
    }

    // Dates

    /**
     * Blank text gives the fallback date; otherwise the text is read with the given format, or
     * with the usual formats when none is given.
     */
    public static Parser parseDate(String text, Parser fallback, String format) throws Exception
    {
        if (isBlank(text))
            return fallback;
        return Parser.parse(text, format);
    }

    public static Parser parseWith(String text, Parser fallback) throws Exception
    {
        return parseDate(text, fallback, null);
    }

    // Strings

    /**
     * Splits at any of the delimiter characters; with removeEmpty the empty pieces are dropped.
     */
    public static String[] split(String text, boolean removeEmpty, String delimiters)
    {
        List<String> parts = new ArrayList<String>();
        if (text == null)
            return new String[0];
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || delimiters.indexOf(text.charAt(i)) >= 0) {
                if (!removeEmpty || i > start)
                    parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        return parts.toArray(new String[0]);
    }

    public static String[] split(String text, String delimiters) { return split(text, false, delimiters); }
    public static String[] splitText(String text, boolean removeEmpty, String delimiters) { return split(text, removeEmpty, delimiters); }
    public static String[] splitString(String text, boolean removeEmpty, String delimiters) { return split(text, removeEmpty, delimiters); }
    public static String[] tokenize(String text, boolean removeEmpty, String delimiters) { return split(text, removeEmpty, delimiters); }

    public static String join(String separator, String[] parts)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                result.append(separator);
            if (parts[i] != null)
                result.append(parts[i]);
        }
        return result.toString();
    }

    // Every occurrence of oldText, taken literally.
    public static String replace(String text, String oldText, String newText)
    {
        if (text == null || isEmpty(oldText))
            return text;
        return text.replace(oldText, newText == null ? "" : newText);
    }

    public static String replaceText(String text, String oldText, String newText) { return replace(text, oldText, newText); }

    public static String replaceRegex(String text, String regex, String replacement)
    {
        return text == null ? null : text.replaceAll(regex, replacement);
    }

    public static String escapeRegex(String text)
    {
        return Pattern.quote(text);
    }

    public static String trimStart(String text)
    {
        int i = 0;
        while (i < text.length() && Character.isWhitespace(text.charAt(i)))
            i++;
        return text.substring(i);
    }

    public static String trimEnd(String text)
    {
        int i = text.length();
        while (i > 0 && Character.isWhitespace(text.charAt(i - 1)))
            i--;
        return text.substring(0, i);
    }

    /**
     * A column name as an attribute name: every character other than a letter, digit, '_', '-'
     * or '.' becomes '_', since ':', '#', '@' and blanks carry meaning in attribute names.
     */
    public static String toAttrName(String name)
    {
        if (name == null)
            return null;
        StringBuilder result = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            result.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' ? c : '_');
        }
        return result.toString();
    }

    // Encodings

    public static String urlEncode(String text)
    {
        return text == null ? null : URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    public static String urlDecode(String text)
    {
        return text == null ? null : URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    public static String htmlEncode(String text)
    {
        if (text == null)
            return null;
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': result.append("&amp;"); break;
            case '<': result.append("&lt;"); break;
            case '>': result.append("&gt;"); break;
            case '"': result.append("&quot;"); break;
            case '\'': result.append("&#39;"); break;
            default: result.append(c);
            }
        }
        return result.toString();
    }

    // A value as it may stand in XML text or an attribute.
    public static String normalize(String value)
    {
        return value == null ? "" : htmlEncode(value);
    }

    /**
     * Named entities for the markup characters and nbsp, and numeric ones in decimal or hex;
     * an unknown entity stays as written.
     */
    public static String htmlDecode(String text)
    {
        if (text == null || text.indexOf('&') < 0)
            return text;
        Matcher m = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);").matcher(text);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            String entity = m.group(1);
            String decoded = null;
            if (entity.startsWith("#x") || entity.startsWith("#X"))
                decoded = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            else if (entity.startsWith("#"))
                decoded = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            else if (entity.equals("amp")) decoded = "&";
            else if (entity.equals("lt")) decoded = "<";
            else if (entity.equals("gt")) decoded = ">";
            else if (entity.equals("quot")) decoded = "\"";
            else if (entity.equals("apos")) decoded = "'";
            else if (entity.equals("nbsp")) decoded = "\u00a0";
            m.appendReplacement(result, Matcher.quoteReplacement(decoded != null ? decoded : m.group()));
        }
        m.appendTail(result);
        return result.toString();
    }

    public static String toBase64(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data);
    }

    public static String encodeBase64(byte[] data) { return toBase64(data); }

    public static String base64Encode(String text)
    {
        return toBase64(toBytes(text));
    }

    public static String base64Decode(String text)
    {
        return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // Files and paths

    public static boolean isUrlLike(String text)
    {
        return text != null && URL_LIKE.matcher(text).matches();
    }

    /**
     * Joins two path parts; a rooted second part stands alone.
     */
    public static String combinePath(String first, String second)
    {
        if (isEmpty(first))
            return second;
        if (isEmpty(second))
            return first;
        if (second.startsWith("/") || second.startsWith("\\") || new File(second).isAbsolute())
            return second;
        return new File(first, second).getPath();
    }

    // True for an existing file or folder.
    public static boolean fileExists(String path)
    {
        return !isEmpty(path) && new File(path).exists();
    }

    /**
     * Opens the workbook file, a path relative to the running script's folder, to see that it can
     * be read; fails with IOException when it cannot.
     */
    public static void openWorkbook(RSBContext context, String fileName) throws IOException, belvomex.RSBException
    {
        new java.io.FileInputStream(context.mapPath(fileName)).close();
    }

    public static boolean isDirectory(String path)
    {
        return !isEmpty(path) && new File(path).isDirectory();
    }

    public static boolean isFolder(String path) { return isDirectory(path); }

    /**
     * The absolute form of a path that exists, else null.
     */
    public static String findExistingPath(String path)
    {
        if (!fileExists(path))
            return null;
        return new File(path).getAbsolutePath();
    }

    /**
     * The files in a folder whose names match a pattern with '*' and '?', ignoring case; none
     * when the folder does not exist.
     */
    public static File[] findFiles(String folder, String pattern)
    {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*')
                regex.append(".*");
            else if (c == '?')
                regex.append('.');
            else
                regex.append(Pattern.quote(String.valueOf(c)));
        }
        final Pattern match = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
        File[] files = new File(folder).listFiles((dir, name) -> match.matcher(name).matches());
        return files == null ? new File[0] : files;
    }

    /**
     * The name a script path is known by to the running request: its last part, which both the
     * scripts in Location and the embedded ones are found by.
     */
    public static String joinSegments(RSBContext execution, String path)
    {
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    public static String readTextFile(String path) throws IOException
    {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return text.startsWith("\ufeff") ? text.substring(1) : text;
    }

    public static boolean deleteFile(String path)
    {
        return new File(path).delete();
    }

    public static String absolutePath(String path)
    {
        return new File(path).getAbsolutePath();
    }

    // The folder part of a path; "" when there is none.
    public static String parentPath(String path)
    {
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    // The root of a path ("/" or a drive); "" for a relative path.
    public static String rootPath(String path)
    {
        Path root = Paths.get(path).getRoot();
        return root == null ? "" : root.toString();
    }
}
