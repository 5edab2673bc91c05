/*
 * Wraps a Bzip2Compressor engine behind property and action methods that throw only unchecked
 * exceptions, and relays the engine's events to an optional DataSink2 listener. The wrapper hands
 * itself to the engine as the ArchiveEventSink. Each on* callback therefore forwards to the
 * matching write* method of the listener, or is dropped when no listener is set. Every other
 * method makes one engine call and rethrows any ArchiveException as UncheckedArchiveException.
 */
package BriroLor;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;

public class ConfigWrapper implements ArchiveEventSink {
    /**
     * Created once in the constructor and used by every later method.
     */
    private Bzip2Compressor engine = null;
    /**
     * May be null, in which case engine events are discarded; it can be replaced at any time
     * through setListener.
     */
    private DataSink2 listener = null;

    public ConfigWrapper() {
        this(null);
    }

    public ConfigWrapper(DataSink2 engineHandler) {
        this.listener = engineHandler;
        try {
            // initializing is set true around the setup of an empty archive file, base path and
            // archive name, and cleared afterwards. An ArchiveException during that setup is
            // ignored. GUI availability comes from java.beans.Beans.
            this.engine = new Bzip2Compressor(this, (ArchiveEventSink) this);
            this.engine.initializing = true;
            this.engine.setGuiAvailable(Beans.isGuiAvailable());
            this.engine.setArchiveFile("");
            this.engine.setBasePath("");
            this.engine.setArchiveName("");
        } catch (ArchiveException e) {}
        this.engine.initializing = false;
    }

    public void setListener(DataSink2 listener) {
        this.listener = listener;
    }

    public String getValue() {
        return this.engine.getArchiveFile();
    }

    public void setValue(String string) {
        try {
            this.engine.setArchiveFile(string);
        } catch (ArchiveException e) {
            throw new UncheckedArchiveException(e);
        }
    }

    /**
     * Reads the engine's archive prefix, while setLabel writes its base path; the two go through
     * different engine properties.
     */
    public String getLabel() {
        return this.engine.getArchivePrefix();
    }

    public void setLabel(String string) {
        try {
            this.engine.setBasePath(string);
        } catch (ArchiveException e) {
            throw new UncheckedArchiveException(e);
        }
    }

    public String getDescription() {
        return this.engine.getArchiveName();
    }

    public void setDescription(String string) {
        try {
            this.engine.setArchiveName(string);
        } catch (ArchiveException e) {
            throw new UncheckedArchiveException(e);
        }
    }

    /**
     * Returns the engine's hasMoreEntries result.
     */
    public boolean isEnabled() {
        return this.engine.hasMoreEntries();
    }

    public String translate(String string) {
        try {
            return this.engine.getConfig(string);
        } catch (ArchiveException e) {
            throw new UncheckedArchiveException(e);
        }
    }

    public void reset() {
        try {
            this.engine.resetArchive();
        } catch (ArchiveException e) {
            throw new UncheckedArchiveException(e);
        }
    }

    public void clear() {
        try {
            this.engine.append2();
        } catch (ArchiveException e) {
            throw new UncheckedArchiveException(e);
        }
    }

    public void commit() {
        try {
            this.engine.compress();
        } catch (ArchiveException e) {
            throw new UncheckedArchiveException(e);
        }
    }

    public void flush() {
        try {
            this.engine.compressNext();
        } catch (ArchiveException e) {
            throw new UncheckedArchiveException(e);
        }
    }

    public void close() {
        try {
            this.engine.finishAll();
        } catch (ArchiveException e) {
            throw new UncheckedArchiveException(e);
        }
    }

    public void finish() {
        try {
            this.engine.openArchive();
        } catch (ArchiveException e) {
            throw new UncheckedArchiveException(e);
        }
    }

    /**
     * Uses setInputStreamSource, a different engine setter from the setInputStream call in
     * importStream.
     */
    public void loadStream(InputStream inputStream) {
        try {
            this.engine.setInputStreamSource(inputStream);
        } catch (ArchiveException e) {
            throw new UncheckedArchiveException(e);
        }
    }

    public void saveStream(OutputStream outputStream) {
        try {
            this.engine.setOutputStream(outputStream);
        } catch (ArchiveException e) {
            throw new UncheckedArchiveException(e);
        }
    }

    public void importStream(InputStream inputStream) {
        try {
            this.engine.setInputStream(inputStream);
        } catch (ArchiveException e) {
            throw new UncheckedArchiveException(e);
        }
    }

    @Override
    public void onStatus(int n, boolean[] bl) {
        if (this.listener != null) {
            this.listener.writeFlags(n, bl);
        }
    }

    @Override
    public void onCount(int n) {
        if (this.listener != null) {
            this.listener.writeCount(n);
        }
    }

    @Override
    public void onEvent(String string, int n, int n2, String string2, boolean[] bl) {
        if (this.listener != null) {
            this.listener.writeCells(string, n, n2, string2, bl);
        }
    }

    @Override
    public void onNames(String[] stringArray, boolean[] bl) {
        if (this.listener != null) {
            this.listener.writeNames(stringArray, bl);
        }
    }

    /**
     * Passes the bytes, name, long and int values to the listener unchanged.
     */
    @Override
    public void onDataReceived(byte[] byArray, String string, long l, int n) {
        if (this.listener != null) {
            this.listener.writeBytes(byArray, string, l, n);
        }
    }
}
