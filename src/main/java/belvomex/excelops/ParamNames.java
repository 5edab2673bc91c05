/*
 * Declares string constants that name input parameters. Each value is the all-lowercase form of
 * its field name, for example autoDiscoverColumnType holds autodiscovercolumntype.
 */
package belvomex.excelops;

class ParamNames
{

    /**
     * The values file and sheet match the input names in UpdateRow.info, where they are the
     * workbook path and the worksheet name.
     */
    public static final String file                    = "file";
    public static final String sheet                   = "sheet";
    public static final String query                   = "query";

    public static final String criteria                = "criteria";
    public static final String limit                   = "limit";
    public static final String ignoreCalcError         = "ignorecalcerror";
    public static final String recalculate             = "recalculate";
    public static final String allowFormula            = "allowformula";

    public static final String headerLocation          = "headerlocation";
    public static final String logFile                 = "logfile";

    public static final String headerNames             = "headernames";
    public static final String headerOnly              = "headeronly";
    public static final String includeCustomNames      = "includecustomnames";
    public static final String overwrite               = "overwrite";
    public static final String autoDiscoverColumnType  = "autodiscovercolumntype";
    public static final String emptyTextMode           = "emptytextmode";
}
