package BriroLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BoolUtilsTest
{
    // The URL tail read as ExcelDriver.connect reads it: keys lose their blanks, values are trimmed.
    private static Map<String, String> urlProperties(String whole)
    {
        Map<String, String> properties = new HashMap<String, String>();
        Hashtable copyProps = BoolUtils.parseConnectionString(whole);
        for (Enumeration keys = copyProps.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            properties.put(key.replace(" ", ""), ((String) copyProps.get(key)).trim());
        }
        return properties;
    }

    @Test
    void connectionStringAsTheDriverReadsIt()
    {
        Map<String, String> properties = urlProperties(
            "ExcelFile='/data/a;b.xlsx'; Cache Location = /tmp/cache ;Other=\"x=1;y=2\";Header=false");
        assertEquals("/data/a;b.xlsx", properties.get("ExcelFile"));
        assertEquals("/tmp/cache", properties.get("CacheLocation"));
        assertEquals("x=1;y=2", properties.get("Other"));
        assertEquals("false", properties.get("Header"));
        assertEquals(4, properties.size());
    }

    @Test
    void emptyTextGivesNoProperties()
    {
        assertTrue(BoolUtils.parseConnectionString("").isEmpty());
        assertTrue(urlProperties(" ; ;").isEmpty());
    }

    @Test
    void keysAreKeptAsWrittenAndDoubledQuotesStandForOne()
    {
        Hashtable properties = BoolUtils.parseConnectionString("Excel File='it''s.xlsx';excelfile=b;Verbosity");
        assertEquals("it's.xlsx", properties.get("Excel File"));
        assertEquals("b", properties.get("excelfile"));
        assertEquals("", properties.get("Verbosity"));
    }
}
