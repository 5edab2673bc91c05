/*
 * Operation that names a cell range in a workbook sheet. The newmodel input is checked first, then
 * the requested Excel version, and ExcelOperations.defineName does the work through the context.
 */
package belvomex.excelops;

import BriroLor.ExcelException;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;
import belvomex.RSBUtils;

public class AddNamedRange implements RSBOperation {
    /**
     * Lists file, version, sheet, range and name as the inputs.
     */
    public String info() {
        return "<rsb:info desc='Append a record to an excel sheet.'><ns prefix=excel name=http://www.belvomex.com/ns?ExcelOps/><input name=file desc='The path to the Excel workbook.' required=true/><input name=version desc='The version of Excel you are using.' default='AUTO' values='AUTO,95,97-2003,2007' /><input name=sheet desc='The name of the Excel worksheet.' required='true' default='sheet1'/><input name=range   desc='The range that you want to name(for example: A1:C4).' default='' req='true'/><input name=name    desc='The name you want to set for the range.' default='' req='true'/></rsb:info>";
    }

    public void exec(RSBContext context) throws RSBException {
        // validates the newmodel input; the value itself is not used
        RSBUtils.getAsBool(context.getInput("newmodel"));
        // An unsupported version throws without calling defineName; this runs after the newmodel
        // check, so a newmodel of "maybe" fails first with rsb:StrFormat.
        if (WorkbookTemplate.isVersionSupported(context)) {
            // defineName gets the whole context, so inputs and outputs pass through it rather than
            // through parameters.
            ExcelOperations.defineName(context);
        } else {
            throw new ExcelException("This version of file is not supported.");
        }
    }
}
