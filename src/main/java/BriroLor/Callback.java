package BriroLor;

/**
 * Code run by a CallbackDataSet for each row read and once when the reading ends.
 */
interface Callback {
	/**
	 * Receives the data set for a row, or a Boolean when reading ends.
	 */
	void invoke(Object argument) throws Exception;
}
