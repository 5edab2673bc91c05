/*
 * Lists a table's columns by calling the excelGet operation on the given file and sheet or named
 * range. Each item that excelGet fires back becomes one columnname/datatype output row. exec
 * stores the context and empties the list, excelGet's callbacks to fireItem add copies to that
 * list, and exec pushes them once the call returns.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.List;

import belvomex.RSBCallback;
import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBOperation;

/**
 * Lists the columns of one table (a sheet or a named range) of an Excel file, as excelGet
 * describes them. Holds the items between exec and fireItem, so one instance runs one call at a
 * time.
 */
public class TableColumnsOperation implements RSBCallback, RSBOperation {
	private List<RSBItem> items = new ArrayList<RSBItem>();
	/**
	 * Set by exec and used by fireItem to create copies, so fireItem depends on exec having run
	 * first.
	 */
	private RSBContext context;

	public String info() {
		return "<rsb:info desc='Returns the columns of an Excel table for ADO.NET.'><ns prefix='excelado' name='http://www.belvomex.com/ns?ExceladoOps/v2/' /><input name='excelfile' desc='The location of the excel file.' required='true' /><input name='tablename' desc='The name of the sheet or named range.' required='true' /><output name='columnname' desc='The name of the column.' /><output name='datatype' desc='The data type of the column.' /></rsb:info>";
	}

	public void exec(RSBContext context) throws RSBException {
		this.context = context;
		this.items.clear();
		String excelfile = context.getInput("excelfile");
		String tablename = context.getInput("tablename");
		if (excelfile == null || excelfile.equals("")) throw new RSBException("file:name", "An excel file must be specified.");
		if (tablename == null || tablename.equals("")) throw new RSBException("tablename", "A table name must be specified.");

		// The caller's input item is copied first and then file, sheet, limit and recalculate are
		// set on the copy.
		RSBItem input = context.createItem();
		input.copyFrom(context.getInputItem());
		input.setAttr("file", excelfile);
		input.setAttr("sheet", tablename);
		input.setAttr("limit", "1");
		input.setAttr("recalculate", "false");
		context.call("excelGet", input, this);
		// Each item's ColumnName and DataType attributes fill one output row, which pushItem emits
		// before the next item overwrites the outputs.
		for (RSBItem item : items) {
			context.setOutput("columnname", item.getAttr("ColumnName"));
			context.setOutput("datatype", item.getAttr("DataType"));
			context.pushItem();
		}
		// Cleared again after pushing, so the copies are not held until the next exec.
		this.items.clear();
	}

	public void fireItem(RSBItem item) throws RSBException {
		RSBItem copy = this.context.createItem();
		copy.copyFrom(item);
		this.items.add(copy);
	}
}
