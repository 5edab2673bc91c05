package BriroLor;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Takes the messages of a mail queue directory waiting to be sent: the files named *.queued.
 */
public class QueueFileFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
        // The suffix matches in any case; directories named so are skipped.
        return name.toLowerCase().endsWith(".queued") && new File(dir, name).isFile();
    }
}
