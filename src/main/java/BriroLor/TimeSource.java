/*
 * Declares one method that supplies a current time as a long.
 */
package BriroLor;

interface TimeSource {
	public long currentTime();
}
