package belvomex.fileops;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

/**
 * Lists the files and folders of a folder, one item each.
 */
public class ListDir implements RSBOperation {

    public String info() {
        return "<rsb:info desc='Lists the files and folders of a folder.'>"
            + "<ns prefix='file' name='http://www.belvomex.com/ns?RsbOps/v2/'/>"
            + "<input name=path desc='The folder to list; the running script&apos;s folder when empty.' def='.'/>"
            + "<input name=mask desc='A name pattern with * and ?.' def='*'/>"
            + "<output name=file:name desc='The name of the file or folder.'/>"
            + "<output name=file:fullpath desc='Its full path.'/>"
            + "<output name=file:isdir desc='True for a folder.'/>"
            + "<output name=file:size desc='The size in bytes.'/>"
            + "<output name=file:mtime desc='The time of the last change, in milliseconds since 1970.'/>"
            + "</rsb:info>";
    }

    public void exec(RSBContext context) throws RSBException {
        String path = context.getInput("path");
        String mask = context.getInput("mask");
        File folder = new File(context.mapPath(path == null || path.length() == 0 ? "." : path));
        File[] files = folder.listFiles();
        if (files == null) throw new RSBException("fileListDir", "The folder " + folder + " could not be read.");
        Arrays.sort(files);
        Pattern pattern = Pattern.compile(mask == null || mask.length() == 0 ? ".*"
            : ("\\Q" + mask + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"), Pattern.CASE_INSENSITIVE);
        for (int i = 0; i < files.length; i++) {
            if (!pattern.matcher(files[i].getName()).matches()) continue;
            context.setOutput("file:name", files[i].getName());
            context.setOutput("file:fullpath", files[i].getAbsolutePath());
            context.setOutput("file:isdir", String.valueOf(files[i].isDirectory()));
            context.setOutput("file:size", String.valueOf(files[i].length()));
            context.setOutput("file:mtime", String.valueOf(files[i].lastModified()));
            context.pushItem();
        }
    }
}
