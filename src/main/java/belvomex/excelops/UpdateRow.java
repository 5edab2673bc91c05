/*
 * Cell update operation. info returns a fixed rsb:info markup string that declares the inputs and
 * outputs. exec checks that the workbook version is supported and then hands the whole context to
 * ExcelOperations.updateRow.
 */
package belvomex.excelops;

import BriroLor.ExcelException;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

public class UpdateRow implements RSBOperation
{
    public UpdateRow()
    {
    }

    /* (non-Javadoc)
     * @see belvomex.RSBOperation#info()
     */
    public String info()
    {
        // This descriptor marks file and value# as required and range as optional. Its defaults
        // are version AUTO, sheet sheet1, allowformula and recalculate true, Ignorecalcerror and
        // preevaluateformulas false, and an empty logfile. Several input names match values in
        // ParamNames.
        return "<rsb:info " +
                "desc='Update cells in an Excel worksheet.'>" +
                "<ns prefix=excel name=http://www.vendor.example/ns?ExcelOps/>" +
                "<input name=file desc='The path to the Excel workbook.' required=true/>" +
                "<input name=version desc='The version of Excel you are using.' default='AUTO' values='AUTO,95,97-2003,2007' />" +
                "<input name=sheet desc='The name of the Excel worksheet.' required='true' default='sheet1'/>" +
                "<input name=range           desc='The range that you want to set(i.e. A1:C1). The range cannot span rows.' required='false' />" +
                "<input name=cell#           desc='The cells you want to update.' />" +
                "<input name=value#          desc='The values you want to set to the range.' required='true' />" +
                "<input name=allowformula    desc='If true, the cell value starts with equal sign(=) will be treated as formula.' default='true'/>" +
                "<input name=recalculate     desc='If true, the cell formulas that depend on the changed cells will be recalculated. If not, they will be calculated on the first opening in Excel.' default='true'/>" +
                "<input name=Ignorecalcerror desc='If IgnoreCalcError is set to True the provider will ignore any errors that occur due to formula calculation. If this happens the formula result may be unreliable but other data will be accurate.' default='false' />" +
                "<input name=preevaluateformulas desc='If true the formulas will be parsed from the beginning.' default='false' />" +
                "<input name=logfile desc='The logfile used to log errors occurred during the calculation.' default='' />" +
                "<output name=file           desc='The name of Excel workbook updated.' />" +
                "<output name=sheet          desc='The name of the Excel worksheet updated.' />" +
                "<output name=range          desc='The cell range updated.' />" +
            "</rsb:info>";
    }

    public void exec(RSBContext ctx) throws RSBException
    {
        // The version check comes first, so an unsupported file throws ExcelException and
        // updateRow is never reached.
        if (!WorkbookTemplate.isVersionSupported(ctx))
        {
            throw new ExcelException("This version of file is not supported.");
        }
        // Reading the inputs and updating the cells are both left to updateRow, which receives the
        // same context.
        ExcelOperations.updateRow(ctx);
    }
}
