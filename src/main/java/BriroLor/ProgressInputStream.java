/*
 * InputStream wrapper that counts the bytes read through it and reports progress to a
 * ProgressTarget. The report is a value scaled into the range from pdfMessage to read, in
 * proportion to the bytes seen out of the expected total, bounds. Reports are throttled to one per
 * pdfDocument bytes and are made while holding the pdfError lock object.
 */
package BriroLor;

import java.io.IOException;
import java.io.InputStream;

class ProgressInputStream extends InputStream {

    private InputStream blind;
    private long bounds;
    private int pdfMessage;
    private int read;
    private long pdfSignature = 0L;
    private long knownResponse = 0L;
    private long pdfDocument;
    private Object pdfError;
    private ProgressTarget progress;

    ProgressInputStream (InputStream length, long nagger, int blind, int crypt, ProgressTarget key, Object offset) {
        this.blind = length;
        this.bounds = nagger;
        this.pdfMessage = blind;
        this.read = crypt;
        this.progress = key;
        this.pdfError = offset;
        // This is the byte step between reports. For example, bounds 1000 with a range from 0 to
        // 100 reports every 10 bytes. An empty or reversed range uses 1000000.
        this.pdfDocument = (crypt > blind ? this.bounds / (long)(crypt - blind) : 1000000L);
    }

    private void length (int crypt) {
        this.pdfSignature += (long)crypt;
        if (this.pdfSignature - this.knownResponse > this.pdfDocument) {
            synchronized (this.pdfError) {
                if (this.bounds != 0L) {
                    // For example, with a range from 0 to 100 and bounds 1000, after 500 bytes the
                    // reported value is 0 + 500*100/1000 = 50.
                    this.progress.setProgress (this.pdfMessage + (int)(this.pdfSignature * (long)(this.read - this.pdfMessage) / this.bounds));
                }

                this.knownResponse = this.pdfSignature;
            }
        }
        return;
    }

    public int read () throws IOException {
        int read = this.blind.read ();
        this.length (1);
        return read;
    }

    public int read (byte[] buffer) throws IOException {
        int read = this.blind.read (buffer);
        this.length (read);
        return read;
    }

    public int read (byte[] buffer, int offset, int count) throws IOException {
        int read = this.blind.read (buffer, offset, count);
        this.length (read);
        return read;
    }

    public long skip (long count) throws IOException {
        long skipped = this.blind.skip (count);
        this.pdfSignature += count;
        return skipped;
    }

    public void close () throws IOException {
        this.blind.close ();
        return;
    }
}
