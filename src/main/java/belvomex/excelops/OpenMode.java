package belvomex.excelops;

/**
 * The enumeration that specifies how to open a workbook template.
 *
 */
enum OpenMode
{
    /**
     * Open a workbook in read-only mode.
     */
    OpenRead,
    /**
     * Open a workbook in update-able mode.
     */
    OpenUpdate;
}
