/*
 * Circular byte buffer whose size must be a power of two, because positions wrap by masking with
 * size - 1. position is the next slot to write and pending counts bytes written but not yet read
 * out. Unread data therefore occupies the pending slots ending just before position. putByte,
 * copyMatch and fillFrom add bytes and raise pending; readTo copies the oldest bytes out and
 * lowers it.
 */
package BriroLor;

public class SlidingWindow {
    private int windowSize = 0;
    private int windowMask = 0;
    private byte[] buffer = null;
    private int pending = 0;
    private int position = 0;

    public SlidingWindow(int size) {
        windowSize = size;
        windowMask = windowSize - 1;
        buffer = new byte[windowSize];
    }
    
    public void putByte(int c) {
        pending++;
        buffer[position++] = (byte) c;
        // Wraps position back to 0 after the last slot; with size 8, position 7 becomes 0.
        position &= windowMask;
    }

    private void copyBytes(int src, int len, int dist) {
        int ptr = 0;
        while (ptr < len) {
            buffer[position++] = buffer[src++];
            position &= windowMask;
            src &= windowMask;
            ptr++;
        }
    }
    
    public void copyMatch(int len, int dist) {
        pending += len;
        // The source lies dist bytes behind the write position, wrapped. For example, size 8,
        // position 2 and dist 3 give src 7.
        int src = (position - dist) & windowMask;
        int dst = position;
        int wrap = windowSize - len;
        // fast path when neither source nor destination wraps around the end of the window
        if (src <= wrap && position < wrap) {
            // arraycopy is used only when source and destination do not overlap. When len exceeds
            // dist, copying byte by byte repeats the last dist bytes; for example, dist 1 and len
            // 4 write the same byte four times.
            if (len <= dist) {
                System.arraycopy(buffer, src, buffer, dst, len);
                position += len;
            } else {
                for (int i = 0; i < len; i++) {
                    buffer[position++] = buffer[src + i];
                }
            }
        } else {
            copyBytes(src, len, dist);
        }
    }
    
    public int fillFrom(ByteSource input, int avail) throws ArchiveException {
        // avail is capped first by free space, so unread bytes are not overwritten, and then by
        // what the input has.
        if ((windowSize - pending) < avail) {
            avail = windowSize - pending;
        }
        if (input.available() < avail) {
            avail = input.available();
        }
        int bytesRead = 0;
        int numBytes = windowSize - position;
        // A read that crosses the end of the buffer is split in two. The part at the start is read
        // only if the first read filled the tail completely.
        if (avail > numBytes) {
            bytesRead = input.read(buffer, position, numBytes);
            if (bytesRead == numBytes) {
                bytesRead += input.read(buffer, 0, avail - numBytes);
            }
        } else {
            bytesRead = input.read(buffer, position, avail);
        }
        position += bytesRead;
        position &= windowMask;
        pending += bytesRead;
        return bytesRead;
    }
    
    public int getFreeSpace() {
        return windowSize - pending;
    }
    
    public int getFilled() {
        return pending;
    }

    public int readTo(byte[] dst, int offset, int need) throws ArchiveException {
        int start = position;
        if (need > pending) {
            need = pending;
        } else {
            // start becomes the index just past the last byte to copy; the oldest unread byte sits
            // at position - pending.
            start = (position - pending) + need;
            start = start & windowMask;
        }
        int part = need;
        int size = part - start;
        // A positive size means the requested bytes wrap, so the tail of the buffer is copied
        // first, then the start. For example, size 8, position 2, pending 5 and need 5 copy
        // indexes 5 to 7, then 0 and 1.
        if (size > 0) {
            System.arraycopy(buffer, windowSize - size, dst, offset, size);
            offset += size;
            part = start;
        }
        System.arraycopy(buffer, start - part, dst, offset, part);        
        pending -= need;
        
        if (pending < 0) {
            throw new ArchiveException(199, "window not filled");
        }
        return need;
    }    
}
