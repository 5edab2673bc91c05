package BriroLor;

/**
 * An <code>ArchiveSink</code> receives the entries and the global
 * attributes of an archive.
 */
public interface ArchiveSink
{
    /**
     * Receives one entry.
     */
    public void writeEntry(String path, byte[] bytes, String group, String user, String permissions, boolean[] flags);
    
    /**
     * Receives a global attribute that applies to the whole archive.
     */
    public void writeAttribute(String key, String value);
}
