package BriroLor;

/**
 * Events of a ZipArchive: extracted bytes and the progress of an extraction.
 */
public interface ArchiveEvents {
    public void onProgress(int percentDone);

    public void onData(byte[] data, String fileName, long fileSize, int remaining);
}
