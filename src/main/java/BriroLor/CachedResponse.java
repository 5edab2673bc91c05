package BriroLor;

/**
 * The owner of a ContentCache: told when content is loaded into the cache (open, the data,
 * close, with the cache's name) and when a cached entry is flushed (seal, with its key).
 */
public interface CachedResponse {
	void forwardOpen(String name);

	/**
	 * The bytes of the loaded content, sent between forwardOpen and forwardClose.
	 */
	void forwardWrite(byte[] data);

	void forwardClose(String name);

	void forwardSeal(String key);
}
