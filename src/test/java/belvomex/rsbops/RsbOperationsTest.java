/*
 * Runs script operations end to end and checks what they push or write. Each test builds a script
 * body, and the run helpers wrap it in the root element, run it in a new session with a table of
 * parameters, and return the rows the script pushed. The tests cover writing and reading items in
 * several formats, vCard encoding, error messages, signing and verifying scripts, listing and
 * describing data scripts, a profile stored in SQLite, answering OData requests, and an
 * authentication call made outside a web request. Files each test needs live in a temporary
 * directory that JUnit provides.
 */
package belvomex.rsbops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import BriroLor.ExecutionArgs;
import BriroLor.ResultCollector;
import BriroLor.RsbSession;
import BriroLor.ScriptFile;
import belvomex.RSBException;
import belvomex.RSBItem;

class RsbOperationsTest {
  /**
   * Opening tag of the script root, with its namespace declaration; run adds the closing tag, so
   * each test passes only the body.
   */
  private static final String RSB = "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">";

  /**
   * JUnit creates a new directory for each test method and removes it afterwards, so files from
   * one test never show up in another.
   */
  @TempDir
  Path dir;

  /** Runs script text through the engine as the driver does and gives the pushed rows. */
  private static Vector run(String code, Hashtable params) throws Exception {
    // Passes no folder, so the test's scripts name their files by full path instead of relative to
    // a folder.
    return run(null, code, params);
  }

  private static Vector run(String folder, String code, Hashtable params) throws Exception {
    return run(folder, code, params, null);
  }

  /**
   * Every overload ends here; it sets up a new session, so no state carries over from one call to
   * the next.
   */
  private static Vector run(String folder, String code, Hashtable params, String profileConnection) throws Exception {
    RsbSession session = new RsbSession(null, null);
    session.reset();
    ((ExecutionArgs) session.getExecution()).getContext().options.profileConnection = profileConnection;
    ResultCollector events = new ResultCollector(session.getExecution(), false);
    // The collector is attached before the script runs, so every row pushed while it runs lands in
    // events.
    session.attach(events);
    session.setParams(params);
    ScriptFile reader = new ScriptFile(null);
    reader.strictMode = false;
    reader.run(folder, "test.rsb", RSB + code + "</rsb:script>", null, null);
    // Runs against the session's own context, so the parameters set above reach the script as
    // _input.
    reader.runWith(((ExecutionArgs) session.getExecution()).getContext());
    return events.getRows();
  }

  /**
   * Reads the arguments as name, value pairs: params("a", "1", "b", "2") gives {a=1, b=2}. An odd
   * count throws at pairs[i + 1], a null name or value makes Hashtable throw, and a repeated name
   * keeps the last value.
   */
  private static Hashtable params(String... pairs) {
    Hashtable params = new Hashtable();
    for (int i = 0; i < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
    return params;
  }

  /**
   * Throws ClassCastException if a pushed row is not an RSBItem.
   */
  private static String attr(Object row, String name) throws RSBException {
    return ((RSBItem) row).getAttr(name);
  }

  @Test
  void readItemAndWriteItemRoundTripEachFormat() throws Exception {
    // Writes each format and reads it back in one script; the ampersand, angle brackets and quotes
    // test escaping, and the null check on format shows the control parameter is not saved as an
    // item value.
    for (String format : new String[] {"XML", "JSON", "RSS", "ATOM"}) {
      String file = dir.resolve("item." + format).toString();
      Vector rows = run("<rsb:call op=\"rsbWriteItem\" input=\"_input\"/>"
          + "<rsb:call op=\"rsbReadItem\" input=\"_input\" output=\"o\" ignoreprefix=\"rsb\"><rsb:push item=\"o\"/></rsb:call>",
          params("file", file, "format", format, "title", "Tea & <cake>", "x:note", "say \"hi\""));
      assertEquals(1, rows.size(), format);
      assertEquals("Tea & <cake>", attr(rows.get(0), "title"), format);
      assertEquals("say \"hi\"", attr(rows.get(0), "x:note"), format);
      assertEquals(null, attr(rows.get(0), "format"), format);
    }
    // vCard with prefix v: the prefixed names v:fn and v:email are written and then read back.
    String card = dir.resolve("card.vcf").toString();
    Vector rows = run("<rsb:call op=\"rsbWriteItem\" input=\"_input\"/>"
        + "<rsb:call op=\"rsbReadItem\" input=\"_input\" output=\"o\" ignoreprefix=\"rsb\"><rsb:push item=\"o\"/></rsb:call>",
        params("file", card, "format", "VCARD", "prefix", "v", "v:fn", "Ann Lee", "v:email", "ann@example.org"));
    String text = Files.readString(Path.of(card));
    // prefixed names are not vCard's own properties: they go out as custom ones
    assertTrue(text.startsWith("BEGIN:VCARD\r\n") && text.contains("\r\nX-CUSTOM-FN:Ann Lee\r\n"), text);
    // Values read back from a vCard get an occurrence suffix; #1 marks the first property with
    // that name.
    assertEquals("Ann Lee", attr(rows.get(0), "X-CUSTOM-FN#1"));
    assertEquals("ann@example.org", attr(rows.get(0), "X-CUSTOM-EMAIL#1"));
  }

  @Test
  void vCardHoldsTheItemsValuesAndReadsThemBack() throws Exception {
    String card = dir.resolve("tel.vcf").toString();
    Vector rows = run("<rsb:call op=\"rsbWriteItem\" input=\"_input\"/>"
        + "<rsb:call op=\"rsbReadItem\" input=\"_input\" output=\"o\" ignoreprefix=\"rsb\"><rsb:push item=\"o\"/></rsb:call>",
        params("file", card, "format", "VCARD", "tel", "+1-555-0199"));
    // Checks the exact text: CRLF line ends, the property name upper-cased as TEL, and nothing
    // else between BEGIN and END.
    assertEquals("BEGIN:VCARD\r\nTEL:+1-555-0199\r\nEND:VCARD\r\n", Files.readString(Path.of(card)));
    // Read back under the lower-case name, with suffix #1.
    assertEquals("+1-555-0199", attr(rows.get(0), "tel#1"));
  }

  @Test
  void vCardWritesAMultiLineNoteAsOneProperty() throws Exception {
    String card = dir.resolve("note.vcf").toString();
    run("<rsb:call op=\"rsbWriteItem\" input=\"_input\"/>", params("file", card, "format", "VCARD", "note", "one\ntwo"));
    // The newline in the value is written as a backslash followed by n, which keeps the note on
    // one line.
    assertEquals("BEGIN:VCARD\r\nNOTE:one\\ntwo\r\nEND:VCARD\r\n", Files.readString(Path.of(card)));
  }

  @Test
  void readAndWriteRefuseMissingFilesExistingFilesAndUnknownFormats() throws Exception {
    String file = dir.resolve("there.xml").toString();
    // An existing file is needed so that writing with overwrite false fails; file + "x" names a
    // file that does not exist.
    Files.writeString(Path.of(file), "<item/>");
    String read = "<rsb:call op=\"rsbReadItem\" input=\"_input\"/>";
    String write = "<rsb:call op=\"rsbWriteItem\" input=\"_input\"/>";
    assertEquals("Unable to find the file specified.",
        assertThrows(RSBException.class, () -> run(read, params("file", file + "x"))).getMessage());
    assertEquals("File exists and overwrite is set to false.",
        assertThrows(RSBException.class, () -> run(write, params("file", file, "overwrite", "false"))).getMessage());
    // The format was given as "csv", but the message shows "CSV", so the name is upper-cased
    // before the check.
    assertEquals("The format 'CSV' is not supported.",
        assertThrows(RSBException.class, () -> run(write, params("file", file, "overwrite", "true", "format", "csv"))).getMessage());
  }

  @Test
  void readItemCountsRepeatedVCardProperties() throws Exception {
    File card = dir.resolve("two.vcf").toFile();
    // Two TEL lines, a TYPE parameter, an ext parameter inside the value, and tel: and geo: URI
    // schemes.
    Files.writeString(card.toPath(), "BEGIN:VCARD\r\nFN:Bo\r\nTEL;TYPE=work:tel:+1-555;ext=12\r\nTEL;TYPE=home:tel:+1-777\r\nGEO:geo:37.38,-122.08\r\nEND:VCARD\r\n");
    Vector rows = run("<rsb:call op=\"rsbReadItem\" input=\"_input\" output=\"o\" ignoreprefix=\"rsb\"><rsb:push item=\"o\"/></rsb:call>",
        params("file", card.toString(), "format", "vcard"));
    // The first TEL becomes tel#1, with the tel: scheme and ;ext=12 removed; the extension comes
    // back on its own as ext#1.
    assertEquals("+1-555", attr(rows.get(0), "tel#1"));
    assertEquals("12", attr(rows.get(0), "ext#1"));
    assertEquals("+1-777", attr(rows.get(0), "tel#2"));
    // The second TEL's TYPE parameter comes back as tel_type#2, matching the occurrence number of
    // its property.
    assertEquals("home", attr(rows.get(0), "tel_type#2"));
    assertEquals("37.38,-122.08", attr(rows.get(0), "geo#1"));
  }

  @Test
  void signScriptThenVerifyScriptAcceptsAndRejectsAChangedScript() throws Exception {
    Path keyFile = dir.resolve("signer.p12");
    Path certificateFile = dir.resolve("signer.cer");
    // Uses a PKCS12 keystore with an RSA key, then exports its certificate so the verify step can
    // be given the signer's certificate.
    keytool("-genkeypair", "-keystore", keyFile.toString(), "-storetype", "PKCS12", "-storepass", "secret",
        "-alias", "signer", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Script Signer");
    keytool("-exportcert", "-keystore", keyFile.toString(), "-storepass", "secret", "-alias", "signer",
        "-file", certificateFile.toString());
    Path script = dir.resolve("s.rsb");
    Files.writeString(script, RSB + "<rsb:set attr=\"a\" value=\"1\"/><rsb:push/></rsb:script>");

    Vector signed = run("<rsb:call op=\"rsbSignScript\" input=\"_input\" output=\"o\" ignoreprefix=\"rsb\"><rsb:push item=\"o\"/></rsb:call>",
        params("file", script.toString(), "key", keyFile + ";secret", "other", "stamp-1"));
    String data = attr(signed.get(0), "data");
    assertEquals("hash-exact", attr(signed.get(0), "hashsemantic"));
    // The signed text replaces the script on disk, so verify reads exactly what rsbSignScript
    // produced.
    Files.writeString(script, data);
    String verify = "<rsb:call op=\"rsbVerifyScript\" input=\"_input\" output=\"o\" ignoreprefix=\"rsb\"><rsb:push item=\"o\"/></rsb:call>";
    Vector rows = run(verify, params("file", script.toString(), "certificate", certificateFile.toString()));
    assertEquals("SUCCESS", attr(rows.get(0), "result"));
    assertEquals("stamp-1", attr(rows.get(0), "other"));
    // Without a certificate, the one the signature carries must chain to a trusted root.
    assertEquals("FAILURE", attr(run(verify, params("file", script.toString())).get(0), "result"));

    // Changes one attribute value after signing, so the hash check must fail.
    Files.writeString(script, data.replace("value=\"1\"", "value=\"2\""));
    rows = run(verify, params("file", script.toString(), "certificate", certificateFile.toString()));
    assertEquals("FAILURE", attr(rows.get(0), "result"));
    assertEquals("The script was changed after it was signed.", attr(rows.get(0), "reason"));
  }

  @Test
  void fileListDirAndGetInfoDescribeTheScriptsThatDataServicesModels() throws Exception {
    Files.writeString(dir.resolve("db.rsd"), RSB + "</rsb:script>");
    Files.writeString(dir.resolve("Customers.rsd"), RSB + "<rsb:info title=\"Customer\"><attr name=\"Id\" key=\"true\" xs:type=\"int\"/>"
        + "<attr name=\"Name\" desc=\"Full name\"/><input name=\"Filter\"/></rsb:info></rsb:script>");
    // Lists every .rsd file in the folder; passing the folder lets the listing use it as its
    // directory.
    Vector files = run(dir.toString(), "<rsb:call op=\"fileListDir\" input=\"_input\"/>", params("mask", "*.rsd"));
    DirectoryListing listing = new DirectoryListing();
    // Setting the path to db.rsd leaves that file out, so Customers.rsd is the only entry, keyed
    // by its file name without the extension, not by its title "Customer".
    listing.path = "db.rsd";
    for (Object file : files) listing.fireItem((RSBItem) file);
    assertEquals(1, listing.entries.size());
    assertEquals("Customers.rsd", listing.entries.get("Customers"));

    // The name is resolved in the folder given as the first argument.
    Vector info = run(dir.toString(), "<rsb:call op=\"rsbGetInfo\" input=\"_input\"/>", params("name", "Customers.rsd"));
    EntityInfo entity = new EntityInfo();
    for (Object item : info) entity.fireItem((RSBItem) item);
    assertEquals("Customer", entity.name);
    // Only attr elements count as columns; the input element Filter does not, so there are 2.
    assertEquals(2, entity.columns.size());
    ColumnInfo id = (ColumnInfo) entity.columns.get(0);
    // Id reports type int from xs:type and is a key from key="true".
    assertEquals("Id/int/true", id.name + "/" + id.dataType + "/" + id.isKey);
    assertEquals("Full name", ((ColumnInfo) entity.columns.get(1)).description);
  }

  @Test
  void profileStoresAndReturnsAttributes() throws Exception {
    Path database = dir.resolve("profile.db");
    // The extra site=north part of the connection string comes back as the attribute profile:site.
    String connection = "Url=jdbc:sqlite:" + database + ";site=north";
    String call = "<rsb:call op=\"rsbProfile\" input=\"_input\" output=\"o\"><rsb:push item=\"o\"/></rsb:call>";
    Vector rows = run(null, call, params("action", "update", "profile:color", "blue"), connection);
    assertEquals("blue", attr(rows.get(0), "profile:color"));
    assertEquals("north", attr(rows.get(0), "profile:site"));
    rows = run(null, call, params("action", "get"), connection);
    assertEquals("blue", attr(rows.get(0), "profile:color"));
    // Checks the database file itself: the row stores the name without the profile: prefix.
    try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:sqlite:" + database);
        java.sql.ResultSet stored = db.createStatement().executeQuery("SELECT name, value FROM profile")) {
      assertTrue(stored.next());
      assertEquals("color=blue", stored.getString(1) + "=" + stored.getString(2));
    }
  }

  @Test
  void dataServicesAnswersAnODataQueryOverAUserScript() throws Exception {
    Files.writeString(dir.resolve("Customers.rsd"), RSB + "<rsb:info title=\"Customers\"><attr name=\"Id\" key=\"true\" xs:type=\"int\"/>"
        + "<attr name=\"Name\"/><input name=\"sql:query\"/><input name=\"sqlp:p0\"/></rsb:info>"
        + "<rsb:set attr=\"query\" value=\"[_input.sql:query]\"/><rsb:set attr=\"p0\" value=\"[_input.sqlp:p0]\"/><rsb:push/></rsb:script>");
    // The path picks Customers.rsd; the script copies its sql:query and sqlp:p0 inputs into the
    // row so the test can see the generated SQL.
    Vector rows = run(dir.toString(), "<rsb:call op=\"rsbDataServices\" input=\"_input\" output=\"o\"><rsb:push item=\"o\"/></rsb:call>",
        params("@x-http-method", "GET", "odata:path", "Customers", "odata:query", "$filter=Name eq 'Ann'&$orderby=Id desc&$top=2"));
    // eq becomes =, the literal 'Ann' becomes parameter @p0, desc becomes DESC, and $top=2 becomes
    // LIMIT 2; the columns come from the script's attr list.
    assertEquals("SELECT Id,Name FROM [Customers] WHERE Name = @p0 ORDER BY Id DESC LIMIT 2", attr(rows.get(0), "query"));
    assertEquals("Ann", attr(rows.get(0), "p0"));
  }

  @Test
  void dataServicesListsEachTableWithItsOwnAttributesOnly() throws Exception {
    Files.writeString(dir.resolve("Staff.rsd"), RSB + "<rsb:info title=\"Staff\"><attr name=\"Id\"/><attr name=\"Age\"/></rsb:info></rsb:script>");
    Files.writeString(dir.resolve("Sheet1.rsd"), RSB + "<rsb:info title=\"Sheet1\"><attr name=\"Score\"/></rsb:info></rsb:script>");
    String call = "<rsb:call op=\"rsbDataServices\" input=\"_input\" output=\"o\"><rsb:push item=\"o\"/></rsb:call>";
    Hashtable columns = new Hashtable();
    // $metadata gives one row per table; the number of odata:cname values equals the number of
    // attr elements in that script.
    for (Object row : run(dir.toString(), call, params("odata:path", "$metadata")))
      columns.put(attr(row, "odata:table"), ((RSBItem) row).getAttrCount("odata:cname"));
    assertEquals(2, columns.get("Staff"));
    assertEquals(1, columns.get("Sheet1"));
    // The service document at "/" has rows with just one attribute each, so no column data leaks
    // into them.
    for (Object row : run(dir.toString(), call, params("odata:path", "/")))
      assertEquals(1, ((RSBItem) row).listAttrs().length);
  }

  @Test
  void authenticateUserWithoutAWebRequestFails() {
    RSBException e = assertThrows(RSBException.class,
        () -> run("<rsb:call op=\"rsbAuthenticateUser\" input=\"_input\"/>", params("username", "u", "password", "p")));
    // The error code is the name of the failed operation.
    assertEquals("rsbAuthenticateUser", e.getCode());
  }

  /** The JDK's keytool makes the signer's key and certificate. */
  private static void keytool(String... arguments) throws Exception {
    Vector command = new Vector();
    // Runs the keytool of the JDK running the tests, found under java.home.
    command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
    for (String argument : arguments) command.add(argument);
    // Sends error output into the same stream, so the assertion message shows everything keytool
    // printed.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    // Reads all output before waitFor, so a full pipe buffer cannot stop the process.
    String output = new String(process.getInputStream().readAllBytes());
    assertEquals(0, process.waitFor(), output);
  }
}
