package BriroLor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Data to send, given as bytes, a byte buffer or a stream, opened as one stream to read it from.
 */
public class ByteSources {
    private final InputStream stream;

    private ByteSources(InputStream stream) {
        this.stream = stream;
    }

    public static ByteSources of(byte[] data) {
        // Null bytes give an empty stream.
        return new ByteSources(new ByteArrayInputStream(data != null ? data : new byte[0]));
    }

    public static ByteSources of(ByteUtils2 buffer) {
        return of(buffer.getBytes());
    }

    public static ByteSources of(InputStream stream) {
        return new ByteSources(stream);
    }

    /**
     * Returns the same stream each time; what one reader consumes is gone for the next.
     */
    public InputStream open() {
        return this.stream;
    }
}
