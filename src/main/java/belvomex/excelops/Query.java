/*
 * Operation that runs an SQL query against a workbook after checking the requested Excel version.
 * ExcelOperations.selectRows does the querying through the context.
 */
package belvomex.excelops;

import BriroLor.ExcelException;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

public class Query implements RSBOperation {
    public String info() {
        // The query may contain ? placeholders, filled in order from the param# inputs. When
        // column headers are present they name the output attributes, and meta:row gives the row
        // index.
        return "<rsb:info desc='Queries the specified Excel worksheet.'><ns prefix=excel name=http://www.belvomex.com/ns?ExcelOps/><input name=file desc='The path to the Excel workbook.' required=true/><input name=version desc='The version of Excel you are using.' default='AUTO' values='AUTO,95,97-2003,2007' /><input name=query       desc='The SQL query.' required=true /><input name=param#      desc='Query parameters, if the query calls for any. Parameters are positional and designated in the query with &apos;?&apos;.' /><input name=recalculate     desc='If true, recalcuates the formulas and saves the result before returning values.' default='true'/><input name=Ignorecalcerror desc='If IgnoreCalcError is set to True the provider will ignore any errors that occur due to formula calculation. If this happens the formula result may be unreliable but other data will be accurate.' default='false' /><input name=preevaluateformulas desc='If true the formulas will be parsed from the beginning.' default='false' /><input name=logfile desc='The logfile used to log errors occurred during the calculation.' default='' /><output name=*          desc='Dependent on the content of the sheet and the query specified. If column headers are present they will be used to name the output attributes.' /><output name=meta:row desc='The index of the row in the excel document.'/></rsb:info>";
    }

    public void exec(RSBContext context) throws RSBException {
        // An unsupported version throws before selectRows is reached.
        if (WorkbookTemplate.isVersionSupported(context)) {
            // selectRows gets the whole context, so it reads the query and params from it and
            // writes result rows back.
            ExcelOperations.selectRows(context);
        } else {
            throw new ExcelException("This version of file is not supported.");
        }
    }
}
