/*
 * Exercises the formatter classes in belvomex.formatters through three entry points. run builds a
 * script value bound to variable v and evaluates it with FormatTemplate. runAll hands an array of
 * values straight to RSBFormatter.format, and sql passes SQL-function arguments as the values with
 * no parameters. Each case either compares the returned string with a fixed expectation or,
 * through fails, checks the RSBException message. Two tests swap shared JVM state (System.out, the
 * default time zone) and restore it in finally blocks so later tests see the original.
 */
package belvomex.formatters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import BriroLor.FormatTemplate;
import BriroLor.RequestContext;
import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * The script formatters run in a script value, [v | name('param', ...)], which finds them by
 * their lower-case class name; multi-valued attributes and the SQL functions (their arguments as
 * the values, as a SELECT passes them) are called through RSBFormatter.
 */
class FormattersTest {

    /**
     * Loads the class reflectively by lower-casing the given name, so "tolower" and "ToLower"
     * reach the same class; a name with no matching class fails with ClassNotFoundException rather
     * than RSBException.
     */
    private static RSBFormatter formatter(String name) throws Exception {
        return (RSBFormatter) Class.forName("belvomex.formatters." + name.toLowerCase()).getDeclaredConstructor().newInstance();
    }

    /**
     * Builds a template such as [v | center('6', '*')] and evaluates it, so each formatter runs
     * the way a script would call it; any thrown RSBException reaches the caller unchanged.
     */
    private static String run(String name, String value, String... params) throws Exception {
        RequestContext context = new RequestContext();
        // A null value leaves v unset, which is how tests for formatters that read no input (now,
        // guid, random) call them.
        if (value != null)
            context.setVariable("v", value);
        StringBuilder call = new StringBuilder("[v | ").append(name).append('(');
        for (int i = 0; i < params.length; i++)
            call.append(i > 0 ? ", '" : "'").append(params[i].replace("\\", "\\\\").replace("'", "\\'")).append('\'');
        return new FormatTemplate(call.append(")]").toString(), null).evaluate(context);
    }

    /**
     * Skips the template and gives the formatter the whole array, the only way to test
     * multi-valued input, a null entry, or no values at all.
     */
    private static String runAll(String name, String[] values, String... params) throws Exception {
        return formatter(name).format(values, params);
    }

    /**
     * SQL functions take their arguments as the values array, so params is always empty here.
     */
    private static String sql(String name, String... args) throws Exception {
        return formatter(name).format(args, new String[0]);
    }

    /**
     * Checks the exact message text, not just the exception type, so any rewording of a
     * formatter's error message fails these tests.
     */
    private static void fails(String message, Executable call) {
        assertEquals(message, assertThrows(RSBException.class, call).getMessage());
    }

    /**
     * Runs the main method of the expression evaluator, which prints one line per built-in sample,
     * and requires exactly twelve lines, each "Passed...".
     */
    @Test
    void expressionSelfCheckPassesEverySample() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured as UTF-8 and decoded with the same charset, so the comparison does
        // not depend on the platform default encoding.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            expr.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Splitting on \R accepts any line terminator, so the check holds on both Unix and Windows
        // line endings.
        String[] lines = printed.toString("UTF-8").trim().split("\\R");
        assertEquals(12, lines.length);
        for (String line : lines)
            assertEquals("Passed...", line);
    }

    @Test
    void stringFormatters() throws Exception {
        assertEquals("Hello world", run("capitalize", "hello world"));
        assertEquals("Hello Big.World", run("capitalizeall", "hello big.world"));
        // When the padding is odd, the extra character goes to the right: width 5 around "ab"
        // leaves 3 pad characters, 2 on the left and 1 on the right.
        assertEquals("**ab**", run("center", "ab", "6", "*"));
        assertEquals("**ab*", run("center", "ab", "5", "*"));
        assertEquals("no", run("contains", "hello", "x", "yes", "no"));
        assertEquals("2", run("count", "banana", "an"));
        assertEquals("none", run("empty", "", "none"));
        assertEquals("true", run("endswith", "file.txt", ".txt"));
        assertEquals("y", run("startswith", "file.txt", "file", "y", "n"));
        assertEquals("true", run("equals", "a", "a"));
        assertEquals("diff", run("ifequal", "a", "b", "same", "diff"));
        assertEquals("true", run("notequals", "a", "b"));
        assertEquals("a  b", run("expandtabs", "a\tb", "2"));
        assertEquals("5", run("getlength", "hello"));
        // Wildcard matching: * matches any run of characters and ? exactly one, so "r*.xls?"
        // matches "report.xlsx".
        assertEquals("true", run("ifmatches", "report.xlsx", "r*.xls?"));
        // With the extra parameters the result is the chosen text instead of true or false;
        // "report.xls" lacks the final x, so the else text "n" is returned.
        assertEquals("n", run("ifmatches", "report.xls", "*.xlsx", "y", "n"));
        assertEquals("a-b-c", runAll("implode", new String[] {"a", "b", "c"}, "-"));
        assertEquals("a,b", runAll("print", new String[] {"a", "b"}));
        assertEquals("2", runAll("arrayfind", new String[] {"a", "b", "c"}, "b"));
        assertEquals("aXbc", run("insert", "abc", "1", "X"));
        assertEquals("ab**", run("ljust", "ab", "4", "*"));
        assertEquals("007", run("rjust", "7", "3", "0"));
        assertEquals("b", run("lsplit", "a,b,c", ",", "2"));
        // A negative index counts from the end, so -1 selects the last piece, "c".
        assertEquals("c", run("split", "a,b,c", ",", "-1"));
        // rsplit counts pieces from the right: in "a,b,c", the second from the right is "b".
        assertEquals("b", run("rsplit", "a,b,c", ",", "2"));
        assertEquals("2", run("match", "a1b2", "\\d", "1"));
        assertEquals("B", run("regex", "ABC", "b", "0", "ignorecase"));
        assertEquals("", run("regexmatch", "abc", "x"));
        assertEquals("a#b#", run("regexreplace", "a1b2", "\\d", "#"));
        assertEquals("abc", run("nowhitespace", "a b\tc"));
        // Removes 2 characters starting at index 2 (0-based), taking "cd" out of "abcdef".
        assertEquals("abef", run("remove", "abcdef", "2", "2"));
        assertEquals("a+b+c", run("replace", "a-b-c", "-", "+"));
        assertEquals("4", run("rfind", "abcabc", "b"));
        assertEquals("1", run("find", "abcabc", "b"));
        // The third parameter is the 0-based start of the search; searching "abcabc" for "b" from
        // index 2 finds the second "b" at 4.
        assertEquals("4", run("lfind", "abcabc", "b", "2"));
        assertEquals("-1", run("lfind", "abc", "x"));
        // Counts from the end: skipping 1 character from the right and taking 2 leaves "de".
        assertEquals("de", run("rsubstring", "abcdef", "1", "2"));
        assertEquals("bcd", run("substring", "abcdef", "1", "3"));
        // A single quote is split out of the literal as CHAR(39), so the result is a
        // string-concatenation expression.
        assertEquals("'a' + CHAR(39) + 'b'", run("sqlescape", "a'b"));
        assertEquals("hi there", run("striphtml", "<b>hi</b> there"));
        assertEquals("aB", run("toalpha", "a1-B2"));
        assertEquals("a1B2", run("toalphanum", "a1-B2"));
        assertEquals("abc", run("tolower", "AbC"));
        assertEquals("ABC", run("toupper", "AbC"));
        assertEquals("x", run("trim", "  x  "));
        assertEquals("  x", run("trimend", "  x  "));
        assertEquals("x  ", run("trimstart", "  x  "));
        assertEquals("abc", run("truncate", "abcdef", "3"));
        assertEquals("true", run("greaterthan", "10", "9"));
        assertEquals("false", run("isgreater", "apple", "banana"));
        assertEquals("$1,234.50", run("currency", "1234.5"));
        assertEquals("12.34%", run("percentage", "0.1234"));
        assertEquals("1.5 KB", run("readablesize", "1536"));
        // The input value is ignored; the expression comes from the parameter and follows operator
        // precedence, so 1+2*3 is 7.
        assertEquals("7", run("expr", "ignored", "1+2*3"));
        assertEquals("-6", run("expr", "ignored", "2*(-3)"));

        fails("Formatter accepts single valued parameter.", () -> run("substring", "abc"));
        // runAll is needed here because a template cannot pass a null entry in the value array.
        fails("The attribute does not exist. This formatter cannot be called with non-existent attributes.", () -> runAll("trim", new String[] {null}));
        fails("This formatter accepts only single valued attributes.", () -> runAll("tolower", new String[] {"a", "b"}));
        // The syntax error message puts a caret under the offending column, joined by the platform
        // line separator, so the expected text is built from the system property.
        String nl = System.getProperty("line.separator");
        fails("Invalid expression syntax." + nl + "1 = 2" + nl + "  ^", () -> run("expr", "", "1 = 2"));
        fails("Not enough arguments.", () -> run("lsplit", "a,b", ","));
    }

    @Test
    void mathFormatters() throws Exception {
        assertEquals("2.5", run("abs", "-2.5"));
        // With no parameter, add uses an operand of 1 (5 gives 6); subtract and multiply below
        // likewise use defaults of 1 and 2, and pow squares.
        assertEquals("6", run("add", "5"));
        assertEquals("7.5", run("mathadd", "5", "2.5"));
        assertEquals("4", run("subtract", "5"));
        assertEquals("-2", run("mathsub", "5", "7"));
        assertEquals("6", run("multiply", "3"));
        assertEquals("1.5", run("modulus", "7.5", "2"));
        // The sign follows the dividend, as Java's % operator does: -7 mod 3 is -1, not 2.
        assertEquals("-1", run("mathmod", "-7", "3"));
        assertEquals("9", run("pow", "3"));
        assertEquals("1024", run("mathpow", "2", "10"));
        assertEquals("3.14", run("round", "3.14159"));
        // Half rounds away from zero here, so 2.5 becomes 3 rather than the even 2.
        assertEquals("3", run("mathround", "2.5", "0"));
        assertEquals("2", run("ceiling", "1.2"));
        assertEquals("-2", run("floor", "-1.5"));
        assertEquals("4", run("sqrt", "16"));
        // With an upper bound of 1 the only possible value is 0, which keeps the random formatters
        // testable with a fixed expectation.
        assertEquals("0", run("random", null, "1"));
        assertEquals("0", run("rand", null, "1"));
        assertEquals("true", run("and", "true", "yes"));
        assertEquals("false", run("and", "true", "false"));
        assertEquals("true", run("or", "false", "true"));
        // A value that is not numeric gives 0 instead of an error.
        assertEquals("0", run("abs", "x"));

        fails("Formatter accepts single valued parameter.", () -> run("modulus", "7"));
        fails("You must provide at least one parameter.", () -> run("and", "true"));
        fails("You must provide at least one parameter.", () -> run("or", "true"));
    }

    @Test
    void dateFormatters() throws Exception {
        // Compares only the year, so the check holds whenever the test runs, except across a
        // midnight at year end.
        assertEquals(String.valueOf(LocalDate.now().getYear()), run("now", null, "yyyy"));
        assertTrue(run("utcnow", null, "yyyy-MM-dd HH:mm").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The threshold is the file time that tofiletime produces below for 2024-03-15T12:00:00Z,
        // so the current time must be later than that.
        assertTrue(Long.parseLong(run("filetimenow", null)) > 133549776000000000L);
        assertEquals("2024/03/15", run("todate", "2024-03-15", "yyyy/MM/dd"));
        assertEquals("2024-03-15", run("todate", "15.03.2024", "yyyy-MM-dd", "dd.MM.yyyy"));
        // The +02:00 offset is removed, so 10:00 local becomes 08:00 UTC.
        assertEquals("2024-03-15 08:00", run("toutc", "2024-03-15T10:00:00+02:00", "yyyy-MM-dd HH:mm"));
        assertEquals("133549776000000000", run("tofiletime", "2024-03-15T12:00:00Z"));
        assertEquals("2024-03-15", run("fromfiletime", "133549776000000000", "yyyy-MM-dd"));
        // compare returns -1 when the value is later than the parameter and 1 when it is earlier,
        // as the next line shows.
        assertEquals("-1", run("compare", "2024-01-02", "2024-01-01"));
        assertEquals("1", run("compare", "2024-01-01", "2024-01-02"));
        assertEquals("3", run("month", "2024-03-15"));
        assertEquals("2024", run("year", "15/03/2024", "dd/MM/yyyy"));
        // 15 March 2024 is a Friday, and the result is 4, so weekdays are counted from Monday as
        // 0.
        assertEquals("4", run("weekday", "2024-03-15"));
        assertEquals("March", run("tomonth", "3"));
        assertEquals("2024-03-15 10:30:00", run("date", "2024-03-15T10:30:00"));
        // The default zone is switched to one with a non-zero offset, so the toutc result for an
        // RFC 1123 GMT string ("r" format) shows it is not shifted by the machine's zone; the
        // finally block restores the zone for other tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals("2024-03-15 12:00", run("toutc", "Fri, 15 Mar 2024 12:00:00 GMT", "yyyy-MM-dd HH:mm", "r"));
        } finally {
            TimeZone.setDefault(zone);
        }

        fails("The string 'not a date' was not recognized as a valid DateTime.", () -> run("todate", "not a date", "yyyy"));
        fails("The string 'x' was not recognized as a valid DateTime.", () -> run("year", "x"));
    }

    @Test
    void pathAndFileFormatters(@TempDir Path folder) throws Exception {
        File file = folder.resolve("data.txt").toFile();
        Files.write(file.toPath(), "hello".getBytes("UTF-8"));
        // The time is set through the system default zone, so the formatters, which print local
        // times without an offset, must render 2024-03-15T12:00:00 on any machine.
        file.setLastModified(LocalDateTime.of(2024, 3, 15, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        String path = file.getPath();

        assertEquals("true", run("fileexists", path));
        assertEquals("n", run("fileexists", folder.resolve("none.txt").toString(), "y", "n"));
        assertEquals("5", run("getfilesize", path));
        assertEquals("5", run("filesize", path));
        assertEquals("2024-03-15T12:00:00", run("getfilemtime", path));
        assertEquals("2024-03-15T12:00:00", run("filemtime", path));
        assertEquals("2024-03-15T12:00:00", run("getfilectime", path));
        assertEquals("2024-03-15T12:00:00", run("filectime", path));
        assertEquals("data.txt", run("getfilename", path));
        assertEquals("c.txt", run("filename", "/a/b/c.txt"));
        // A path that names a directory gives an empty file name.
        assertEquals("", run("getfilename", folder.toString()));
        // Only the last path segment is searched for a dot, so "v1.2" in the directory part does
        // not count as an extension.
        assertEquals(".txt", run("getfileext", "/a/v1.2/c.txt"));
        assertEquals("", run("fileext", "/a/v1.2/readme"));
        assertEquals(folder.toString(), run("getdirname", path));
        // A relative path is resolved against the working directory.
        assertEquals(new File("x.txt").getAbsolutePath(), run("getfullpath", "x.txt"));
        assertEquals(new File("x.txt").getAbsolutePath(), run("fullpath", "x.txt"));
        assertEquals("/", run("getrootpath", "/a/b"));
        // A relative path has no root, so the result is empty.
        assertEquals("", run("rootpath", "a/b"));
        assertEquals(new File(".").getCanonicalPath(), runAll("getcwd", new String[0]));
        assertEquals("/a/b" + File.separator + "c", run("pathcombine", "/a/b", "c"));
        // A leading ".." in the second part moves up one level from the first, so "~/a/" plus
        // "../b/" gives "~/b/".
        assertEquals("~/b/", run("pathcombine", "~/a/", "../b/"));
        // An absolute second path replaces the first entirely.
        assertEquals("/abs", run("pathcombine", "x", "/abs"));
        // Each character not allowed in a file name (/, :, ?) becomes an underscore, and case is
        // kept.
        assertEquals("a_b_c_.TXT", run("tofilename", "a/b:c?.TXT"));
        // Dots are replaced too when the name is made only of them, so ".." cannot refer to a
        // parent directory.
        assertEquals("__", run("tofilename", ".."));

        fails("Formatter accepts single valued parameter.", () -> run("pathcombine", "/a"));
    }

    @Test
    void htmlAndUrlFormatters() throws Exception {
        // Quotes inside the style are HTML-encoded so they cannot end the style attribute.
        assertEquals("<span style=\"color:&quot;red&quot;\">x</span>", run("addstyle", "x", "color:\"red\""));
        assertEquals("a\\'b", run("escapecharacter", "a'b", "'", "\\"));
        // Every occurrence of the character gets the escape prefix, not just the first.
        assertEquals("a\\'\\'b", run("escapecharacter", "a''b", "'", "\\"));
        // The word is matched regardless of case, and the highlighted text takes the casing of the
        // parameter ("Word").
        assertEquals("Find the <span style='background-color:#FFFF00'>Word</span> here", run("highlightword", "Find the word here", "Word"));
        assertEquals("&lt;a &amp; b&gt;", run("htmlencode", "<a & b>"));
        // Both named entities and numeric ones such as &#62; are decoded.
        assertEquals("<a & b>", run("htmldecode", "&lt;a &amp; b&#62;"));
        assertEquals("a+b%26c", run("urlencode", "a b&c"));
        assertEquals("a b&c", run("urldecode", "a+b%26c"));
        assertEquals("<a name=\"top\">x</a>", run("toanchor", "x", "top"));
        assertEquals("<b>x</b>", run("tobold", "x"));
        assertEquals("<i>x</i>", run("toitalic", "x"));
        assertEquals("<a href=\"http://h\">x</a>", run("tolink", "x", "http://h"));
        assertEquals("<a href=\"mailto:a@b.c?subject=Hi\">me</a>", run("tomailto", "me", "a@b.c", "Hi"));
        assertEquals("<img src='http://chart.apis.google.com/chart?chs=225x125&cht=gom&chd=t:70&chl=70%'>", run("googlemeter", "70"));
        assertEquals("<img src='http://chart.apis.google.com/chart?chs=90x90&cht=qr&chl=xyz&choe=UTF-8'>", run("googleqrcode", "xyz", "90", "90"));
        // With no values, the parameters are the button id, its label and its click handler; the
        // id is also used to name the holder div and the button variable.
        String button = runAll("yuibutton", new String[0], "go", "Go", "onGo");
        assertTrue(button.contains("label: 'Go'") && button.contains("goButton.on('click', 'onGo');") && button.contains("<div id='goHolder'></div>"));

        fails("Not support this formatter.", () -> run("highlight", "x"));
        fails("Formatter accepts single valued parameter.", () -> run("tolink", "x"));
        fails("You passed an incorrect number of arguments to escapecharacter", () -> run("escapecharacter", "x", "'"));
        fails("YuiSplitButton Formatter requires an id parameter.", () -> runAll("yuibutton", new String[0]));
    }

    @Test
    void hashAndEncodingFormatters() throws Exception {
        // Both hashes are Base64-encoded digest bytes, not hexadecimal.
        assertEquals("XUFAKrxLKna5cZ2REBfFkg==", run("md5hash", "hello"));
        assertEquals("qvTGHdzF6KLavt4PO0gs2a6pQ00=", run("sha1hash", "hello"));
        assertEquals("aGVsbG8=", run("base64encode", "hello"));
        assertEquals("hello", run("base64decode", "aGVsbG8="));
        assertEquals("", run("base64encode", ""));
        // Without a parameter the GUID is 32 lower-case hex digits; "true" adds the hyphens of the
        // standard layout.
        assertTrue(run("guid", null).matches("[0-9a-f]{32}"));
        assertTrue(run("guid", null, "true").matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertNotEquals(run("guid", null), run("guid", null));
        // Characters alternate between a digit and a letter, with lower and upper case taking
        // turns among the letters.
        assertTrue(run("randomtext", null, "5").matches("\\d[a-z]\\d[A-Z]\\d"));
        // The shared key and content type are URL-encoded in the query, so "+" becomes %2B and "/"
        // becomes %2F.
        assertEquals("mscs://acct.blob.core.windows.net/box/a.txt?SharedKey=k%2B1&contentType=text%2Fplain",
            run("azurelink", null, "k+1", "acct", "box", "a.txt", "text/plain"));
        assertEquals("s3://bucket.s3.amazonaws.com/a.txt?SharedKey=s&AccessKey=k", run("s3link", null, "s", "k", "bucket", "a.txt"));

        fails("You must provide at least a shared key, account, container, and blob name in order to retrieve a link.",
            () -> run("azurelink", null, "k", "acct", "box"));
        fails("Not support this formatter.", () -> run("captcha", "x"));
    }

    @Test
    void sqlMathFunctions() throws Exception {
        assertEquals("2.0", sql("abs2", "-2"));
        assertEquals("0.0", sql("acos", "1"));
        // An input outside the range -1 to 1 gives null instead of NaN or an error.
        assertNull(sql("acos", "1.5"));
        assertEquals("0.0", sql("asin", "0"));
        assertEquals("0.0", sql("atan", "0"));
        // atn2 keeps the quadrant: (1,1) gives pi/4, and (-1,-1) gives -3pi/4 rather than pi/4.
        assertEquals(String.valueOf(Math.PI / 4), sql("atn2", "1", "1"));
        assertEquals(String.valueOf(-3 * Math.PI / 4), sql("atn2", "-1", "-1"));
        assertEquals("2", sql("ceiling2", "1.2"));
        assertEquals("1.0", sql("cos", "0"));
        assertEquals(0.642092615934, Double.parseDouble(sql("cot", "1")), 1e-12);
        assertEquals("1.0", sql("exp", "0"));
        // @1, @2 refer to the arguments after the expression, counted from 1; here 3*4+1 is 13.
        assertEquals("13", sql("expr2", "@1*@2+1", "3", "4"));
        assertEquals("true", sql("expr2", "@1 >= 2", "3"));
        assertEquals("-2", sql("floor2", "-1.5"));
        assertEquals("3.0", sql("log", "8", "2"));
        assertEquals("3.0", sql("log10", "1000"));
        assertEquals(String.valueOf(Math.PI), sql("pi"));
        assertEquals("1024.0", sql("power", "2", "10"));
        assertEquals(String.valueOf(Math.PI), sql("radians", "180"));
        // The argument seeds the generator, so the same seed gives the same value.
        assertEquals(sql("rand2", "7"), sql("rand2", "7"));
        // The scale of the input is kept (four digits here); a third argument other than 0
        // truncates instead of rounding, giving 1.2300.
        assertEquals("1.2400", sql("round2", "1.2355", "2"));
        assertEquals("1.2300", sql("round2", "1.2355", "2", "1"));
        // A negative length rounds to the left of the point: 123.45 to tens is 120, shown with the
        // input's two decimals.
        assertEquals("120.00", sql("round2", "123.45", "-1"));
        assertEquals("-1", sql("sign", "-3"));
        assertEquals("0.0", sql("sin", "0"));
        assertEquals("4.0", sql("sqrt2", "16"));
        assertEquals("9.0", sql("square", "3"));
        assertEquals("0.0", sql("tan", "0"));

        fails("The value 'x' is not a valid double.", () -> sql("abs2", "x"));
        fails("The value 'x' is not a valid float.", () -> sql("acos", "x"));
        fails("The value 'x' is not a valid double.", () -> sql("atn2", "-1", "x"));
        fails("The value 'x' is not a valid integer.", () -> sql("round2", "1.5", "x"));
        fails("The value 'x' is not a valid integer.", () -> sql("rand2", "x"));
        fails("Formatter does not have valued parameter.", () -> sql("pi", "1"));
        fails("Formatter accepts 1 valued parameter.", () -> sql("floor2"));
        // @2 has no second argument behind it, so evaluation fails and reports the index.
        fails("Unable to evaluate the expr. Index: 2.", () -> sql("expr2", "@2", "1"));
        // Calling exp with no argument raises an exception whose code is "EXP".
        assertEquals("EXP", assertThrows(RSBException.class, () -> sql("exp")).getCode());
    }

    @Test
    void sqlStringFunctions() throws Exception {
        assertEquals("65", sql("ascii", "A"));
        assertEquals("A", sql("char2", "65"));
        // A code outside the one-byte range gives null.
        assertNull(sql("char2", "300"));
        assertEquals("1", sql("charindex", "b", "abcb"));
        // Positions are 1-based; the optional start 2 skips the first "b" and finds the one at 3.
        assertEquals("3", sql("charindex", "b", "abcb", "2"));
        assertEquals("abc", sql("concat", "a", "b", "c"));
        assertEquals("1,234.50", sql("format", "1234.5", "#,##0.00"));
        assertEquals("15/03/2024", sql("format", "2024-03-15", "dd/MM/yyyy"));
        assertEquals("abc", sql("lower", "AbC"));
        assertEquals("ABC", sql("upper", "AbC"));
        assertEquals("x ", sql("ltrim", "  x "));
        assertEquals("  x", sql("rtrim", "  x "));
        assertEquals("\u03bb", sql("nchar", "955"));
        // Patterns use LIKE wildcards: % matches any run and _ exactly one character.
        assertEquals("2", sql("patindex", "%b_d%", "abcd"));
        assertEquals("0", sql("patindex", "%b_d%", "abxxd"));
        // A dot in the pattern is literal rather than a regex wildcard, so "a.b" does not match
        // "acb".
        assertEquals("0", sql("patindex", "%a.b%", "xacb"));
        // The default brackets are added and any closing bracket inside the name is doubled.
        assertEquals("[a]]b]", sql("quotename", "a]b"));
        assertEquals("'ab'", sql("quotename", "ab", "'"));
        assertEquals("a+b", sql("replace2", "a-b", "-", "+"));
        assertEquals("ababab", sql("replicate", "ab", "3"));
        assertEquals("cba", sql("reverse", "abc"));
        assertEquals("ef", sql("right", "abcdef", "2"));
        assertEquals("R163", sql("soundex", "Robert"));
        assertEquals("   ", sql("space", "3"));
        assertEquals("123", sql("str", "123", "5"));
        // A number longer than the width is replaced by that many asterisks.
        assertEquals("***", sql("str", "12345", "3"));
        // The third argument is the number of decimals, so 1.96 rounded to one decimal gives 2.0.
        assertEquals("2.0", sql("str", "1.96", "10", "1"));
        assertEquals("0.15", sql("str", "0.15", "10", "2"));
        // Deletes 3 characters starting at 1-based position 2 ("bcd") and inserts "XY" there.
        assertEquals("aXYef", sql("stuff", "abcdef", "2", "3", "XY"));
        assertEquals("bcd", sql("substring2", "abcdef", "2", "3"));
        assertEquals("955", sql("unicode", "\u03bb"));

        fails("You must provide a positive number for count.", () -> sql("right", "abc", "x"));
        fails("You must specify an integer for start.", () -> sql("stuff", "abc", "x", "1", "y"));
        fails("You must provide a positive number for repeat count.", () -> sql("replicate", "a", "x"));
        fails("You must specify a positive number for length.", () -> sql("substring2", "abc", "1", "-1"));
        fails("Formatter accepts at least 2 valued parameter.", () -> sql("charindex", "b"));
        fails("You must provide a number to convert.", () -> sql("str", "x"));
    }

    @Test
    void sqlDateFunctions() throws Exception {
        String stamp = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
        assertTrue(sql("current_timestamp").matches(stamp));
        assertTrue(sql("getdate").matches(stamp));
        assertTrue(sql("sysdatetime").matches(stamp));
        // The UTC variants add a +0000 offset after the same date-time layout.
        assertTrue(sql("sysutcdatetime").matches(stamp + " \\+0000"));
        assertTrue(sql("getutcdate").matches(stamp + " \\+0000"));
        assertEquals("2024-02-29", sql("eomonth", "2024-02-10"));
        // Adds one month to 2024-01-31 and takes the end of February, which is the 29th in this
        // leap year.
        assertEquals("2024-02-29", sql("eomonth", "2024-01-31", "1"));
        assertEquals("3", sql("month2", "2024-03-15"));
        assertEquals("2024", sql("year2", "2024-03-15"));
        assertEquals("2024-03-15 10:30:00", sql("smalldatetimefromparts", "2024", "3", "15", "10", "30"));
        // Fraction 5 with precision 3 is read as .500; hours, minutes and seconds are printed
        // without zero padding.
        assertEquals("10:5:7.500", sql("timefromparts", "10", "5", "7", "5", "3"));

        fails("start_date is not a valid date.", () -> sql("eomonth", "x"));
        fails("month_to_add must be an integer value.", () -> sql("eomonth", "2024-01-01", "x"));
        fails("Formatter has no arguments.", () -> sql("current_timestamp", "x"));
        fails("Value of hour does not fall into the valid range.", () -> sql("timefromparts", "24", "0", "0", "0", "0"));
        fails("Year is not a valid value.", () -> sql("smalldatetimefromparts", "x", "1", "1", "0", "0"));
    }
}
