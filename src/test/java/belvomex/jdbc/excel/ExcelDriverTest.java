/*
 * Loads the Excel JDBC driver by class name and reaches it only through DriverManager. Connections
 * use either an ExcelFile that another test's helper builds, or a Location folder of script files
 * written by location. The tests check the catalog, the error when no file is given,
 * getPropertyInfo, the refusal of statements without a licence, and the metadata for tables,
 * columns, keys and procedures. The helper column drains a result set into a list that the
 * assertions compare.
 */
package belvomex.jdbc.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The driver as a program loads it: by name, through DriverManager.
 */
class ExcelDriverTest {
  /**
   * Declared on each script's root element so that the rsb: prefix resolves.
   */
  private static final String NS = "xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\"";

  @BeforeAll
  static void loadDriver() throws Exception {
    // Runs once, before any test asks DriverManager for a connection.
    Class.forName("belvomex.jdbc.excel.ExcelDriver");
  }

  // A Location folder whose connect and table-list scripts stand in for the workbook's, with a
  // table script and a procedure script of the user's.
  private static String location(Path dir) throws Exception {
    Files.write(dir.resolve("sys_connect.rsd"), ("<rsb:script " + NS + "><rsb:info title=\"sys_connect\"/></rsb:script>").getBytes(StandardCharsets.UTF_8));
    Files.write(dir.resolve("sys_tables.rsd"), ("<rsb:script " + NS + "><rsb:info title=\"sys_tables\"/></rsb:script>").getBytes(StandardCharsets.UTF_8));
    // People declares Id as an int key and Name as a string, and pushes one row; the key attribute
    // is what later yields the primary key name checked below.
    Files.write(dir.resolve("People.rsd"), ("<rsb:script " + NS + "><rsb:info title=\"People\">"
        + "<attr name=\"Id\" xs:type=\"int\" key=\"true\"/><attr name=\"Name\" xs:type=\"string\"/></rsb:info>"
        + "<rsb:set attr=\"out.Id\" value=\"1\"/><rsb:set attr=\"out.Name\" value=\"Ann\"/><rsb:push item=\"out\"/>"
        + "</rsb:script>").getBytes(StandardCharsets.UTF_8));
    // Hello takes one input, Name, and pushes an item whose Greeting is "Hi " followed by it, so
    // Name X gives "Hi X".
    Files.write(dir.resolve("Hello.rsb"), ("<rsb:script " + NS + "><rsb:info title=\"Hello\">"
        + "<input name=\"Name\"/><output name=\"Greeting\"/></rsb:info>"
        + "<rsb:set attr=\"out.Greeting\" value=\"Hi [_input.Name]\"/><rsb:push item=\"out\"/></rsb:script>").getBytes(StandardCharsets.UTF_8));
    return dir.toString();
  }

  /**
   * Reads the rows to the end and collects the named column as strings in row order; an empty
   * result gives an empty list.
   */
  private static List<String> column(ResultSet rows, String name) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rows.next())
      values.add(rows.getString(name));
    return values;
  }

  @Test
  void connectOpensTheWorkbookAndFailsWithoutExcelFile(@TempDir Path dir) throws Exception {
    Properties settings = new Properties();
    settings.setProperty("ExcelFile", BriroLor.SqlEngineTest.workbook(dir));
    assertEquals("BelvoMex", DriverManager.getConnection("jdbc:belvomex:excel:", settings).getCatalog());
    // A URL with neither ExcelFile nor Location fails at connect time; a Location alone is enough,
    // as a later test shows.
    SQLException error = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:excel:"));
    assertEquals("You must specify an Excel file to connect.", error.getMessage());
  }

  @Test
  void propertyInfoListsTheNineteenPropertiesSortedWithUrlValuesFirst() throws Exception {
    Driver driver = DriverManager.getDriver("jdbc:belvomex:excel:");
    Properties given = new Properties();
    given.setProperty("header", "true");
    given.setProperty("verbosity", "3");
    // The quotes keep the semicolon inside the ExcelFile value instead of ending the property.
    // Header=false in the URL overrides header=true from the Properties, while verbosity, given
    // only in the Properties, still comes through.
    DriverPropertyInfo[] info = driver.getPropertyInfo("jdbc:belvomex:excel:ExcelFile='a;b.xlsx';Header=false", given);
    assertEquals(19, info.length);
    Properties found = new Properties();
    for (int i = 0; i < info.length; i++) {
      // Each name must sort strictly after the previous one, which also rules out duplicates; the
      // lookups below show the names come back in lower case.
      assertTrue(i == 0 || info[i - 1].name.compareTo(info[i].name) < 0);
      found.setProperty(info[i].name, info[i].value);
    }
    assertEquals("a;b.xlsx", found.getProperty("excelfile"));
    assertEquals("false", found.getProperty("header"));
    assertEquals("3", found.getProperty("verbosity"));
    // Orientation was given nowhere, so Vertical is its default.
    assertEquals("Vertical", found.getProperty("orientation"));
  }

  @Test
  void statementsAreRefusedWithoutALicence(@TempDir Path dir) throws Exception {
    Properties settings = new Properties();
    settings.setProperty("Location", location(dir));
    Connection connection = DriverManager.getConnection("jdbc:excel:", settings);
    // No runtime key is set here, and the connection still passes testConnection, yet creating any
    // of the three kinds of statement throws.
    assertEquals("", ExcelDriver.getRTK());
    ((ExcelConnection) connection).testConnection();
    RuntimeException refused = assertThrows(RuntimeException.class, connection::createStatement);
    assertTrue(refused.getMessage().contains("Could not find a valid license"));
    assertThrows(RuntimeException.class, () -> connection.prepareStatement("SELECT * FROM People WHERE Id = ?"));
    assertThrows(RuntimeException.class, () -> connection.prepareCall("Hello"));
  }

  @Test
  void metadataListsScriptTablesColumnsAndProcedures(@TempDir Path dir) throws Exception {
    Connection connection = DriverManager.getConnection("jdbc:excel:Location=" + location(dir));
    DatabaseMetaData meta = connection.getMetaData();
    // The Peo% pattern matches only the People script.
    assertEquals(List.of("People"), column(meta.getTables(null, null, "Peo%", null), "TABLE_NAME"));
    // Columns come back in the order the script's info declares them.
    assertEquals(List.of("Id", "Name"), column(meta.getColumns(null, "Excel", "People", null), "COLUMN_NAME"));
    List<String> procedures = column(meta.getProcedures(null, null, null), "PROCEDURE_NAME");
    // CreateWorksheet is listed beside the folder's Hello, so built-in procedures appear along
    // with the script ones.
    assertTrue(procedures.contains("Hello") && procedures.contains("CreateWorksheet"), procedures.toString());
    // Only the input is listed as a parameter column, with an @ prefix; the output Greeting is
    // not.
    assertEquals(List.of("@Name"), column(meta.getProcedureColumns(null, null, "Hello", null), "COLUMN_NAME"));
    assertEquals("BelvoMex", column(meta.getCatalogs(), "TABLE_CAT").get(0));
  }

  @Test
  void metadataListsTheWorkbooksSheetsColumnsAndProcedures(@TempDir Path dir) throws Exception {
    Connection connection = DriverManager.getConnection("jdbc:excel:ExcelFile=" + BriroLor.SqlEngineTest.workbook(dir));
    DatabaseMetaData meta = connection.getMetaData();
    // The helper's workbook has a single sheet, whose header row gives the three columns.
    assertEquals(List.of("Sheet1"), column(meta.getTables(null, null, null, null), "TABLE_NAME"));
    assertEquals(List.of("Id", "Name", "Score"), column(meta.getColumns(null, null, "Sheet1", null), "COLUMN_NAME"));
    List<String> procedures = column(meta.getProcedures(null, null, null), "PROCEDURE_NAME");
    assertTrue(procedures.containsAll(List.of("CreateWorksheet", "AddNamedRange", "RemoveNamedRange")), procedures.toString());
  }

  @Test
  void keysAndProcedureParametersByTheNamesTheMetadataLists(@TempDir Path dir) throws Exception {
    DatabaseMetaData meta = DriverManager.getConnection("jdbc:excel:ExcelFile=" + BriroLor.SqlEngineTest.workbook(dir)).getMetaData();
    // Id is both the primary key and the only column in the unique index.
    assertEquals(List.of("Id"), column(meta.getPrimaryKeys(null, null, "Sheet1"), "COLUMN_NAME"));
    assertEquals(List.of("Id"), column(meta.getIndexInfo(null, null, "Sheet1", true, false), "COLUMN_NAME"));
    meta = DriverManager.getConnection("jdbc:excel:Location=" + location(dir)).getMetaData();
    // A script table's key is named pk_ followed by the table name.
    assertEquals(List.of("pk_People"), column(meta.getPrimaryKeys(null, null, "People"), "PK_NAME"));
    ResultSet parameter = meta.getProcedureColumns(null, null, "Hello", null);
    assertTrue(parameter.next());
    assertEquals(DatabaseMetaData.procedureNullableUnknown, parameter.getInt("NULLABLE"));
    // The call behind the licence check, wired as ExcelStatement wires its handler.
    BriroLor.DataConnection engine = new BriroLor.DataConnection("");
    engine.setOption("Location", dir.toString());
    engine.open();
    BriroLor.CachedQueryExecutor handler = new BriroLor.CachedQueryExecutor(engine);
    handler.dataStore = new BriroLor.SqlCommandExecutor();
    handler.dataStore.setConnection(engine);
    // The parameter is set under the @Name that the metadata reported, and the execute below picks
    // the value up through the shared handler, so the greeting includes it.
    new BriroLor.EmptyCallableStatement(null, "Hello", handler).setString(parameter.getString("COLUMN_NAME"), "Ann");
    assertEquals(List.of("Hi Ann"), column(handler.execute(BriroLor.Statement2.ofText("Hello")), "Greeting"));
  }
}
