package BriroLor;

/**
 * The VTIMEZONE of a calendar: its TZID and the STANDARD and DAYLIGHT observances, each with its
 * DTSTART, TZOFFSETFROM, TZOFFSETTO, RRULE and TZNAME. Undefined while it has no TZID.
 */
public class VTimeZone {
    /**
     * The position of a name here is its index into standard and daylight; DTSTART must stay
     * first, as writeObservance tests index 0.
     */
    private static final String[] FIELDS = {"DTSTART", "TZOFFSETFROM", "TZOFFSETTO", "RRULE", "TZNAME"};
    private String timeZoneId = "";
    /**
     * One entry per name in FIELDS, in the same order.
     */
    private String[] standard = {"", "", "", "", ""};
    private String[] daylight = {"", "", "", "", ""};

    public boolean isDefined() {
        return timeZoneId.length() > 0;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = StringUtil.safeString(timeZoneId);
    }

    /** A field of the STANDARD (or DAYLIGHT) observance, by its iCalendar name. */
    public String getObservance(boolean daylightTime, String field) {
        // The field name is matched without regard to case; an unknown name reads as "".
        int i = java.util.Arrays.asList(FIELDS).indexOf(field.toUpperCase());
        return i < 0 ? "" : (daylightTime ? daylight : standard)[i];
    }

    public void setObservance(boolean daylightTime, String field, String value) {
        int i = java.util.Arrays.asList(FIELDS).indexOf(field.toUpperCase());
        if (i < 0) {
            // Unlike getObservance, an unknown name is an error here.
            throw new CryptoException(222, "Invalid time zone field: " + field + ".");
        }
        (daylightTime ? daylight : standard)[i] = StringUtil.safeString(value);
    }

    /** Reads the first VTIMEZONE of a calendar converted to XML. */
    public void load(XmlParser document) {
        XmlNodeReader reader = new XmlNodeReader();
        // Every value is replaced, including fields the document does not have.
        timeZoneId = reader.readValue(document, "/VCALENDAR/VTIMEZONE/TZID");
        for (int i = 0; i < FIELDS.length; i++) {
            standard[i] = reader.readValue(document, "/VCALENDAR/VTIMEZONE/STANDARD/" + FIELDS[i]);
            daylight[i] = reader.readValue(document, "/VCALENDAR/VTIMEZONE/DAYLIGHT/" + FIELDS[i]);
        }
    }

    /** The VTIMEZONE lines, "" when undefined. */
    public String toIcal() {
        // Without a TZID nothing is written, not even BEGIN and END.
        if (!isDefined()) {
            return "";
        }
        FacebookUrlBuilder builder = new FacebookUrlBuilder();
        CalDavClient.writeProperty(builder, "BEGIN", "VTIMEZONE");
        CalDavClient.writeProperty(builder, "TZID", timeZoneId);
        writeObservance(builder, "STANDARD", standard);
        writeObservance(builder, "DAYLIGHT", daylight);
        CalDavClient.writeProperty(builder, "END", "VTIMEZONE");
        return builder.build();
    }

    private static void writeObservance(FacebookUrlBuilder builder, String name, String[] values) {
        // An observance without DTSTART is left out entirely.
        if (values[0].length() == 0) {
            return;
        }
        CalDavClient.writeProperty(builder, "BEGIN", name);
        for (int i = 0; i < FIELDS.length; i++) {
            // Every field is passed in FIELDS order, empty ones included.
            CalDavClient.writeProperty(builder, FIELDS[i], values[i]);
        }
        CalDavClient.writeProperty(builder, "END", name);
    }
}
