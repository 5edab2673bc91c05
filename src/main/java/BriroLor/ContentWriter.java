/*
 * Declares a writer for tagged content: callers set a tag, a flag and indefinite mode, write
 * values, raw bytes, strings or longs, and use prepare, endContent and close.
 */
package BriroLor;

import java.io.IOException;

interface ContentWriter
{
	void setTag(int tag);

	void setFlag(boolean flag) throws IOException;

	void writeValue(SerializableValue value) throws DecodeException, IOException;

	void endContent() throws IOException, DecodeException;

	void setIndefinite(boolean flag);

	void write(byte[] b, int off, int len) throws IOException;

	void prepare() throws IOException, DecodeException;

	void close() throws IOException;

	void writeString(String value);

	void writeLong(long value);
}
