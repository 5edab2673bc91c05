/*
 * Declares twelve write callbacks for raw bytes, tokens, named and start/end tokens, text, labels,
 * properties, flag arrays, entries, close markers and references.
 */
package BriroLor;

public interface TextSink {
	void writeRaw(byte[] data);

	void writeToken(int token, String value);

	void writeNamed(String tag, int token, String value);

	void writeStart(int token, String value);

	void writeText(String value);
	
	void writeEnd(int token, String value);
	
	void writeProperty(String tag, String defaultValue);
	
	void writeLabel(String value);

	void writeFlags(String tag, boolean[] flags);
	
	void writeEntry(String tag, String defaultValue, String field1, String field2, String field3, boolean field4);
	
	void writeClose(String value);
	
	void writeRef(String tag, int token, String value);
}
