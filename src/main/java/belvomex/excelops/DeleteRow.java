/*
 * Operation that deletes rows from a worksheet, starting at a 1-based row ID, after checking the
 * requested Excel version. ExcelOperations.deleteRows does the work through the context.
 */
package belvomex.excelops;

import BriroLor.ExcelException;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

public class DeleteRow implements RSBOperation {
    /**
     * Inputs are file, version, sheet, ID, count and the recalculation options recalculate,
     * Ignorecalcerror, preevaluateformulas and logfile. The outputs are file and sheet.
     */
    public String info() {
        return "<rsb:info desc='Delete the row by ID in an Excel worksheet.'><ns prefix=excel name=http://www.belvomex.com/ns?ExcelOps/><input name=file desc='The path to the Excel workbook.' required=true/><input name=version desc='The version of Excel you are using.' default='AUTO' values='AUTO,95,97-2003,2007' /><input name=sheet desc='The name of the Excel worksheet.' required='true' default='sheet1'/><input name=ID     desc='The start row index to de deleted from the document. Starts from 1.' required='true'/><input name=count  desc='The count of rows to be deleted from the document.' required='true'/><input name=recalculate     desc='If true, the cell formulas that depend on the changed cells will be recalculated. If not, they will be calculated on the first opening in Excel.' default='true'/><input name=Ignorecalcerror desc='If IgnoreCalcError is set to True the provider will ignore any errors that occur due to formula calculation. If this happens the formula result may be unreliable but other data will be accurate.' default='false' /><input name=preevaluateformulas desc='If true the formulas will be parsed from the beginning.' default='false' /><input name=logfile desc='The logfile used to log errors occurred during the calculation.' default='' /><output name=file   desc='The name of Excel workbook updated.'/><output name=sheet  desc='The name of the Excel worksheet updated.'/></rsb:info>";
    }

    public void exec(RSBContext context) throws RSBException {
        // An unsupported version throws before deleteRows is reached.
        if (WorkbookTemplate.isVersionSupported(context)) {
            // deleteRows gets the whole context, so it reads ID and count from it and writes the
            // outputs back into it.
            ExcelOperations.deleteRows(context);
        } else {
            throw new ExcelException("This version of file is not supported.");
        }
    }
}
