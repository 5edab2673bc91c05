/*
 * Pushes bytes through a compressor into a ByteSink, optionally XOR-ing each output byte with a
 * key stream. writeBytes feeds input to the deflater in chunks, and fillInput drains up to one
 * 4096-byte buffer of output at a time through encryptAndWrite to the sink. finish or
 * finishDeflate drains what the deflater still holds and then finishes the sink. The little-endian
 * writeShort, writeInt and writeLong helpers write straight to the sink, bypassing both the
 * deflater and the key stream.
 */
package BriroLor;

import java.io.IOException;

class DeflateOutputStream {

    /**
     * When null, encryptAndWrite passes bytes to the sink unchanged.
     */
    protected KeyStream keyStream = null;
    private byte[] buffer = null;
    protected BaseDecoder deflater = null;
    protected ByteSink output = null;

    public DeflateOutputStream(ByteSink output, BaseDecoder deflater) {
        this.output = output;
        // Shared scratch buffer for produced output; fillInput and finishDeflate both reuse it, so
        // its contents are only valid until the next call.
        this.buffer = new byte[4096];
        this.deflater = deflater;
    }

    public DeflateOutputStream(ByteSink output) {
        this(output, new DeflateEncoder());
    }

    public void setLevel(int level) {
        if (deflater instanceof DeflateEncoder)
            ((DeflateEncoder)deflater).setLevel(level);
    }

    private int fillInput() throws IOException {
        // Pulls up to 4096 produced bytes from the deflater into the shared buffer; n may be zero
        // when nothing is ready yet.
        int n = this.deflater.decode(this.buffer, 0, this.buffer.length);
        encryptAndWrite(this.buffer, n);
        return n;
    }

    public void encryptAndWrite(byte[] buf, int numBytes) throws IOException {
        if (this.keyStream != null) {
            for (int i = 0; i < numBytes; i++) {
                // Each byte is XOR-ed with the next key byte, and the key stream is then updated
                // with the plain byte rather than the XOR-ed one, so the order of nextByte and
                // update matters.
                byte buf1 = (byte)(buf[i] ^ this.keyStream.nextByte());
                this.keyStream.update(buf[i]);
                buf[i] = buf1;
            }
        }
        if (numBytes > 0) {
            this.output.write(buf, 0, numBytes);
        }
    }

    public void writeBytes(byte[] buf, int offset, int length) throws IOException {
        while (length > 0) {

            // Caps each setInput call at 1000 bytes; for example, 2500 bytes go in as 1000, 1000
            // and 500.
            int numWrite = length < 1000 ? length : 1000;

            this.deflater.setInput(buf, offset, numWrite);

            while (!this.deflater.isInputExhausted()) {
                int n = fillInput();
                // A round that produces nothing while input remains would otherwise loop forever,
                // so it is reported as an error instead.
                if ((n <= 0) && (!this.deflater.isInputExhausted())) {
                    throw new IOException("Failed to deflate input.");
                }
            }
            offset += numWrite;
            length -= numWrite;
        }
    }

    public void finish() throws IOException {
        // After markHeaderRead, output is drained until the deflater reports finished, and only
        // then is the sink finished.
        this.deflater.markHeaderRead();
        while (!this.deflater.isFinished()) {
            fillInput();
        }
        this.output.finish();
    }

    public void finishDeflate() throws IOException {
        this.deflater.markDone();
        while (!this.deflater.isInitial()) {
            int n = fillInput();
            if ((n <= 0) && (!this.deflater.isInitial())) {
                throw new DecodeException(199, "Unable to deflate all input.");
            }
        }
        // Any final block is written after the drain loop ends and goes through the same key
        // stream before the sink is finished.
        int count = this.deflater.writeStoredBlock(this.buffer, 0, this.buffer.length);
        if (count > 0) {
            encryptAndWrite(this.buffer, count);
        }
        this.output.finish();
    }

    public void flushOutput() throws IOException {
        this.output.flush();
    }

    protected void writeShort(int v) throws IOException {
        this.output.writeByte((byte)v);
        this.output.writeByte((byte)(v >> 8));
    }

    protected void writeInt(int v) throws IOException {
        writeShort(v);
        writeShort(v >> 16);
    }

    protected void writeLong(long v) throws IOException {
        writeInt((int)v);
        writeInt((int)(v >> 32));
    }
}
