package BriroLor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The zip container under the names a package reader uses; events go to an ArchiveEvents.
 */
public class ZipArchive extends MultipartMessage {
    private ArchiveEvents events;

    public ZipArchive(ArchiveEvents events, Object owner) {
        super(null);
        this.events = events;
    }

    public void setArchiveFile(String path) {
        setPreamble(path);
    }

    public void open() {
        setIncludeHeaders(true);
        try {
            reset();
        } catch (MessageException e) {
            throw new ArchiveException(e);
        }
    }

    public void close() {
        getEntries().clear();
        clearParts();
    }

    public String config(String setting) {
        return getHeader(setting);
    }

    public void extract(String name) {
        try {
            setMimeType(name);
        } catch (IOException e) {
            throw new ArchiveException(e);
        }
    }

    /**
     * Replaces the named entry with the bytes of the disk file its ArchiveEntry names.
     */
    public void update(String name) {
        Vector entries = getEntries();
        for (int i = 0; i < entries.size(); i++) {
            ArchiveEntry entry = (ArchiveEntry) entries.get(i);
            if (!name.equals(entry.getFileName())) {
                continue;
            }
            try {
                InputStream data = new FileInputStream(entry.getDiskFileName());
                try {
                    Vector names = new Vector();
                    names.add(name);
                    Vector streams = new Vector();
                    streams.add(data);
                    rewrite(names, names, streams);
                } finally {
                    data.close();
                }
            } catch (IOException e) {
                throw new ArchiveException(e);
            }
            return;
        }
        throw new ArchiveException(268, "The entry " + name + " is not in the archive.");
    }

    protected void sendData(byte[] data, String name, long size, int remaining) {
        if (events != null) {
            events.onData(data, name, size, remaining);
        }
    }

    protected void sendProgress(int percentDone) {
        if (events != null) {
            events.onProgress(percentDone);
        }
    }
}
