/*
 * Answers whether a numbered feature code is available. Two of the answers depend on whether the
 * current data source reports the desktop server. isSupported maps each code to a flag, calling
 * isDesktopServer for codes 1 and 9 only.
 */
package BriroLor;

public class Capabilities
{
    static final int CODE_1 = 1;
    static final int CODE_2 = 2;
    static final int CODE_3 = 3;
    static final int CODE_4 = 4;
    static final int CODE_5 = 5;
    static final int CODE_7 = 7;
    static final int CODE_8 = 8;
    static final int CODE_9 = 9;
    static final int CODE_10 = 10;
    static final int CODE_11 = 11;
    public static final int CODE_12 = 12;

    /**
     * Returns false when no data source is current; otherwise returns true only when the
     * SERVER_SOFTWARE option begins with the desktop server name.
     */
    static boolean isDesktopServer()
    {
        DataSourceConfig params = ContextHolder.current();
        if (params != null)
        {
            String serverName = params.getSettings().getOption("SERVER_SOFTWARE");
            if (serverName.startsWith("BelvoMex Desktop Server"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Codes 1 and 9 are opposites: 1 holds only off the desktop server and 9 only on it. A code
     * with no case, such as 11 or 6, keeps rc at false.
     */
    static boolean isSupported(int n)
    {
        boolean rc = false;
        switch (n)
        {
            case CODE_1:
                rc = !isDesktopServer();
                break;
            case CODE_2:
                rc = true;
                break;
            case CODE_3:
                rc = true;
                break;
            case CODE_4:
                rc = true;
                break;
            case CODE_5:
                rc = true;
                break;
            case CODE_7:
                rc = true;
                break;
            case CODE_8:
                rc = true;
                break;
            case CODE_9:
                rc = isDesktopServer();
                break;
            case CODE_10:
                rc = true;
                break;
            case CODE_12:
                rc = true;
                break;
        }
        return rc;
    }
}
