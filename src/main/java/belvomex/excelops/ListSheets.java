/*
 * Operation that lists a workbook's worksheets, and optionally its custom names, after checking
 * the requested Excel version. ExcelOperations.listSheets produces the results.
 */
package belvomex.excelops;

import BriroLor.ExcelException;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

public class ListSheets implements RSBOperation {
    public String info() {
        // Returned sheet names end with $, which other operations do not require.
        return "<rsb:info desc='Lists the worksheets in a specified Excel workbook.'><ns prefix=excel name=http://www.belvomex.com/ns?ExcelOps/><input name=file desc='The path to the Excel workbook.' required=true/><input name=version desc='The version of Excel you are using.' default='AUTO' values='AUTO,95,97-2003,2007' /><input name='includecustomnames' desc='determines whether to include the custom names in the result.' def='false'/><output name=sheet  desc='The name of the Excel worksheet. Note that the name ends with $. This is not required when specifying worksheet names to other operations.' required=true/></rsb:info>";
    }

    public void exec(RSBContext context) throws RSBException {
        // An unsupported version throws before listSheets is reached.
        if (WorkbookTemplate.isVersionSupported(context)) {
            ExcelOperations.listSheets(context);
        } else {
            throw new ExcelException("This version of file is not supported.");
        }
    }
}
