/*
 * Operation that creates a worksheet, empty or filled from a feed URL, after checking the
 * requested Excel version. ExcelOperations.createWorkbook does the work through the context.
 */
package belvomex.excelops;

import BriroLor.ExcelException;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

public class Create implements RSBOperation {
    /**
     * Inputs cover file, version, overwrite, sheet, feed, map:* column mappings, and columnnames
     * for an empty sheet. The sheet output can differ from the sheet requested if that name is
     * already taken.
     */
    public String info() {
        return "<rsb:info desc='Create a new Excel worksheet and, optionally, populate it using the specified RSS feed.'><ns prefix=excel name=http://www.belvomex.com/ns?ExcelOps/><input name=file desc='The path to the Excel workbook.' required=true/><input name=version desc='The version of Excel you are using.' default='AUTO' values='AUTO,95,97-2003,2007' /><input name=overwrite   desc='Indicates whether to overwrite the file if it already exists.' value='true,false' def='false'/><input name=sheet       desc='The name of the Excel worksheet to create inside the workbook.' default='sheet1' required='true'/><input name=feed        desc='URL to the RSS feed to be inserted into the new Excel worksheet. If not specified an empty spreadsheet is created.'/><input name=map:*       desc='Column mappings if you wish the column headers in the worksheet to be different from those coming from the feed.'/><input name=columnnames desc='Comma-separated list of column names if are creating an empty spreadsheet, that is, not specifying &apos;feed&apos;. Column names cannot contain whitespace.'/><output name=file       desc='The name of Excel workbook updated.' /><output name=sheet      desc='The name of the Excel worksheet to created inside the workbook. May be different from the &apos;sheet&apos; specified if the name conflicts with one already existing.' /></rsb:info>";
    }

    public void exec(RSBContext context) throws RSBException {
        // An unsupported version throws before createWorkbook is reached.
        if (WorkbookTemplate.isVersionSupported(context)) {
            // The context carries every input to createWorkbook and receives its outputs.
            ExcelOperations.createWorkbook(context);
        } else {
            throw new ExcelException("This version of file is not supported.");
        }
    }
}
