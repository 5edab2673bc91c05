/*
 * Declares thirteen write callbacks for values, named and coded tokens, text, headers, info, flag
 * arrays, entries, references, markers, byte ranges, a length and rows.
 */
package BriroLor;

public interface OdataSink {
	void writeValue(int token, String value);

	void writeNamed(String tag, int token, String value);

	void writeText(int token, String value);

	void writeHeader(String tag, String defaultValue);

	void writeFlags(String tag, boolean[] flags);

	void writeEntry(String tag, String defaultValue, String field1, String field2, String field3, boolean field4);

	void writeRef(String tag, int token, String value);

	void writeMarker(int markerType);

	void writeBytes(int token, long offset, int length, byte[] value);

	void writeLength(int length);
	
	void writeCode(int token, String value);
	
	void writeInfo(String tag, String defaultValue);
	
	/**
	 * Carries a token plus nine string fields for one row.
	 */
	void writeRow(int token, String field1, String field2, String field3, String field4, String field5, String field6, String field7, String field8, String field9);
}
