/*
 * Holds a fixed set of built-in XML scripts in a static table, filled once when the class is
 * initialised, and hands them out by name. The data-table scripts copy connection settings into
 * global attributes, applying defaults where a setting is absent. They then call one named
 * operation and push its output. The utility scripts copy their inputs the same way before calling
 * a single operation. getScript looks up one source by its exact key and getScriptNames lists
 * every key; both read the table the static block has already filled.
 */
package BriroLor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Built-in RSBScript sources, keyed by script file name.
 */
public class ScriptResources 
{
	/**
	 * Maps each upper-case script file name to its full source text. Hashtable compares keys
	 * exactly, so a name that differs only in case finds nothing, and it rejects null keys and
	 * values. Only the static block below writes to it, so its eight entries are fixed once the
	 * class is loaded.
	 */
	private static final Hashtable<String, String> scripts = new Hashtable<String, String>();
	/**
	 * Runs once, on class initialisation, before getScript or getScriptNames can execute, so
	 * callers always see a fully filled table. Each put replaces any earlier entry under the same
	 * key, so keys must stay distinct or a later script overwrites an earlier one.
	 */
	static 
	{
		// Connection test script. It fails with code 501 when the connection has no ExcelFile;
		// otherwise it copies that file to global.excelfile and copies the version if one is set.
		// It then calls exceladoListTables with the global attributes as input.
		scripts.put("SYS_CONNECT.RSD","<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"
			 + "  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">"
			 + "    <input name=\"ExcelFile\" desc=\"The name of the Excel file to connect.\" />"
			 + "  </rsb:info>"
			 + "  <rsb:check attr=\"_connection.ExcelFile\">"
			 + "    <rsb:set attr=\"global.excelfile\" value=\"[_connection.ExcelFile]\" />"
			 + "    <rsb:else>"
			 + "      <rsb:throw code=\"501\" desc=\"You must specify an Excel file to connect.\" />"
			 + "    </rsb:else>"
			 + "  </rsb:check>"
			 + "  "
			 + "  <rsb:check attr=\"_connection.version\">"
			 + "    <rsb:set attr=\"global.version\" value=\"[_connection.version]\"/>"
			 + "  </rsb:check>"
			 + "  "
			 + "  <rsb:call op=\"exceladoListTables\" input=\"global\"/>"
			 + "</rsb:script>");
		
		// Row access script. Absent settings default to AllowFormula true, Header true,
		// Orientation Vertical, Recalculate true and IgnoreCalcError false; ExcelFile is required
		// (501 otherwise). headerlocation is chosen ignoring case: Header true gives TOP for
		// vertical and LEFT otherwise, and any other Header gives NONE for vertical and
		// NONEVERTICAL otherwise, so Header false with Orientation Horizontal yields NONEVERTICAL.
		// GET passes criteria, order and limit to excelQuery. MERGE and DELETE need an input ID
		// (500 otherwise). MERGE and Post turn each input except table, @x-http-method and id into
		// numbered cell/value pairs before calling excelUpdateRow or excelAppend.
		scripts.put("SYS_DATA.RSD",
				  "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">" +
				  "    <rsb:info title=\"sys_data\" description=\"This is a system table which provides data from the specified Excel Spreadsheet. Normally you do not use this table directly. It is used when you access data from custom lists.\">" +	
				  "        <attr name=\"Id\" desc=\"Name of the item being passed in.\" key=\"true\"/>" +
				  "        <input name=\"*\" desc=\"Input varies depending on the table.\"/>" +
				  "        <input name=\"Table\" desc=\"The name of the table.\" required=\"true\"/>" + 
				  "    </rsb:info>" +
				  
				  //Check if we support Formulas in the file.
				  "    <rsb:check attr=\"_connection.AllowFormula\">" +
				  "\t    <rsb:set attr=\"global.AllowFormula\" value=\"[_connection.AllowFormula]\"/>" +
				  "        <rsb:else>" +
				  "            <rsb:set attr=\"global.AllowFormula\" value=\"true\"/>" +
				  "        </rsb:else>" +
				  "    </rsb:check>" +
				  
				  "    <rsb:check attr=\"_connection.Header\">" +
				  "        <rsb:set attr=\"global.Header\" value=\"[_connection.Header]\"/>" +
				  "        <rsb:else>" +
				  "            <rsb:set attr=\"global.Header\" value=\"true\"/>" +
				  "        </rsb:else>" +
				  "    </rsb:check>" +
				    
				  "    <rsb:check attr=\"_connection.Orientation\">" +
				  "        <rsb:set attr=\"global.Orientation\" value=\"[_connection.Orientation]\"/>" +
				  "        <rsb:else>" +
				  "            <rsb:set attr=\"global.Orientation\" value=\"Vertical\" />" +
				  "        </rsb:else>" +
				  "    </rsb:check>" +
				  
				  //Check if we should perform recalculation.
				  "    <rsb:check attr=\"_connection.Recalculate\">" +
				  "        <rsb:set attr=\"global.Recalculate\" value=\"[_connection.Recalculate]\"/>" +
				  "        <rsb:else>" +
				  "            <rsb:set attr=\"global.Recalculate\" value=\"true\"/>" +
				  "        </rsb:else>" +
				  "    </rsb:check>" +
			      
				  //Check whether calculation errors should be ignored.
				  "    <rsb:check attr=\"_connection.IgnoreCalcError\">" +
				  "        <rsb:set attr=\"global.IgnoreCalcError\" value=\"[_connection.IgnoreCalcError]\"/>" +
				  "        <rsb:else>" +
				  "            <rsb:set attr=\"global.IgnoreCalcError\" value=\"false\"/>" +
				  "        </rsb:else>" +
				  "    </rsb:check>" + 
				    
				  //Check if we need to specify the logfile
				  "    <rsb:check attr=\"_connection.Logfile\">" +
				  "        <rsb:set attr=\"global.Logfile\" value=\"[_connection.Logfile]\"/>" +
				  "    </rsb:check>" +
				  
				  "    <rsb:check attr=\"_connection.ExcelFile\">" +
				  "        <rsb:set attr=\"global.file\" value=\"[_connection.ExcelFile]\"/>" +
				  "        <rsb:else>" +
				  "            <rsb:throw code=\"501\" desc=\"You must specify an Excel file to connect.\"/>" +
				  "        </rsb:else>" +
				  "    </rsb:check>" +
				  
				  "    <rsb:check attr=\"_connection.version\">" +
				  "        <rsb:set attr=\"global.version\" value=\"[_connection.version]\"/>" +
				  "    </rsb:check>" +
				  
				  //Checks if we need to auto-discover the column type or not.
				  "    <rsb:check attr=\"_connection.AutoDiscoverColumnType\">" +
				  "        <rsb:set attr=\"global.AutoDiscoverColumnType\" value=\"[_connection.AutoDiscoverColumnType]\"/>" +
				  "    </rsb:check>" +
				  
				  //Checks the way the empty text would be treated.
				  "    <rsb:check attr=\"_connection.EmptyTextMode\">" +
				  "        <rsb:set attr=\"global.EmptyTextMode\" value=\"[_connection.EmptyTextMode]\"/>" +
				  "    </rsb:check>" +
				  
				  "    <rsb:set attr=\"global.excelfile\" value=\"[_connection.ExcelFile]\"/>" +
				  "    <rsb:set attr=\"global.sheet\" value=\"[_input.Table]\"/>" +
				  			  
				  "    <rsb:equals attr=\"global.Header\" value=\"true\" case=\"ignore\">" +
				  
				  "        <rsb:equals attr=\"global.Orientation\" value=\"vertical\" case=\"ignore\">" +
				  "            <rsb:set attr=\"global.headerlocation\" value=\"TOP\" />" +
				  
				  "            <rsb:else>" +
				  "                <rsb:set attr=\"global.headerlocation\" value=\"LEFT\"/>" +
				  "            </rsb:else>" +
				  "        </rsb:equals>" +
				  
				  "        <rsb:else>" +
				  "            <rsb:equals attr=\"global.Orientation\" value=\"vertical\" case=\"ignore\">" +
				  "                <rsb:set attr=\"global.headerlocation\" value=\"NONE\" />" +
				  
				  "                <rsb:else>" +
				  "                    <rsb:set attr=\"global.headerlocation\" value=\"NONEVERTICAL\"/>" +
				  "                </rsb:else>" +
				  "            </rsb:equals>" +
				  "        </rsb:else>" +
				  "    </rsb:equals>" +
			      
				  "    <rsb:set attr=\"global.Id\" value=\"\"/>" +
				  
				  "    <rsb:check attr=\"_input.ID\">" +
				  "        <rsb:set attr=\"global.Id\" value=\"[_input.ID]\"/>" +
				  "    </rsb:check>" +

				  "    <rsb:script method=\"GET\">" +
				  "        <rsb:set attr=\"_meta.sys:attr@name#1\" value=\"id\"/>" +
				  "        <rsb:set attr=\"_meta.sys:attr@key#1\" value=\"true\"/>" +
				  
				  "        <rsb:set attr=\"global.query\" value=\"\"/>" +
				  "        <rsb:set attr=\"global.criteria\" value=\"[_query.Criteriaq]\"/>" +
				  "        <rsb:set attr=\"global.orderby\" value=\"[_query.OrderByq]\"/>" +
				  "        <rsb:set attr=\"global.limit\" value=\"[_query.Limit]\"/>" +
				  
				  "        <rsb:call op=\"excelQuery\" input=\"global\" ignoreprefix=\"excel\" out=\"out\">" +
				  "            <rsb:push item=\"out\"/>" +
				  "        </rsb:call>" +
				  "    </rsb:script>" +
				    
				  "    <rsb:script method=\"MERGE\">" +
				  "        <rsb:check attr=\"_input.ID\">" +
				  "            <rsb:else>" +
				  "                <rsb:throw code=\"500\" desc=\"Id must be provided to do the operation.\"/>" +
				  "            </rsb:else>" +
				  "        </rsb:check>" +
				  
				  "        <rsb:enum item=\"_input\" attr=\"*\">" +
				  "            <rsb:set attr=\"global.bflag\" value=\"true\"/>" +

				  "            <rsb:equals attr=\"_attr\" value=\"table\">" +
				  "                <rsb:set attr=\"global.bflag\" value=\"false\"/>" +
				  "            </rsb:equals>" +
				  
				  "            <rsb:equals attr=\"_attr\" value=\"@x-http-method\">" +
				  "                <rsb:set attr=\"global.bflag\" value=\"false\"/>" +
				  "            </rsb:equals>" +

				  "            <rsb:equals attr=\"_attr\" value=\"id\">" +
				  "                <rsb:set attr=\"global.Id\" value=\"[_value]\"/>" +
				  "                <rsb:set attr=\"global.bflag\" value=\"false\"/>" +
				  "            </rsb:equals>" +
				  
				  "            <rsb:equals attr=\"global.bflag\" value=\"true\">" +
				  "                <rsb:set attr=\"global.cell#\" value=\"[_attr]\"/>" +
				  "\t\t\t\t<rsb:set attr=\"global.value#\" value=\"[_value]\" />" +
				  "            </rsb:equals>" +
				  "        </rsb:enum>" +
				  
				  "        <rsb:call op=\"excelUpdateRow\" input=\"global\" output=\"outi\">" +
				  "            <rsb:set attr=\"toout.Id\" value=\"[global.Id]\"/>" +
				  "            <rsb:push item=\"toout\"/>" +
				  "        </rsb:call>" +
				  "    </rsb:script>" +
				  
				  "    <rsb:script method=\"Post\">" +
				  "        <rsb:enum item=\"_input\" attr=\"*\">" +
				  "            <rsb:set attr=\"global.bflag\" value=\"true\"/>" +
				  
				  "            <rsb:equals attr=\"_attr\" value=\"table\">" +
				  "                <rsb:set attr=\"global.bflag\" value=\"false\"/>" +
				  "            </rsb:equals>" +
				  
				  "            <rsb:equals attr=\"_attr\" value=\"@x-http-method\">" +
				  "                <rsb:set attr=\"global.bflag\" value=\"false\"/>" +
				  "            </rsb:equals>" +
				  
				  "            <rsb:equals attr=\"_attr\" value=\"id\">" +
				  "                <rsb:set attr=\"global.Id\" value=\"[_value]\"/>" +
				  "                <rsb:set attr=\"global.bflag\" value=\"false\"/>" +
				  "            </rsb:equals>" +
				  
				  "            <rsb:equals attr=\"global.bflag\" value=\"true\">" +
				  "                <rsb:set attr=\"global.cell#\" value=\"[_attr]\"/>" +
				  "\t\t\t\t<rsb:set attr=\"global.value#\" value=\"[_value]\" />" +
				  "            </rsb:equals>" +
				  "        </rsb:enum>" +
				  
				  "        <rsb:call op=\"excelAppend\" input=\"global\" output=\"outi\">" +
				  "            <rsb:set attr=\"toout.Id\" value=\"[global.Id]\"/>" +
				  "            <rsb:push item=\"toout\"/>" +
				  "        </rsb:call>" +
				  "    </rsb:script>" +
				  
				  "    <rsb:script method=\"DELETE\">" +
				  "        <rsb:check attr=\"_input.ID\">" +
				  "            <rsb:else>" +
				  "                <rsb:throw code=\"500\" desc=\"Id must be provided to do the operation.\"/>" +
				  "            </rsb:else>" +
				  "        </rsb:check>" +
				  
				  "        <rsb:set attr=\"global.count\" value=\"1\"/>" +
				  
				  "        <rsb:call op=\"excelDeleteRow\" input=\"global\" output=\"outi\">" +
				  "            <rsb:set attr=\"toout.Id\" value=\"[global.Id]\"/>" +
				  "            <rsb:push item=\"toout\"/>" +
				  "        </rsb:call>" +
				  "    </rsb:script>" +
				  "</rsb:script>"
		);
		// Column listing script. It requires ExcelFile, forces recalculate off, ignorecalcerror
		// on, limit 1 and headeronly true, and reads the sheet named by the TableName input
		// through excelGet. Unlike the row script, it sets headerlocation only when the connection
		// has a Header setting, using the same TOP, LEFT, NONE or NONEVERTICAL choice, with
		// Orientation compared against Vertical ignoring case. Each returned column is pushed as
		// not a key and writable. The exception is a column named Id in any case, which is pushed
		// as key and read-only with its own description.
		scripts.put("SYS_TABLECOLUMNS.RSD", 
				  "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">" + 
				  "    <rsb:info title=\"sys_tablecolumns\" description=\"This scripts lists the table-columns.\">" +
				  "        <attr name=\"ColumnName\" desc=\"The name of the column.\"/>" +
				  "        <attr name=\"IsKey\" desc=\"Whether or no the column is a key.\" xs:type=\"boolean\"/>" +
				  "        <attr name=\"SystemDataType\" desc=\"The datatype of the column.\"/>" +
				  "        <attr name=\"IsReadOnly\" desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\"/>" +
				  "        <attr name=\"Description\" desc=\"The description of the column.\"/>" +
				  "        <input name=\"TableName\" desc=\"The name of the table to describe.\"/>" +
				  "    </rsb:info>" +
				  
				  "    <rsb:check attr=\"_connection.ExcelFile\">" +
				  "        <rsb:set attr=\"global.file\" value=\"[_connection.ExcelFile]\"/>" +
				  "        <rsb:else>" +
				  "            <rsb:throw code=\"501\" desc=\"You must specify an Excel file to connect.\"/>" +
				  "        </rsb:else>" +
				  "    </rsb:check>" +
				  
				  "    <rsb:check attr=\"_connection.version\">" +
				  "        <rsb:set attr=\"global.version\" value=\"[_connection.version]\"/>" +
				  "    </rsb:check>" +
				  
				  //Checks if we need to auto-discover the column type or not.
				  "    <rsb:check attr=\"_connection.AutoDiscoverColumnType\">" +
				  "        <rsb:set attr=\"global.AutoDiscoverColumnType\" value=\"[_connection.AutoDiscoverColumnType]\"/>" +
				  "    </rsb:check>" +
				  
				  //Checks the way the empty text would be treated.
				  "    <rsb:check attr=\"_connection.EmptyTextMode\">" +
				  "        <rsb:set attr=\"global.EmptyTextMode\" value=\"[_connection.EmptyTextMode]\"/>" +
				  "    </rsb:check>" +
				  
				  "    <rsb:set attr=\"global.excelfile\" value=\"[_connection.ExcelFile]\"/>" +
				  "\t<rsb:set attr=\"global.recalculate\" value=\"false\"/>" +
				  "    <rsb:set attr=\"global.ignorecalcerror\" value=\"true\"/>" +
				  "    <rsb:set attr=\"global.sheet\" value=\"[_input.TableName]\"/>" +
				  "    <rsb:set attr=\"global.limit\" value=\"1\"/>" +
				  
				  "    <rsb:check attr=\"_connection.Header\">" +
				  "        <rsb:equals attr=\"_connection.Header\" value=\"true\" case=\"ignore\">" +
				  
				  "            <rsb:equals attr=\"_connection.Orientation\" value=\"Vertical\" case=\"ignore\">" +
				  "                <rsb:set attr=\"global.headerlocation\" value=\"TOP\"/>" +
				  
				  "                <rsb:else>" +
				  "                    <rsb:set attr=\"global.headerlocation\" value=\"LEFT\"/>" +
				  "                </rsb:else>" +
				  "            </rsb:equals>" +
				  
				  "            <rsb:else>" +
				  "                <rsb:equals attr=\"_connection.Orientation\" value=\"Vertical\" case=\"ignore\">" +
				  "                    <rsb:set attr=\"global.headerlocation\" value=\"NONE\"/>" +
				  
				  "                    <rsb:else>" +
				  "                        <rsb:set attr=\"global.headerlocation\" value=\"NONEVERTICAL\"/>" +
				  "                    </rsb:else>" +
				  "                </rsb:equals>" +
				  "            </rsb:else>" +
				  "        </rsb:equals>" +
				  "    </rsb:check>" +
				  
				  "    <rsb:set attr=\"global.headeronly\" value=\"true\"/>" +
				  
				  "    <rsb:call op=\"excelGet\" input=\"global\" output=\"out\">" +
				  "        <!--push the primary key column-->" +
				  "        <rsb:set attr=\"column.ColumnName\" value=\"[out.ColumnName]\"/>" +
				  "        <rsb:set attr=\"column.SystemDataType\" value=\"[out.DataType]\"/>" +
				  "        <rsb:set attr=\"column.TableName\" value=\"[_input.TableName]\"/>" +
				  "        <rsb:set attr=\"column.IsKey\" value=\"false\"/>" +
				  "        <rsb:set attr=\"column.IsReadOnly\" value=\"false\"/>" +
				  "        <rsb:set attr=\"column.Description\" value=\"The column is auto generated mapped to a column in the worksheet.\"/>" +
				  
				  "                <rsb:equals attr=\"column.ColumnName\"  value=\"Id\" case=\"ignore\">" +
				  "            <rsb:set attr=\"column.IsKey\" value=\"true\"/>" +
				  "            <rsb:set attr=\"column.IsReadOnly\" value=\"true\"/>" +
				  "            <rsb:set attr=\"column.Description\" value=\"The primary key of the table.\"/>" +
				  "        </rsb:equals>" +
				  
				  "        <rsb:push item=\"column\"/>" +
				  "    </rsb:call>" +
				  "</rsb:script>");
		// Table listing script. It requires ExcelFile and copies the version. When a TableName
		// input is given, it pushes just that one name without calling any operation; otherwise it
		// calls exceladoListTables and pushes one row per returned tablename.
		scripts.put("SYS_TABLES.RSD", 
				  "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"
				+ "  <rsb:info title=\"sys_tables\" description=\"This is a system table which provides a list of tables.\">"
				+ "    <attr name=\"TableName\" desc=\"The name of the table.\" />"
				+ "  </rsb:info>"
				+ "  <rsb:check attr=_connection.ExcelFile>"
				+ "    <rsb:set attr=global.excelfile value=[_connection.ExcelFile] />"
				+ "    <rsb:else>"
				+ "      <rsb:throw code=\"501\" desc=\"You must specify an Excel file to connect.\" />"
				+ "    </rsb:else>"
				+ "  </rsb:check>"
				+ "  "
				+ "  <rsb:check attr=_connection.version>"
				+ "    <rsb:set attr=\"global.version\" value=\"[_connection.version]\"/>"
				+ "  </rsb:check>"
				+ "  "
				+ "  <rsb:check attr=\"_input.TableName\">"
				+ "    <rsb:set attr=\"table.TableName\" value=\"[_input.TableName]\" />"
				+ "    <rsb:push item=\"table\" />"
				+ "    <rsb:else>"
				+ "      <rsb:call op=\"exceladoListTables\" output=\"outTable\" input=\"global\">"
				+ "        <rsb:set attr=\"table.TableName\" value=\"[outTable.tablename]\" />"
				+ "        <rsb:push item=\"table\" />"
				+ "      </rsb:call>"
				+ "    </rsb:else>"
				+ "  </rsb:check>"
				+ "</rsb:script>");
		// View listing script. It holds only an info block declaring a TableName input with an
		// empty default, and has no set, call or push steps, so running it pushes no rows.
		scripts.put("SYS_VIEWS.RSD", 
					"<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"
				  + "  <rsb:info title=\"Sys_Views\" description=\"This is a system table which provides a listing of views.  By default, there are no views for the Excel Data Provider.\">"
				  + "    <input name=\"TableName\" desc=\"The name of the table to filter.\" default=\"\" />"
				  + "  </rsb:info>"
				  + "</rsb:script>");
		// Named-range creation script. It copies the file, sheet, range and name inputs, plus the
		// connection version when set, into global attributes, then calls excelAddNamedRange and
		// pushes its output. All four inputs are declared required, and sheet is declared with a
		// default of sheet1.
		scripts.put("ADDNAMEDRANGE.RSB", 
					"<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">" 
				  + "  <rsb:info title=\"AddNamedRange\" description=\"Add a new named range in an excel workbook.\">"
				  + "    <input name=\"file\"        desc=\"The path to the Excel workbook.\" required=\"true\" />"
				  + "    <input name=\"sheet\"       desc=\"The name of the Excel worksheet you want to create the Named Range in.\" default=\"sheet1\" required=\"true\"/>"
				  + "    <input name=\"range\"       desc=\"The range that you want to name (for example: A1:C4).\" required=\"true\" />"
				  + "\t<input name=\"name\"        desc=\"The name you want to set for the range.\" required=\"true\" />"
				  + "    "
				  + "    <output name=\"name\"       desc=\"The custom name created.\" />"
				  + "    <output name=\"range\"      desc=\"The range specified by the name.\" />"
				  + "  </rsb:info>"
				  + "  <rsb:set attr=\"global.file\"  value=\"[_input.file]\" />"
				  + "  <rsb:set attr=\"global.sheet\" value=\"[_input.sheet]\" />"
				  + "  <rsb:set attr=\"global.range\" value=\"[_input.range]\" />"
				  + "  <rsb:set attr=\"global.name\"  value=\"[_input.name]\" />"
				  + "  "
				  + "  <rsb:check attr=_connection.version>"
				  + "    <rsb:set attr=\"global.version\" value=\"[_connection.version]\"/>"
				  + "  </rsb:check>"
				  + "\t\t"
				  + "  <rsb:call op=\"excelAddNamedRange\" input=global output=\"out\" ignoreprefix=\"excel\">"
				  + "    <rsb:push item=out />"
				  + "  </rsb:call>"
				  + "</rsb:script>");
		// Worksheet creation script. File and sheet are copied unconditionally, while columnnames
		// and overwrite are copied only when supplied, so an omitted input leaves that global
		// attribute unset rather than empty. After excelCreate, file and sheet are set from its
		// excel:file and excel:sheet results. The info block notes the sheet name may differ from
		// the one requested if it conflicts with an existing sheet.
		scripts.put("CREATEWORKSHEET.RSB", 
					"<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">" 
				  + "  <rsb:info title=\"CreateWorksheet\" description=\"Creates a new worksheet in an excel workbook. If the workbook does not exist, the workbook will also be created.\">"
				  + "    <input name=\"file\"        desc=\"The path to the Excel workbook.\" required=\"true\" />"
				  + "    <input name=\"sheet\"       desc=\"The name of the Excel worksheet to create inside the workbook.\" default=\"sheet1\" required=\"true\"/>"
				  + "    <input name=\"columnnames\" desc=\"Comma-separated list of column names to add to the new spreadsheet. Column names cannot contain whitespace.\" />"
				  + "\t<input name=\"overwrite\"   desc=\"If true, the file will get overwritten if it already exists.\" />"
				  + "    "
				  + "    <output name=\"file\"       desc=\"The name of Excel workbook that has been updated.\" />"
				  + "    <output name=\"sheet\"      desc=\"The name of the Excel worksheet created inside the workbook. May be different from the 'sheet' specified if the name conflicts with an existing sheet.\" />"
				  + "  </rsb:info>"
				  + "  <rsb:set attr=global.file value=\"[_input.file]\" />"
				  + "  <rsb:set attr=global.sheet value=\"[_input.sheet]\" />"
				  + "  <rsb:check attr=\"_input.columnnames\">"
				  + "\t<rsb:set attr=global.columnnames value=\"[_input.columnnames]\" />"
				  + "  </rsb:check>"
				  + "  <rsb:check attr=\"_input.overwrite\">"
				  + "\t<rsb:set attr=global.overwrite value=\"[_input.overwrite]\" />"
				  + "  </rsb:check>"
				  + "  <rsb:check attr=_connection.version>"
				  + "    <rsb:set attr=\"global.version\" value=\"[_connection.version]\"/>"
				  + "  </rsb:check>"
				  + "\t\t"
				  + "  <rsb:call op=\"excelCreate\" input=global output=\"out\">"
				  + "    <rsb:set attr=\"file\" value=\"[excel:file]\"/>"
				  + "    <rsb:set attr=\"sheet\" value=\"[excel:sheet]\"/>"
				  + "  </rsb:call>"
				  + "</rsb:script>");
		// Named-range removal script. It copies file, sheet and name, plus the connection version
		// when set, then calls excelRemoveNamedRange and pushes its output. Unlike the other
		// utility scripts, file is not declared required here.
		scripts.put("REMOVENAMEDRANGE.RSB", 
					"<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">" 
				  + "  <rsb:info title=\"RemoveNamedRange\" description=\"Remove a named range from an excel workbook.\">"
				  + "    <input name=\"file\"        desc=\"The path to the Excel workbook.\" />"
				  + "    <input name=\"sheet\"       desc=\"The name of the Excel worksheet where the Named Range is located.\" default=\"sheet1\" required=\"true\"/>"
				  + "\t<input name=\"name\"        desc=\"The named range you want to delete from the workbook.\" required=\"true\" />"
				  + "    <output name=\"name\"       desc=\"The name range that was deleted.\" />"
				  + "  </rsb:info>"
				  + "  <rsb:set attr=\"global.file\" value=\"[_input.file]\" />"
				  + "  <rsb:set attr=\"global.sheet\" value=\"[_input.sheet]\" />"
				  + "  <rsb:set attr=\"global.name\"  value=\"[_input.name]\" />"
				  + "  "
				  + "  <rsb:check attr=_connection.version>"
				  + "    <rsb:set attr=\"global.version\" value=\"[_connection.version]\"/>"
				  + "  </rsb:check>"
				  + "\t\t"
				  + "  <rsb:call op=\"excelRemoveNamedRange\" input=global output=\"out\" ignoreprefix=\"excel\">"
				  + "    <rsb:push item=out />"
				  + "  </rsb:call>"
				  + "</rsb:script>");
	}

	/**
	 * Private, so the class is used only through its static methods; nothing in this class creates
	 * an instance.
	 */
	private ScriptResources() {
		super();
	}

	/**
	 * Returns the source stored under scriptName, or null when the key is absent. The match is
	 * exact and case-sensitive, so SYS_DATA.RSD is found but sys_data.rsd is not. A null name
	 * makes Hashtable throw NullPointerException instead of returning null.
	 */
	public static String getScript(String scriptName) {
        // Stays null when the name is not a key, which is the only way this method returns null.
        String result = null;
        // containsKey and get are two separate synchronized calls. No method here removes entries
        // after initialisation, so a key found by the first call is still present for the second.
        if (scripts.containsKey(scriptName))
            result = scripts.get(scriptName);
        // Returns the table's own String, which is immutable, so callers cannot alter the stored
        // script through it.
        return result;
	}

	/**
	 * Builds a new array holding every key of the table, one per script. The order follows the
	 * Hashtable enumeration, not insertion order, so callers needing a stable order must sort the
	 * result.
	 */
	public static String[] getScriptNames() {
		// Raw Enumeration over the keys, which is why each element is cast below.
		Enumeration enumeration = scripts.keys();
		// Sized from the table's count before enumerating. This matches the number of keys
		// enumerated only because the table does not change after the static block; otherwise the
		// array could overflow or keep null slots.
		String[] names = new String[scripts.size()];
		int i = 0;
		// Visits each key once, filling slots 0 through size minus one; with the eight scripts, i
		// ends at 8.
		while (enumeration.hasMoreElements()) {
			// The cast cannot fail, because only String keys are ever put into the table.
			names[i++] = (String) enumeration.nextElement();
		}
		// The array is built fresh on each call, so a caller that changes it does not affect the
		// table or later calls.
		return names;
	}

}
