/*
 * Reads a file as a stream. When the path holds a run of '?' after its first character, it chains
 * numbered files: the run is replaced by a zero-padded counter, and the next file opens whenever
 * the current one has no bytes available. Reading ends with -1 once a later numbered file cannot
 * be opened. Skip, mark, reset and markSupported act only on the file currently open.
 */
package BriroLor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class RolloverFileInputStream extends InputStream {

    private FileInputStream file;

    private String path = "";

    private boolean rollover = false;

    /**
     * Counter placed into the next numbered name; after the constructor opens the first rolled
     * file, it is 1.
     */
    private int fileIndex = 0;

    public RolloverFileInputStream(String path) throws CryptoException {
        this.path = path;
        openFile(path);
    }

    private void openFile(String f) throws CryptoException {
        boolean firstFile = fileIndex == 0;
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException exc) {
            throw new CryptoException(304, "Error closing file \"" + f + "\".");
        }

        // For "part??.dat" the run has length 2, so the files opened are part00.dat, part01.dat
        // and so on. A counter wider than the run, such as 100, is not cut.
        if (f.indexOf("?") > 0) {
            // This file indicates a rollover file name.
            rollover = true;

            int rolloverPosition = f.indexOf("?");
            int rlen = 0; //length of rollover label

            int jCount = rolloverPosition;
            while (jCount < f.length()) {

                if (f.charAt(jCount) != '?') {
                    break;
                }
                rlen++;
                jCount++;
            }

            String fileNumber = "";
            fileNumber = fileNumber + fileIndex;
            while (rlen > fileNumber.length()) {
                fileNumber = "0" + fileNumber;
            }
            String newFileName = f.substring(0, rolloverPosition) + fileNumber + f.substring(rolloverPosition + rlen);
            f = newFileName;
            fileIndex++;
        }

        boolean fileExists = new File(f).exists();
        // Only the first file must exist; for later files, an open failure below ends the chain
        // instead.
        if (firstFile && !fileExists) {
            //file does not exist
            throw new CryptoException(4, "File \"" + f + "\" does not exist.");
        }

        try {
            file = new FileInputStream(f);
        } catch (IOException e) {
            // A later file that cannot be opened turns rollover off and steps the counter back.
            // That leaves file null, so reads report end of stream.
            if (!firstFile) {
                file = null;
                rollover = false;
                fileIndex--;
            } else {
                throw new CryptoException(4, "Cannot open file \"" + f + "\" for reading.");
            }
        }
    }

    @Override
    public int read() throws IOException {
        // available() may itself move to the next file, and this call moves once more if that file
        // also reports zero bytes.
        if (rollover && available() == 0) {
            openFile(path);
        }

        return file == null ? -1 : file.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        }

        if (off < 0
                || off > b.length
                || len < 0
                || off + len > b.length
                || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (len == 0) {
            return 0;
        }

        int c = read();
        if (c == -1) {
            return -1;
        }

        b[off] = (byte) c;

        int i = 1;
        // Bytes after the first are read one at a time. An IOException here ends the loop, and the
        // count read so far is returned.
        try {
            for (; i < len; i++) {
                c = read();
                if (c == -1) {
                    break;
                }
                if (b != null) {
                    b[off + i] = (byte) c;
                }
            }
        } catch (IOException ee) {
        }

        return i;
    }

    @Override
    public long skip(long n) throws IOException {
        return file.skip(n);
    }

    @Override
    public int available() throws IOException {
        if (rollover && file.available() == 0) {
            openFile(path);
        }
        return file == null ? 0 : file.available();
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
        }
    }

    @Override
    public void mark(int readlimit) {
        file.mark(readlimit);
    }

    @Override
    public void reset() throws IOException {
        file.reset();
    }

    @Override
    public boolean markSupported() {
        return file.markSupported();
    }

    public int getFileIndex() {
        return fileIndex;
    }

}
