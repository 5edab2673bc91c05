package BriroLor;

/**
 * A part of a workbook that writes itself back as XML.
 */
interface CellLike {
	/**
	 * The part as XML text, ready to be written back.
	 */
	String toXml();
}
