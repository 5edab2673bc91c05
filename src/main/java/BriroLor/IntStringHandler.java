package BriroLor;

/**
 * Interface for handling notifications.
 */
public interface IntStringHandler {

	/**
	 * Function called when an error needs to be handled.
	 * 
	 * @param errCode - Unique code identifying the type of error
	 * @param errMsg - Description of the error
	 */
	void handle(int errCode, String errMsg);
	
	/**
	 * Function called when an event occurs that could be interesting to the
	 * calling code. 
	 * 
	 * @param eventCode - Unique code identifying the type of event
	 * @param workerId - ID of the worker generating the message
	 * @param eventMsg - Description of the event
	 */
	void handle(int eventCode, int workerId, String eventMsg);
}
