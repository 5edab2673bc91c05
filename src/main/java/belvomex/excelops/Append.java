/*
 * Operation that appends a row of values to a workbook sheet, or writes them at a given range or
 * start cell. It checks the requested Excel version, then hands the whole context to
 * ExcelOperations.insertRow.
 */
package belvomex.excelops;

import BriroLor.ExcelException;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

public class Append implements RSBOperation {
    /**
     * Inputs are file, version, sheet, range, value#, allowformula, recalculate, ignorecalcerror,
     * preevaluateformulas and logfile. The outputs are file, sheet and ID, the index of the
     * appended row. An empty range means appending at the end of the sheet.
     */
    public String info() {
        return "<rsb:info desc='Append a record to an excel sheet.'><ns prefix=excel name=http://www.belvomex.com/ns?ExcelOps/><input name=file desc='The path to the Excel workbook.' required=true/><input name=version desc='The version of Excel you are using.' default='AUTO' values='AUTO,95,97-2003,2007' /><input name=sheet desc='The name of the Excel worksheet.' required='true' default='sheet1'/><input name=range   desc='The range that you want to set(for example: A1:C4) or the start cell from which you want to append new cells(for example, A1). Leave it empty to append at the end.' default=''/><input name=value#  desc='The values you want to set to the range.' default='' required='true'/><input name=allowformula    desc='If true, the cell value starts with equal sign(=) will be treated as formula.' default='true'/><input name=recalculate     desc='If true, the cell formulas that depend on the changed cells will be recalculated. If not, they will be calculated on the first opening in Excel.' default='true'/><input name=ignorecalcerror desc='If IgnoreCalcError is set to True the provider will ignore any errors that occur due to formula calculation. If this happens the formula result may be unreliable but other data will be accurate.' default='false' /><input name=preevaluateformulas desc='If true the formulas will be parsed from the beginning.' default='false' /><input name=logfile desc='The logfile used to log errors occurred during the calculation.' default='' /><output name=file   desc='The name of Excel workbook updated.'/><output name=sheet  desc='The name of the Excel worksheet updated.'/><output name=ID  desc='The index of the row appended to the document'/></rsb:info>";
    }

    public void exec(RSBContext context) throws RSBException {
        // The version is checked first, so an unsupported version throws before insertRow is
        // reached.
        if (WorkbookTemplate.isVersionSupported(context)) {
            // insertRow receives the full context, which carries both the inputs it reads and the
            // outputs it sets.
            ExcelOperations.insertRow(context);
        } else {
            throw new ExcelException("This version of file is not supported.");
        }
    }
}
