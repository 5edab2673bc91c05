package BriroLor;

import java.io.File;
import java.io.InputStream;

/**
 * An entry of a tar archive: its header fields, its mode bytes and the file or
 * stream that holds its data.
 */
public class TarEntry2
{
    /**
     * Normal file
     */
    public static final int TYPE_FILE = 0;

    /**
     * Hard link
     */
    public static final int TYPE_LINK = 1;

    /**
     * Symbolic link
     */
    public static final int TYPE_SYMLINK = 2;

    /**
     * Directory
     */
    public static final int TYPE_DIRECTORY = 3;
    private boolean directory = false;
    private boolean extended = false;
    private int groupId = 0;
    /**
     * Defaults to -1, unlike the group id of 0.
     */
    private int userId = -1;
    private int entryType = TYPE_FILE;
    private String userName = "";
    private String name = "";
    private String file = "";
    private String groupName = "";
    private String linkName = "";
    private String fileNamePrefix = "";
    private long modTime = 0;
    /**
     * -1 means no declared size; getRealSize then measures the file instead.
     */
    private long declaredSize = -1;
    private long devMajor = 0;
    private long realSize = -1;
    private byte[] modeBytes = null;
    private byte[] headerBytes = null;
    private InputStream dataStream = null;

    /**
     * Convert a three digit permissions array to the mode bytes of a tar header
     * @param symbolic a three byte permissions array
     * @return the eight mode bytes
     * @see TarEntry2#writeMode(byte[],byte[])
     * @see TarEntry2#setMode(java.lang.String)
     */
    public static byte[] encodeMode(byte[] symbolic)
    {
        // Eight bytes, the size writeMode fills.
        byte[] buf = new byte[8];

        writeMode(symbolic, buf);

        return (buf);
    }

    /**
     * Write the given permissions to the buf array as "0100", the three
     * permission digits and a terminating zero.
     * @param symbolic a three byte permissions array
     * @param buf the eight mode bytes to fill
     */
    public static void writeMode(byte[] symbolic, byte[] buf)
    {
        // 48 and 49 are ASCII '0' and '1'; "755" gives "0100755" followed by a zero byte.
        buf[0] = 48;
        buf[1] = 49;  //1 
        buf[2] = 48;
        buf[3] = 48;
        buf[4] = symbolic[0];
        buf[5] = symbolic[1];
        buf[6] = symbolic[2];
        buf[7] = 0;       //end zero     
    }

    public TarEntry2(String name, String file)
    {
        super();
        this.name = name;
        this.file = file;
        // Every constructor starts with mode 644, written as "0100644" and a zero byte.
        setMode("644");
    }

    public TarEntry2(String name, InputStream stream)
    {
        super();
        this.name = name;
        dataStream = stream;
        setMode("644");
    }

    /**
     * Construct an entry for a file. The name is the file's name without
     * its path.
     * 
     * @param file
     *            The file that the entry represents.
     */
    public TarEntry2(String file)
    {
        super();

        this.file = file;
        // "dir/sub\\f.txt" gives "f.txt".
        name = getBaseName(file);
        setMode("644");
    }

    /**
     * Construct an empty entry.
     */
    public TarEntry2()
    {
        setMode("644");
    }

    /**
     * Get whether this entry is a symbolic link or a directory.
     *
     * @return The directory flag.
     */
    public boolean isSymbolic()
    {
        // True for symbolic links and directories alike, as set by setEntryType or setDirectory.
        return (directory);
    }

    /**
     * Get this entry's group id.
     *
     * @return This entry's group id.
     */
    public int getGroupId()
    {
        return (groupId);
    }

    /**
     * Get this entry's user name.
     *
     * @return This entry's user name.
     */
    public String getUserName()
    {
        return (userName);
    }

    /**
     * Get this entry's modification time.
     *
     * @return This entry's modification time.
     */
    public long getModTime()
    {
        return (modTime);
    }

    /**
     * Get this entry's name.
     *
     * @return This entry's name.
     */
    public String getName()
    {
        return (name);
    }

    /**
     * Get this entry's declared file size.
     *
     * @return The entry's declared file size.
     */
    public long getDeclaredSize()
    {
        return (declaredSize);
    }

    /**
     * Get this entry's user id.
     *
     * @return This entry's user id.
     */
    public int getUserId()
    {
        return (userId);
    }

    /**
     * Get this entry's dev major number.
     *
     * @return The dev major number.
     */
    public long getDevMajor()
    {
        return (devMajor);
    }

    /**
     * Get the path of this entry's file.
     *
     * @return The file.
     * @see #getRealSize()
     */
    public String getFile()
    {
        return (file);
    }

    /**
     * Get this entry's real file size. When a declared size is set this is the
     * stored real size, else the length of the file, or -1 if the file does
     * not exist.
     *
     * @return The entry's real file size.
     * @see #getDeclaredSize()
     */
    public long getRealSize()
    {
        // With a declared size the stored realSize is returned even if still -1; without one the
        // file's length is read from disk on each call.
        if (declaredSize != -1)
            return (realSize);
        else if ((new File(file)).exists())
        {
            return ((new File(file)).length());
        }

        return (-1);
    }

    /**
     * Get this entry's file type.
     *
     * @return This entry's file type.
     */
    public int getEntryType()
    {
        return (entryType);
    }

    /**
     * Get the group name for this entry
     *
     * @return the groupName for this entry
     */
    public String getGroupName()
    {
        return (groupName);
    }

    /** @return the inputStream */
    public InputStream getDataStream()
    {
        return (dataStream);
    }

    /**
     * Get the link name for this entry
     *
     * @return the linkName for this link entry
     */
    public String getLinkName()
    {
        return (linkName);
    }

    /**
     * Get the extended flag for this entry
     *
     * @return the extended flag for this entry
     */
    public boolean isExtended()
    {
        return (extended);
    }

    /** Get the three permission digits of the mode bytes as a string */
    public String getModeString()
    {
        // Reads bytes 4 to 6, the three digits writeMode places after "0100".
        return (ByteUtils.asciiString(modeBytes, 4, 3));
    }

    /**
     * @return the modeBytes
     */
    public byte[] getModeBytes()
    {
        return (modeBytes);
    }

    /**
     * @return the headerBytes
     */
    public byte[] getHeaderBytes()
    {
        return (headerBytes);
    }

    /**
     * @return the fileNamePrefix
     */
    public String getFileNamePrefix()
    {
        return (fileNamePrefix);
    }

    /**
     * @param directory the directory flag to set
     */
    public void setDirectory(boolean directory)
    {
        this.directory = directory;
    }

    /**
     * @param groupId
     *            The group id to set.
     */
    public void setGroupId(int groupId)
    {
        this.groupId = groupId;
    }

    /**
     * @param userName
     *            The userName to set.
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * @param modTime
     *            The modification time to set.
     */
    public void setModTime(long modTime)
    {
        this.modTime = modTime;
    }

    /**
     * @param name
     *            The name to set.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @param declaredSize
     *            The declaredSize to set.
     */
    public void setDeclaredSize(long declaredSize)
    {
        this.declaredSize = declaredSize;
    }

    /**
     * @param userId
     *            The userId to set.
     */
    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    /**
     * @param devMajor
     *            The devMajor to set.
     */
    public void setDevMajor(long devMajor)
    {
        this.devMajor = devMajor;
    }

    /**
     * @param file
     *            The file to set.
     */
    public void setFile(String file)
    {
        this.file = file;
    }

    /**
     * @param realSize
     *            The realSize to set.
     */
    public void setRealSize(long realSize)
    {
        this.realSize = realSize;
    }

    /**
     * @param symbolic
     *            The entryType to set.
     */
    public void setEntryType(int symbolic)
    {
        this.entryType = symbolic;

        // A plain file type leaves the directory flag as it was.
        if (symbolic == TYPE_LINK)
            directory = false;

        if (symbolic == TYPE_SYMLINK)
            directory = true;

        if (symbolic == TYPE_DIRECTORY)
            directory = true;
    }

    /**
     * @param groupName
     *            The groupName to set.
     */
    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    /** @param stream the inputStream to set */
    public void setDataStream(InputStream stream)
    {
        dataStream = stream;
    }

    /**
     * @param linkName the linkName to set, null is stored as an empty string
     */
    public void setLinkName(String linkName)
    {
        this.linkName = linkName == null ? "" : linkName;
    }

    /**
     * @param extendedFlag the extended flag to set
     */
    public void setExtended(boolean extendedFlag)
    {
        extended = extendedFlag;
    }

    /**
     * @param modeBytes the modeBytes to set
     */
    public void setModeBytes(byte[] modeBytes)
    {
        this.modeBytes = modeBytes;
    }

    /** Set the mode bytes from three octal permission digits */
    public void setMode(String symbolic)
    {
        // Needs exactly three ASCII digits from 48 to 55, '0' to '7'; "0644" or "8" throws.
        byte[] item = ByteUtils.asciiBytes(symbolic);

        if (item.length != 3)
            throw new CryptoException2(129, "Invalid tar permissions format. Must be three digits from 0 to 7.");

        for (int id = 0; id < 3; id++)
        {
            if (item[id] < 48 || item[id] > 55)
                throw new CryptoException2(129, "Invalid tar permissions format. Must be three digits from 0 to 7.");
        }

        modeBytes = encodeMode(item);
    }

    /**
     * @param headerBytes the headerBytes to set
     */
    public void setHeaderBytes(byte[] headerBytes)
    {
        this.headerBytes = headerBytes;
    }

    /**
     * @param fileNamePrefix the fileNamePrefix to set
     */
    public void setFileNamePrefix(String fileNamePrefix)
    {
        this.fileNamePrefix = fileNamePrefix;
    }

    /**
     * Gets the name with no path components.
     * 
     * @param filename the filename
     * @return the basename as a string
     */
    public static String getBaseName(String filename)
    {
        int index = lastSeparatorIndex(filename);
        if (index == -1)
        {
            return filename;
        } else
        {
            // A trailing separator gives an empty base name.
            return filename.substring(index + 1);
        }
    }

    /**
     * Returns the index of the last directory separator character.
     * <p/>
     * This method will handle a file in either Unix or Windows format.
     * The position of the last forward or backslash is returned.
     * 
     * @param filename the filename to find the last path separator in
     * @return the index of the last separator character, or -1 if there
     * is no such character
     */
    protected static int lastSeparatorIndex(String filename)
    {
        // Whichever separator comes last wins: "a/b\\c" gives 3. filename must not be null.
        int lastWindowsPos = filename.lastIndexOf('\\');
        int lastUnixPos = filename.lastIndexOf('/');
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Starts from the empty entry, whose default mode is replaced by the copy below.
        TarEntry2 clone = new TarEntry2();

        clone.setGroupId(groupId);
        clone.setUserName(userName);
        clone.setModTime(modTime);
        clone.setName(name);
        clone.setDeclaredSize(declaredSize);
        clone.setFile(file);
        clone.setRealSize(realSize);
        // The data stream is shared with the original, while the mode and header bytes are copied.
        clone.setDataStream(dataStream);
        clone.setModeBytes(ByteUtils.copy(modeBytes));
        clone.setFileNamePrefix(fileNamePrefix);
        // setEntryType runs before setDirectory so the copied directory flag overrides the one
        // setEntryType derives.
        clone.setEntryType(entryType);
        clone.setLinkName(linkName);
        clone.setDirectory(directory);
        clone.setUserId(userId);
        clone.setGroupName(groupName);
        clone.setDevMajor(devMajor);
        clone.setExtended(extended);
        clone.setHeaderBytes(headerBytes == null ? null : ByteUtils.copy(headerBytes));

        return (clone);
    }
}
