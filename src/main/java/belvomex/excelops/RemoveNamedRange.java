/*
 * Operation that removes a range name from a workbook sheet. The newmodel input is checked first,
 * then the requested Excel version, and ExcelOperations.removeName does the work through the
 * context.
 */
package belvomex.excelops;

import BriroLor.ExcelException;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;
import belvomex.RSBUtils;

public class RemoveNamedRange implements RSBOperation {
    public String info() {
        // Lists file, version, sheet and name as the inputs.
        return "<rsb:info desc='Append a record to an excel sheet.'><ns prefix=excel name=http://www.belvomex.com/ns?ExcelOps/><input name=file desc='The path to the Excel workbook.' required=true/><input name=version desc='The version of Excel you are using.' default='AUTO' values='AUTO,95,97-2003,2007' /><input name=sheet desc='The name of the Excel worksheet.' required='true' default='sheet1'/><input name=name    desc='The name you want to set for the range.' default='' req='true'/></rsb:info>";
    }

    public void exec(RSBContext context) throws RSBException {
        // validates the newmodel input; the value itself is not used
        RSBUtils.getAsBool(context.getInput("newmodel"));
        // This runs after the newmodel check, so a newmodel of "maybe" throws rsb:StrFormat even
        // for a supported version, while a null newmodel passes.
        if (WorkbookTemplate.isVersionSupported(context)) {
            // removeName gets the whole context, so it reads its inputs from it.
            ExcelOperations.removeName(context);
        } else {
            throw new ExcelException("This version of file is not supported.");
        }
    }
}
