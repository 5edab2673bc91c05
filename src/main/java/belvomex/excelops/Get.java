/*
 * Operation that reads and describes a worksheet after checking the requested Excel version.
 * ExcelOperations.readInfo does the reading through the context.
 */
package belvomex.excelops;

import BriroLor.ExcelException;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

public class Get implements RSBOperation {
    public String info() {
        // Headers may sit at TOP, LEFT, BOTTOM or RIGHT, or be absent with NONE or NONEVERTICAL;
        // TOP is the default, and headernames can supply names. The outputs depend on the sheet,
        // plus meta:row.
        return "<rsb:info desc='Describe the specified Excel worksheet.'><ns prefix=excel name=http://www.belvomex.com/ns?ExcelOps/><input name=file desc='The path to the Excel workbook.' required=true/><input name=version desc='The version of Excel you are using.' default='AUTO' values='AUTO,95,97-2003,2007' /><input name=sheet desc='The name of the Excel worksheet.' required='true' default='sheet1'/><input name=headerlocation  desc='Location of the column headers, if any.' values = 'TOP,LEFT,BOTTOM,RIGHT,NONE,NONEVERTICAL' default='TOP'/><input name=headernames     desc='Comma-delimited list of column or row headers that you want to use (i.e. firstName, lastName).'/><input name=recalculate     desc='If true, recalculate the formulas and save the results before returning values.' default='true'/><input name=Ignorecalcerror desc='If ignorecalcerror is set to True the provider will ignore any errors that occur due to formula calculation. If this happens the formula result may be unreliable but other data will be accurate.' default='false' /><input name=preevaluateformulas desc='If true the formulas will be parsed from the beginning.' default='false' /><input name=logfile         desc='The logfile used to log errors occurred during the calculation.' default='' /><output name=* desc='Dependent on the content of the sheet and the range specified.'/><output name=meta:row desc='The index of the row in the excel document.'/></rsb:info>";
    }

    public void exec(RSBContext context) throws RSBException {
        // An unsupported version throws before readInfo is reached.
        if (WorkbookTemplate.isVersionSupported(context)) {
            // readInfo gets the whole context, so its inputs and outputs pass through it.
            ExcelOperations.readInfo(context);
        } else {
            throw new ExcelException("This version of file is not supported.");
        }
    }
}
