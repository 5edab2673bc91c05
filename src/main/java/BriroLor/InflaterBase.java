package BriroLor;

/**
 * A push decoder: its owner puts compressed bytes into the input queue and calls process, which
 * decodes into the output queue as far as input and output space allow. process returns true
 * once the data has ended.
 */
abstract class InflaterBase
{
    protected ByteQueue input;
    protected ByteQueue output;
    protected int state = 0;

    protected abstract boolean process();

    public abstract void finish();

    /**
     * A fixed-size ring of bytes.
     */
    static class ByteQueue
    {
        private final byte[] data;
        private int start = 0;
        private int count = 0;

        ByteQueue(int size)
        {
            // A size of zero or less gives 4096 bytes.
            data = new byte[size > 0 ? size : 4096];
        }

        int available()
        {
            return count;
        }

        int freeSpace()
        {
            return data.length - count;
        }

        /**
         * Does not check freeSpace, so callers must see that there is room first.
         */
        void write(int value)
        {
            data[(start + count++) % data.length] = (byte) value;
        }

        /**
         * Returns -1 when empty, else the byte as 0 to 255.
         */
        int read()
        {
            if (count == 0)
                return -1;
            int value = data[start] & 0xFF;
            start = (start + 1) % data.length;
            count--;
            return value;
        }

        /**
         * Copies at most the bytes queued, and returns 0 when the queue is empty.
         */
        int read(byte[] buffer, int offset, int length)
        {
            int n = Math.min(length, count);
            for (int i = 0; i < n; i++)
                buffer[offset + i] = (byte) read();
            return n;
        }
    }
}
