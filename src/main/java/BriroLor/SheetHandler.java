package BriroLor;

/**
 * A part of the package that the workbook reads by handing it the part's XML text.
 */
interface SheetHandler {
	/**
	 * The part's whole XML text is handed over in one call.
	 */
	void load(String xml);

	/**
	 * Stops a load that is under way. Parts that are read whole have nothing to stop.
	 */
	default void finishReading() {
	}
}
