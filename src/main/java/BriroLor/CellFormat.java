package BriroLor;

/**
 * One xf entry of the cellXfs list in styles.xml: the number format it names, and whether it
 * applies it.
 */
class CellFormat {
	public NumberFormat2 numberFormat;
	public boolean hasNumberFormat;

	public static CellFormat create(NumberFormat2 numberFormat, boolean applyNumberFormat) {
		CellFormat format = new CellFormat();
		format.numberFormat = numberFormat;
		// Set from applyNumberFormat. When false, the named format is left unapplied.
		format.hasNumberFormat = applyNumberFormat;
		return format;
	}
}
