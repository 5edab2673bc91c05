package BriroLor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a decoder's input queue, asking the source stream for more compressed bytes whenever the
 * queue runs empty.
 */
class InputBuffer extends InputStream
{
    private final InflaterBase.ByteQueue queue;
    private final BufferedInputHandler source;

    InputBuffer(InflaterBase.ByteQueue queue, BufferedInputHandler source)
    {
        this.queue = queue;
        this.source = source;
    }

    public int read() throws IOException
    {
        byte[] one = new byte[1];
        // Returns -1 at the end of data, else the byte as 0 to 255.
        return read(one, 0, 1) < 1 ? -1 : one[0] & 0xFF;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        // A zero length returns 0 without asking the source for more.
        if (length == 0)
            return 0;
        // A negative fillInput means the source has ended. With no source, only queued bytes are
        // read.
        if (queue.available() == 0 && (source == null || source.fillInput() < 0))
            return -1;
        return queue.read(buffer, offset, length);
    }
}
