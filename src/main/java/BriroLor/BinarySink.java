/*
 * Declares eleven write callbacks for tagged and named tokens, start and end pairs, single bytes,
 * properties, flag arrays, entries, markers, references and byte ranges with an offset and length.
 */
package BriroLor;

public interface BinarySink {
	void writeTagged(int token, String value);

	void writeNamed(String tag, int token, String value);

	void writeStart(int token, String value);

	void writeByte(int bytevalue);
	
	void writeEnd(int token, String value);
	
	void writeProperty(String tag, String defaultValue);
	
	void writeFlags(String tag, boolean[] flags);
	
	void writeEntry(String tag, String defaultValue, String field1, String field2, String field3, boolean field4);
	
	void writeMarker(int markerType);
	
	void writeRef(String tag, int token, String value);
	
	void writeBytes(int token, long offset, int length, byte[] value);
}
