package BriroLor;

/*
 * Receives error reports.
 */
public interface StatusListener2 {

	/**
	 *     @param  nErrId   the error id
	 *     @param  errMsg   the error message
	 */
	void onError(int nErrId, String errMsg);

}
