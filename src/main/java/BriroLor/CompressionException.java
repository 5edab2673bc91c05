package BriroLor;

import java.io.IOException;

/**
 * Malformed compressed data, with the error code the archive components report.
 */
public class CompressionException extends IOException {
    private final int code;

    /**
     * The code is fixed at construction and cannot change.
     */
    public CompressionException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
