package belvomex.excelops;

/**
 * The location of headers.
 *
 */
enum HeaderPosition
{
    /**
     * The header is at the top.
     */
    Top,
    /**
     * The header is at the bottom.
     */
    Bottom,
    /**
     * There is no header.
     */
    None,
    /**
     * The header is at the left.
     */
    Left,
    /**
     * The header is at the right.
     */
    Right,
    /**
     * There is no header and the columns are laid out vertically.
     */
    NoneVertical;
}
