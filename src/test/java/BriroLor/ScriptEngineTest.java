package BriroLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvomex.RSBBasicItem;
import belvomex.RSBException;
import belvomex.RSBItem;

class ScriptEngineTest {
  private static final String RSB = "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">";

  /** Runs script text as DataConnection.executeCall does and gives the pushed rows. */
  private static Vector run(String code, Hashtable params, Hashtable connection) throws Exception {
    RsbSession session = new RsbSession(null, null);
    session.reset();
    ResultCollector events = new ResultCollector(session.getExecution(), false);
    session.attach(events);
    if (connection != null)
      session.setItems(new RSBBasicItem[] {new ConnectionItem(connection, "test")});
    session.setParams(params == null ? new Hashtable() : params);
    ScriptFile reader = new ScriptFile(null);
    reader.run(null, "test.rsb", code, null, null);
    reader.runWith(((ExecutionArgs) session.getExecution()).getContext());
    return events.getRows();
  }

  private static String attr(Object row, String name) throws RSBException {
    return ((RSBItem) row).getAttr(name);
  }

  @Test
  void scriptPushesItemsOfCheckEqualsEnumSetAndCall() throws Exception {
    Hashtable params = new Hashtable();
    params.put("xa", "hello");
    params.put("xb", "World");
    Vector rows = run(RSB
        + "<rsb:check attr=_input.count><rsb:set attr=global.count value=[_input.count]/>"
        + "<rsb:else><rsb:set attr=global.count value=2/></rsb:else></rsb:check>"
        + "<rsb:enum item=_input attr=x*><rsb:set attr=global.names# value=\"[_attr]=[_value]\"/></rsb:enum>"
        + "<rsb:call op=testRows input=global out=o ignoreprefix=test>"
        + "  <rsb:equals attr=o.row value=R2 case=ignore><rsb:set attr=o.second value=yes/></rsb:equals>"
        + "  <rsb:set attr=o.first value=[global.names#1]/>"
        + "  <rsb:push item=o/>"
        + "</rsb:call></rsb:script>", params, null);
    assertEquals(2, rows.size());
    assertEquals("r1", attr(rows.get(0), "row"));
    assertEquals(null, attr(rows.get(0), "second"));
    assertEquals("xa=hello", attr(rows.get(0), "first"));
    assertEquals("r2", attr(rows.get(1), "row"));
    assertEquals("yes", attr(rows.get(1), "second"));
  }

  @Test
  void throwGivesItsCodeAndMessage() {
    RSBException e = assertThrows(RSBException.class,
        () -> run(RSB + "<rsb:throw code=\"42\" desc=\"Bad [_input.what].\"/></rsb:script>", params("what", "input"), null));
    assertEquals("42", e.getCode());
    assertEquals("Bad input.", e.getMessage());
  }

  @Test
  void embeddedConnectScriptWithoutExcelFileFailsWith501() {
    RSBException e = assertThrows(RSBException.class,
        () -> run(ScriptResources.getScript("SYS_CONNECT.RSD"), null, new Hashtable()));
    assertEquals("501", e.getCode());
    assertEquals("You must specify an Excel file to connect.", e.getMessage());
  }

  @Test
  void connectionSettingsAreReadWithoutCase() throws Exception {
    Hashtable connection = new Hashtable();
    connection.put("excelfile", "book.xlsx");
    Vector rows = run(RSB + "<rsb:check attr=_connection.ExcelFile><rsb:set attr=f value=[_connection.ExcelFile]/><rsb:push/></rsb:check></rsb:script>",
        null, connection);
    assertEquals("book.xlsx", attr(rows.get(0), "f"));
  }

  @Test
  void callWithoutPushInItsBodyPushesTheOutput() throws Exception {
    Vector rows = run(RSB + "<rsb:call op=testRows input=_input output=o><rsb:set attr=\"n\" value=\"[num]+[test:row]\"/></rsb:call></rsb:script>",
        params("count", "2"), null);
    assertEquals(2, rows.size());
    assertEquals("2+r2", attr(rows.get(1), "n"));
  }

  @Test
  void selectRunsTheMatchingCaseOrTheDefault() throws Exception {
    String code = RSB + "<rsb:select value=[_input.v]><rsb:case value=a><rsb:set attr=r value=A/></rsb:case>"
        + "<rsb:default><rsb:set attr=r value=other/></rsb:default></rsb:select><rsb:push/></rsb:script>";
    assertEquals("A", attr(run(code, params("v", "a"), null).get(0), "r"));
    assertEquals("other", attr(run(code, params("v", "b"), null).get(0), "r"));
  }

  @Test
  void tryCatchHandlesMatchingCodesAndRunsFinally() throws Exception {
    Vector rows = run(RSB + "<rsb:try><rsb:throw code=x1 desc=boom/>"
        + "<rsb:catch code=y*><rsb:set attr=r value=wrong/></rsb:catch>"
        + "<rsb:catch code=x*><rsb:set attr=r value=\"[_code]:[_message]\"/></rsb:catch>"
        + "<rsb:finally><rsb:set attr=f value=done/></rsb:finally></rsb:try><rsb:push/></rsb:script>", null, null);
    assertEquals("x1:boom", attr(rows.get(0), "r"));
    assertEquals("done", attr(rows.get(0), "f"));
    RSBException e = assertThrows(RSBException.class,
        () -> run(RSB + "<rsb:try><rsb:throw code=z desc=left/><rsb:catch code=x><rsb:push/></rsb:catch></rsb:try></rsb:script>", null, null));
    assertEquals("z", e.getCode());
  }

  @Test
  void infoDescribesTheScriptAndFillsDefaults() throws Exception {
    ContextInfo element = (ContextInfo) parse("<test xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\"><rsb:info title=T desc=D>"
        + "<input name=a required=true/><input name=b default=x/><attr name=Id key=true xs:type=int/></rsb:info></test>").getChildren().get(0);
    InfoTag tag = (InfoTag) element.handler;
    OperationInfo info = tag.getInfo();
    RequestContext context = new RequestContext();
    Vector rows = new Vector();
    context.addListener(rows::add);
    info.writeInfo(context);
    assertEquals("T", attr(rows.get(0), "info:name"));
    assertEquals("output", attr(rows.get(3), "info:type"));
    assertEquals("true", attr(rows.get(3), "info:iskey"));
    assertEquals("int", attr(rows.get(3), "info:datatype"));
    NamespaceAttributes args = new NamespaceAttributes();
    assertThrows(RSBException.class, () -> info.readArguments(args, context));
    args.setValue("a", "1");
    assertEquals("x", info.readArguments(args, context).getValue("b"));
  }

  @Test
  void scriptFilesAreCalledAsOperations(@TempDir Path folder) throws Exception {
    File lib = folder.resolve("double.rsb").toFile();
    Files.writeString(lib.toPath(), RSB + "<rsb:set attr=out.v value=\"[_input.v][_input.v]\"/><rsb:push item=out/></rsb:script>");
    Vector rows = run(RSB + "<rsb:import op=twice file=\"" + lib.getPath() + "\"/><rsb:set attr=in.v value=ab/>"
        + "<rsb:call op=twice input=in out=r><rsb:push item=r/></rsb:call></rsb:script>", null, null);
    assertEquals("abab", attr(rows.get(0), "v"));
    rows = run(RSB + "<rsb:set attr=in.v value=c/><rsb:call op=\"" + lib.getPath() + "\" input=in out=r><rsb:push item=r/></rsb:call></rsb:script>", null, null);
    assertEquals("cc", attr(rows.get(0), "v"));
  }

  @Test
  void printWritesTextUntilExit() throws Exception {
    RsbSession session = new RsbSession(null, null);
    session.setParams(params("n", "world"));
    ScriptFile reader = new ScriptFile(null);
    reader.run(null, "print.rsb", RSB + "<rsb:print literal=false printtofeed=false>Hello, [_input.n | upper]! </rsb:print>text [_input.n]<rsb:exit/>never</rsb:script>", null, null);
    RequestContext context = ((ExecutionArgs) session.getExecution()).getContext();
    reader.runWith(context);
    assertEquals("Hello, WORLD! text world", context.getOutputStream().toString());
  }

  @Test
  void restrictionsOfAnOuterSectionApplyToItsOnlyInnerSection() throws Exception {
    String inner = RSB + "<rsb:set attr=a value=1/><rsb:push/></rsb:script></rsb:script>";
    assertEquals(0, run(RSB + "<rsb:restrict users=\"*\"/>" + inner, null, null).size());
    assertEquals(1, run(RSB + "<rsb:restrict users=\"?\"/>" + inner, null, null).size());
  }

  @Test
  void cachePriorityNotRemovableIsTaken() throws Exception {
    parse(RSB + "<rsb:cache key=k priority=NotRemovable/></rsb:script>");
  }

  @Test
  void mapCopiesAttributesAndRenderFormatsAnItem() throws Exception {
    RsbSession session = new RsbSession(null, null);
    ScriptFile reader = new ScriptFile(null);
    reader.run(null, "map.rsb", RSB + "<rsb:set attr=a.x value=1/><rsb:set attr=a.p:y value=2/><rsb:set attr=a.p:z value=3/>"
        + "<rsb:map from=a to=b map=\"v x\"/><rsb:map from=a to=c map=\"q:* p:*\"/>"
        + "<rsb:render item=b formatter=pairs params=\";\"/>|<rsb:render item=c formatter=pairs params=\";\"/></rsb:script>", null, null);
    RequestContext context = ((ExecutionArgs) session.getExecution()).getContext();
    reader.runWith(context);
    assertEquals("v=1|q:y=2;q:z=3", context.getOutputStream().toString());
  }

  @Test
  void formatterChainInAValue() throws Exception {
    Vector rows = run(RSB + "<rsb:set attr=a value=\"[_input.name | right(3) | UPPER]!\"/><rsb:push/></rsb:script>",
        params("name", "engine"), null);
    assertEquals("INE!", attr(rows.get(0), "a"));
    assertEquals("A]B", attr(run(RSB + "<rsb:set attr=a value=\"['a]b' | upper]\"/><rsb:push/></rsb:script>", null, null).get(0), "a"));
    RSBException e = assertThrows(RSBException.class,
        () -> run(RSB + "<rsb:set attr=a value=\"[_input.name | right]\"/></rsb:script>", params("name", "x"), null));
    assertEquals("Formatter accepts 2 valued parameter.", e.getMessage());
    assertThrows(FormatException.class, () -> parse(RSB + "<rsb:set attr=a value=\"[_input.name | right(3)\"/></rsb:script>"));
  }

  @Test
  void operationsAreFoundByName() throws Exception {
    RequestContext context = new RequestContext();
    assertTrue(context.getLoader().loadOperation("testRows", context) instanceof belvomex.testops.Rows);
    assertTrue(context.getLoader().loadOperation("exceladoListTables", context) instanceof belvomex.exceladoops.ListTables);
    RSBException e = assertThrows(RSBException.class, () -> context.getLoader().loadOperation("testMissing", context));
    assertEquals("The operation 'testMissing' could not be found.", e.getMessage());
    assertEquals("excelops.Query", XmlUtil.resolveName("excelQuery"));
  }

  @Test
  void procedureCallsOperationsWithTheirDefaultsAndItsInputsAndReadsTheirPrefixedOutputs(@TempDir Path dir) throws Exception {
    String book = SqlEngineTest.workbook(dir);
    // excelListSheets gets the procedure's file through _input; excelGet's info defaults headerlocation to TOP
    Files.writeString(dir.resolve("Columns.rsb"), RSB + "<rsb:info title=Columns><input name=file/></rsb:info>"
        + "<rsb:call op=excelListSheets input=_input out=s><rsb:set attr=s.file value=[_input.file]/>"
        + "<rsb:call op=excelGet input=s><rsb:push/></rsb:call></rsb:call></rsb:script>");
    CachedQueryExecutor handler = SqlEngineTest.handler(SqlEngineTest.engine("ExcelFile", book, "Location", dir.toString()));
    new EmptyCallableStatement(null, "Columns", handler).setString("file", book);
    ResultSet columns = handler.execute(Statement2.ofText("Columns"));
    List<String> names = new ArrayList<>();
    while (columns.next())
      names.add(columns.getString("excel:ColumnName"));
    assertEquals(List.of("Id", "Name", "Score"), names);
  }

  @Test
  void scriptCalledFromAProcedureReadsTheConnectionItem(@TempDir Path dir) throws Exception {
    String book = SqlEngineTest.workbook(dir);
    Files.writeString(dir.resolve("Outer.rsb"), RSB + "<rsb:info title=Outer><output name=f/></rsb:info>"
        + "<rsb:call op=ConnIn.rsd out=r><rsb:push item=r/></rsb:call></rsb:script>");
    Files.writeString(dir.resolve("ConnIn.rsd"), RSB + "<rsb:set attr=x.f value=unset/>"
        + "<rsb:check attr=_connection.ExcelFile><rsb:set attr=x.f value=[_connection.ExcelFile]/></rsb:check><rsb:push item=x/></rsb:script>");
    CachedQueryExecutor handler = SqlEngineTest.handler(SqlEngineTest.engine("ExcelFile", book, "Location", dir.toString()));
    new EmptyCallableStatement(null, "Outer", handler);
    ResultSet outer = handler.execute(Statement2.ofText("Outer"));
    assertTrue(outer.next());
    assertEquals(book, outer.getString("f"));
  }

  @Test
  void misplacedOrUnknownKeywordsAreRefused() {
    assertThrows(FormatException.class, () -> parse(RSB + "<rsb:else/></rsb:script>"));
    ScriptFile strict = new ScriptFile(null);
    strict.text = "<rsb:check attr=a><rsb:nosuch/></rsb:check>";
    FormatException e = assertThrows(FormatException.class, strict::parse);
    assertEquals("Unknown keyword rsb:nosuch.", e.getMessage());
  }

  private static ContextInfo parse(String code) throws RSBException {
    ScriptFile reader = new ScriptFile(null);
    reader.text = code;
    reader.parse();
    return reader.document;
  }

  private static Hashtable params(String name, String value) {
    Hashtable table = new Hashtable();
    table.put(name, value);
    return table;
  }
}
