package BriroLor;

/**
 * Events of a MultipartMessage: extracted bytes and the progress of an extraction.
 */
interface StoreInterface {
	public void notifyProgress(int percentDone);

	public void notifyData(byte[] buffer, String cachePath, long totalSize, int remaining);
}
