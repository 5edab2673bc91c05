/*
 * Declares file access by path. It opens read or write streams with a mode and a binary flag,
 * moves and deletes files, and creates directories. It also reads a file's name and last-modified
 * time. Every method may fail with an IOException or an RSBException.
 */
package belvomex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface RSBFileService {
    InputStream open(String path, String mode, boolean binary) throws IOException, RSBException;

    OutputStream openWrite(String path, String mode, boolean binary) throws IOException, RSBException;

    void move(String source, String destination) throws IOException, RSBException;

    void delete(String path) throws IOException, RSBException;

    void createDir(String path) throws IOException, RSBException;

    String getFileName(String path) throws IOException, RSBException;

    long getLastModified(String path) throws IOException, RSBException;
}
