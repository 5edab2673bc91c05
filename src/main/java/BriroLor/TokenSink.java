/*
 * Declares seven callbacks for emitting tokens, named tokens, begin and end pairs, entries with an
 * error id and description, positioned ranges and byte slices.
 */
package BriroLor;

public interface TokenSink {
	public abstract void emit(int token, String value);

	public abstract void emitNamed(String tag, int token, String value);

	public abstract void begin(int token, String value);

	public abstract void end(int token, String value);
	
	public abstract void emitFull(String tag, String defaultValue, String errorId, String description);
	
	public abstract void emitRange(String tag, int lineNumber, int column, String value);
	
	public abstract void emitBytes(int token, byte[] data, int offset, int length, String name, String comment, int limit);
}
