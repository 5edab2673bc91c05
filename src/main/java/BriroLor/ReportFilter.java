package BriroLor;

import java.util.Vector;

/**
 * What a CalDAV REPORT asks for: the component type (0 VEVENT, 1 VTODO, 2 VJOURNAL, 3 VFREEBUSY,
 * 4 any), time ranges for the components, their recurrences and alarms (iCalendar UTC times), a
 * UID, property filters and extra XML for the query, and whether calendar data comes back.
 * The custom filter is a comma-separated list of "PROPERTY=text" (the property contains the text)
 * or "PROPERTY" (the property is there).
 */
public class ReportFilter {
    private int type = 4;
    private String startDate = "";
    private String endDate = "";
    private String recurrenceStart = "";
    private String recurrenceEnd = "";
    private String alarmStart = "";
    private String alarmEnd = "";
    private String uid = "";
    private String customFilter = "";
    private String extraXml = "";
    /**
     * Defaults: any component type, no time ranges, no UID or filters, and calendar data returned.
     */
    private boolean returnCalendarData = true;
    /** Property names and texts of the custom filter, entry i of one going with entry i of the other. */
    public Vector filterNames = new Vector();
    public Vector filterValues = new Vector();

    /**
     * Rebuilds both lists from the custom filter; setCustomFilter does not call this.
     * "SUMMARY=lunch, LOCATION" gives names SUMMARY and LOCATION with texts "lunch" and "". Blank
     * entries are skipped, and an empty filter leaves both lists empty.
     */
    public void parseCustomFilter() {
        filterNames.clear();
        filterValues.clear();
        String[] filters = customFilter.split(",");
        for (int i = 0; i < filters.length; i++) {
            String filter = filters[i].trim();
            if (filter.length() == 0) {
                continue;
            }
            // Only the first '=' splits, so the text may itself contain '='. Names and texts are
            // trimmed.
            int equals = filter.indexOf('=');
            filterNames.add(equals < 0 ? filter : filter.substring(0, equals).trim());
            filterValues.add(equals < 0 ? "" : filter.substring(equals + 1).trim());
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // Only 0 to 4 are accepted. Any other value throws and leaves the current type unchanged.
        if (type < 0 || type > 4) {
            throw new CryptoException(222, "Invalid value for ReportFilter type.");
        }
        this.type = type;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = StringUtil.safeString(startDate);
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = StringUtil.safeString(endDate);
    }

    public String getRecurrenceStart() {
        return recurrenceStart;
    }

    public void setRecurrenceStart(String recurrenceStart) {
        this.recurrenceStart = StringUtil.safeString(recurrenceStart);
    }

    public String getRecurrenceEnd() {
        return recurrenceEnd;
    }

    public void setRecurrenceEnd(String recurrenceEnd) {
        this.recurrenceEnd = StringUtil.safeString(recurrenceEnd);
    }

    public String getAlarmStart() {
        return alarmStart;
    }

    public void setAlarmStart(String alarmStart) {
        this.alarmStart = StringUtil.safeString(alarmStart);
    }

    public String getAlarmEnd() {
        return alarmEnd;
    }

    public void setAlarmEnd(String alarmEnd) {
        this.alarmEnd = StringUtil.safeString(alarmEnd);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = StringUtil.safeString(uid);
    }

    public String getCustomFilter() {
        return customFilter;
    }

    public void setCustomFilter(String customFilter) {
        this.customFilter = StringUtil.safeString(customFilter);
    }

    public String getExtraXml() {
        return extraXml;
    }

    public void setExtraXml(String extraXml) {
        this.extraXml = StringUtil.safeString(extraXml);
    }

    public boolean isReturnCalendarData() {
        return returnCalendarData;
    }

    public void setReturnCalendarData(boolean returnCalendarData) {
        this.returnCalendarData = returnCalendarData;
    }
}
