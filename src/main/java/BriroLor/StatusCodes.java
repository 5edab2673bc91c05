package BriroLor;

/**
 * Status codes in the 2800 range.
 */
public class StatusCodes {

	/**
	 * The 2800-range status codes.
	 */
	static final int CODE_2800 = 2800;

	static final int CODE_2801 = 2801;

	static final int CODE_2802 = 2802;

	static final int CODE_2803 = 2803;

}
