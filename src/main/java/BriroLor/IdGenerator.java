package BriroLor;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids that tell apart objects made in this process, such as connections and query items.
 */
class IdGenerator {
	private static final AtomicLong next = new AtomicLong(System.currentTimeMillis());

	public static String newId() {
		// Atomic, so concurrent callers never get the same id. Base 36 keeps the ids short.
		return Long.toString(next.incrementAndGet(), 36);
	}
}
