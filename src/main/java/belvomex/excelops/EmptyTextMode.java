package belvomex.excelops;

/**
 * This enumeration describes the mode of processing empty cells in a column with text values.
 *
 */
enum EmptyTextMode
{
    /**
     * AsIs leaves a text cell's value untouched, whether null or empty.
     */
    AsIs,
    EmptyAsNull,
    NullAsEmpty
}
