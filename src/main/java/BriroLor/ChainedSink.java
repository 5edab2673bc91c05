/*
 * Extends Sink with a chain method that links another Sink.
 */
package BriroLor;

interface ChainedSink extends Sink {
	void chain(Sink sink);
}
