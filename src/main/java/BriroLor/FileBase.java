package BriroLor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A workbook document: blank, or opened with its sheet data from a file or from a stream.
 */
public class FileBase
{
    protected ExcelWorkbook workbook = new ExcelWorkbook();

    public FileBase()
    {
    }

    public FileBase(String fileName)
    {
        open(fileName);
    }

    /**
     * Only plain packages can be read: an encrypted one is no zip archive, so opening it fails
     * whatever the password.
     */
    public FileBase(String fileName, String password)
    {
        open(fileName);
    }

    /**
     * The stream is copied to a temporary file with the name's extension, which the workbook then
     * reads and writes.
     */
    public FileBase(String fileName, InputStream stream)
    {
        try
        {
            String name = new File(fileName).getName();
            File copy = File.createTempFile("workbook", name.indexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : null);
            copy.deleteOnExit();
            Files.copy(stream, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            open(copy.getPath());
        }
        catch (IOException e)
        {
            throw new FormulaException(CellChangeManager.CODE_120, e.getMessage());
        }
    }

    private void open(String path)
    {
        workbook.readLoadSheetOption("LoadSheet=true");
        workbook.openWorkbook(path);
    }
}
