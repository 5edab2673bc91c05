/*
 * Registers a JDBC driver that accepts two URL prefixes, builds a DataConnection from whatever
 * text follows the prefix, configures it and wraps it in an ExcelConnection. connect first sets
 * each known option from the caller's Properties (keys folded to lowercase without spaces) or from
 * a default, then applies the key/value pairs parsed from the URL, and opens the engine only after
 * all options are set. getPropertyInfo merges the same sources without opening anything: URL pairs
 * are entered first, each known option is added only if the URL lacked it, and the result is
 * returned sorted by key. Every engine or parser failure surfaces as an SQLException carrying just
 * the message.
 */
package belvomex.jdbc.excel;

import BriroLor.BoolUtils;
import BriroLor.DataConnection;
import BriroLor.LicenseKeyChecker;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class ExcelDriver implements Driver
{
    /**
     * Since this prefix does not start with "jdbc:excel", the equality tests in connect and
     * getPropertyInfo are false and one extra separator character after the prefix is skipped.
     */
    private static final String BELVOMEX_URL_PREFIX = "jdbc:belvomex:excel";
    private static final String EXCEL_URL_PREFIX = "jdbc:excel";

    public ExcelDriver()
    {
    }

    /**
     * Runs once when the class is loaded; any failure to register is swallowed, so loading still
     * succeeds, just without a DriverManager entry.
     */
    static
    {
        try {
            DriverManager.registerDriver(new ExcelDriver());
        }
        catch (Exception e) {}
    }

    // returns the machine key (RTK), or an empty string if none is available
    public static String getRTK()
    {
        int[] retcode = new int[1];

        String rtk = null;
        try {
            // Any exception from the check, as well as a null result, ends in the empty string
            // returned below.
            rtk = LicenseKeyChecker.checkMachineKey(14, new ExcelDriver().getClass(), retcode);
        }
        catch (Exception e) {}

        if (rtk == null)
            rtk = "";
        return rtk;
    }

    public boolean acceptsURL(String url)
        throws SQLException
    {
        // The match is a case-insensitive prefix test. The belvomex prefix does not start with
        // "jdbc:excel", so both prefixes are tested. A null URL is rejected, not thrown.
        return (url != null && (url.toLowerCase().startsWith(BELVOMEX_URL_PREFIX) || url.toLowerCase().startsWith(EXCEL_URL_PREFIX)));
    }

    public Connection connect(String url)
        throws SQLException
    {
        // Convenience form with empty Properties, so every known option gets its default unless
        // the URL sets it.
        return connect(url, new Properties());
    }

    public Connection connect(String url, Properties connProperties)
        throws SQLException
    {
        // Returning null for an unrecognised URL lets DriverManager move on to other registered
        // drivers.
        if (!acceptsURL(url))
            return null;

        // The prefix test is case-insensitive but the substring is cut from the original URL; for
        // example "jdbc:excel:ExcelFile=a.xlsx" keeps everything from index 11 (10 prefix
        // characters plus the colon), giving "ExcelFile=a.xlsx", and a URL that is exactly a
        // prefix leaves whole empty.
        String whole = "";
        if (url.toLowerCase().startsWith(BELVOMEX_URL_PREFIX) && url.length() > (BELVOMEX_URL_PREFIX.length()))
            whole = url.substring(BELVOMEX_URL_PREFIX.length() + (BELVOMEX_URL_PREFIX.equals(EXCEL_URL_PREFIX) ? 0 : 1));
        else if (url.toLowerCase().startsWith(EXCEL_URL_PREFIX) && url.length() > (EXCEL_URL_PREFIX.length()))
            whole = url.substring(EXCEL_URL_PREFIX.length() + (BELVOMEX_URL_PREFIX.equals(EXCEL_URL_PREFIX) ? 0 : 1));
            
        DataConnection engine = null;
        try
        {
            // The engine receives the raw remainder; a constructor failure becomes an
            // SQLException.
            engine = new DataConnection(whole);
        }
        catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
        Properties properties = new Properties();
        // Keys are folded so "Excel File" and "excelfile" both become "excelfile"; when two caller
        // keys fold to the same name, the one iterated last wins.
        for (Iterator iter = connProperties.keySet().iterator(); iter.hasNext();)
        {
            String name = (String) iter.next();
            properties.put(name.replace(" ", "").toLowerCase(), connProperties.get(name));
        }

        try {
            // The full original URL, prefix included, is stored on the engine.
            engine.connectionUrl = url;
            // Each known option takes the folded caller value or its default; for example with no
            // header property the engine gets Header=true.
            engine.setOption("AllowFormula", properties.getProperty("allowformula", "true").toString());
            engine.setOption("AutoCache", properties.getProperty("autocache", "false").toString());
            engine.setOption("AutoDiscoverColumnType", properties.getProperty("autodiscovercolumntype", "false").toString());
            engine.setOption("CacheLocation", properties.getProperty("cachelocation", ""));
            engine.setOption("EmptyTextMode", properties.getProperty("emptytextmode", "AsIs"));
            engine.setOption("ExcelFile", properties.getProperty("excelfile", ""));
            engine.setOption("Header", properties.getProperty("header", "true").toString());
            engine.setOption("IgnoreCalcError", properties.getProperty("ignorecalcerror", "false").toString());
            engine.setOption("Location", properties.getProperty("location", ""));
            engine.setOption("Logfile", properties.getProperty("logfile", ""));
            engine.setOption("Offline", properties.getProperty("offline", "false").toString());
            engine.setOption("Orientation", properties.getProperty("orientation", "Vertical"));
            engine.setOption("Other", properties.getProperty("other", ""));
            engine.setOption("PseudoColumns", properties.getProperty("pseudocolumns", ""));
            engine.setOption("Recalculate", properties.getProperty("recalculate", "true").toString());
            engine.setOption("RTK", properties.getProperty("rtk", ""));
            engine.setOption("Tables", properties.getProperty("tables", ""));
            engine.setOption("Verbosity", properties.getProperty("verbosity", "1"));
            engine.setOption("Version", properties.getProperty("version", "AUTO"));
            // URL pairs are applied after the Properties values, so a key named here is the last
            // value handed to setOption; spaces are removed from keys but their case is kept, and
            // values are trimmed.
            Hashtable copyProps = BoolUtils.parseConnectionString(whole);
            Enumeration propList = copyProps.keys();
            while (propList.hasMoreElements())
            {
                String key = (String) propList.nextElement();
                String value = ((String) copyProps.get(key)).trim();
                engine.setOption(key.replace(" ", ""), value);
            }

            // Opening happens only after every option above has been set.
            engine.open();
        }
        catch (Exception e) {
            // A failure in option parsing or open is reported as an SQLException with only the
            // message.
            throw new SQLException(e.getMessage());
        }

        return new ExcelConnection(engine);
    }

    public int getMajorVersion()
    {
        return 0;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    /**
     * Builds the descriptor list from the URL and the caller's Properties without creating an
     * engine.
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties connProperties) throws SQLException
    {
        // Null Properties are treated as empty so the getProperty calls below work.
        if (connProperties == null)
            connProperties = new Properties();
        String whole = "";
        if (url.toLowerCase().startsWith(BELVOMEX_URL_PREFIX) & url.length() > (BELVOMEX_URL_PREFIX.length()))
            whole = url.substring(BELVOMEX_URL_PREFIX.length() + (BELVOMEX_URL_PREFIX.equals(EXCEL_URL_PREFIX) ? 0 : 1));
        else if (url.toLowerCase().startsWith(EXCEL_URL_PREFIX) & url.length() > (EXCEL_URL_PREFIX.length()))
            whole = url.substring(EXCEL_URL_PREFIX.length() + (BELVOMEX_URL_PREFIX.equals(EXCEL_URL_PREFIX) ? 0 : 1));
        
        Hashtable urlProps = new Hashtable();
        // Unlike acceptsURL this prefix test is case-sensitive, so for "JDBC:EXCEL:Header=false"
        // whole is extracted but urlProps stays empty.
        if (((url != null ? 1 : 0) & ((url.startsWith(EXCEL_URL_PREFIX) | url.startsWith(BELVOMEX_URL_PREFIX) ? 1 : 0))) != 0) {
            try {
                urlProps = BoolUtils.parseConnectionString(whole);
            }
            catch (Exception e) {
                throw new SQLException(e.getMessage());
            }
        }
        // URL pairs are stored under lowercase, space-free keys first, so the known-option blocks
        // below only fill gaps.
        Properties properties = new Properties();
        Enumeration propList = urlProps.keys();
        while (propList.hasMoreElements())
        {
            String key = (String) propList.nextElement();
            String value = ((String) urlProps.get(key)).trim();
            properties.put(key.replace(" ", "").toLowerCase(), value);
        }
        String name = "";
        String value = "";
        // Each block reads the caller's Properties by its exact lowercase key (keys are not folded
        // here as in connect) and writes it only if the URL did not set it; for example URL
        // Header=false with Properties header=true reports header=false.
        String propName = "AllowFormula";
        String propVal = connProperties.getProperty("allowformula", "true").toString();
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "AutoCache";
        propVal = connProperties.getProperty("autocache", "false").toString();
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "AutoDiscoverColumnType";
        propVal = connProperties.getProperty("autodiscovercolumntype", "false").toString();
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "CacheLocation";
        propVal = connProperties.getProperty("cachelocation", "");
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "EmptyTextMode";
        propVal = connProperties.getProperty("emptytextmode", "AsIs");
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "ExcelFile";
        propVal = connProperties.getProperty("excelfile", "");
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "Header";
        propVal = connProperties.getProperty("header", "true").toString();
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "IgnoreCalcError";
        propVal = connProperties.getProperty("ignorecalcerror", "false").toString();
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "Location";
        propVal = connProperties.getProperty("location", "");
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "Logfile";
        propVal = connProperties.getProperty("logfile", "");
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "Offline";
        propVal = connProperties.getProperty("offline", "false").toString();
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "Orientation";
        propVal = connProperties.getProperty("orientation", "Vertical");
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "Other";
        propVal = connProperties.getProperty("other", "");
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "PseudoColumns";
        propVal = connProperties.getProperty("pseudocolumns", "");
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "Recalculate";
        propVal = connProperties.getProperty("recalculate", "true").toString();
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "RTK";
        propVal = connProperties.getProperty("rtk", "");
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "Tables";
        propVal = connProperties.getProperty("tables", "");
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "Verbosity";
        propVal = connProperties.getProperty("verbosity", "1");
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);

        propName = "Version";
        propVal = connProperties.getProperty("version", "AUTO");
        if (!properties.containsKey(propName.toLowerCase()))
            properties.put(propName.toLowerCase(), propVal);
        // All keys, including extra ones parsed from the URL, are collected in lowercase and
        // sorted, so for example allowformula comes before autocache in the result.
        List<String> propKeys = new ArrayList<String>();
        Enumeration en = (Enumeration) properties.keys();
        while (en.hasMoreElements())
            propKeys.add(((String) en.nextElement()).toLowerCase());

        Collections.sort(propKeys);

        List<DriverPropertyInfo> props = new ArrayList<DriverPropertyInfo>();
        for (int i = 0; i < propKeys.size(); i++)
        {
            String key = propKeys.get(i);
            // The value is fetched before the name is altered below, so the lookup still uses the
            // stored key.
            String val = (String) properties.get(key);

            // A key of user or password is reported with a trailing space appended to its name;
            // its value is unchanged.
            if (key.equalsIgnoreCase("user"))
                key += " ";
            else if (key.equalsIgnoreCase("password"))
                key += " ";
            props.add(createPropertyInfo(key, val));
        }

        return props.toArray(new DriverPropertyInfo[0]);
    }

    private DriverPropertyInfo createPropertyInfo(String propertyName, String propertyValue)
    {
        // Only name and value are filled; description, required and choices keep
        // DriverPropertyInfo's defaults of null, false and null.
        DriverPropertyInfo di = new DriverPropertyInfo(propertyName, null);
        di.value = (propertyValue != null ? propertyValue.toString() : null);
        return di;
    }

    public boolean jdbcCompliant()
    {
        // Reported as not compliant; the connection and statements above leave many JDBC calls as
        // no-ops.
        return false;
    }

    /**
     * The driver writes its log to the Logfile option, not through java.util.logging.
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException("java.util.logging is not used by this driver.");
    }
}
