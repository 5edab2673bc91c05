package BriroLor;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * CalDAV client: builds and sends calendar requests and parses the iCalendar
 * and multistatus data returned by the server.
 */
public class CalDavClient extends WebDavResource implements Document {
    private ClientEventListener handler = null;
    private CellProperties connection = new CellProperties();
    private ReportFilter reportFilter = new ReportFilter();
    private VTimeZone timeZone = new VTimeZone();

    private String serverProductId;
    private String serverVersion;
    private String productId;

    private String displayName;
    private String language;
    private String maxDateTime;
    private String minDateTime;
    private String contentType;

    private String version;

    private String calendarData;
    private int maxInstances = 0;
    private int maxAttendees = 0;
    private int maxResourceSize = 0;
    private boolean expandRecurringEvents;

    // Properties of the event which is currently set up to PUT
    private Vector alarms = new Vector();
    private String attendee;
    private String categories;
    private String classification;
    private String completed;
    private String created;
    private String description;
    private String dtEnd;
    private String lastModified;
    private String location;
    private String organizer;
    private String responseStatus;
    private String url;
    private String etag;
    private String dtStart;
    private String status;
    private String summary;
    private String dtStamp;
    private String transparency;
    private String uid;
    private String duration;
    private int eventType = 0;
    private int sequence = 0;
    private int priority = 0;
    private Vector extraProperties = new Vector();
    private Vector freeBusyPeriods = new Vector();
    private String calendarText = "";
    private RecurrenceRules recurrence = new RecurrenceRules();

    boolean debugTrace = false;

    public CalDavClient(Object mockupobj, Object owner) {
        super(mockupobj, owner);

        // Events reach a listener only when the first argument implements ClientEventListener.
        // Otherwise every notify method does nothing.
        if (mockupobj instanceof ClientEventListener)
            this.handler = (ClientEventListener) mockupobj;

        try {
            reset();
        } catch (CryptoException e) {

        }
    }

    // Event methods
    public void notifyHeader(String freeBusyType, String periods) {
        if (handler != null)
            handler.notifyHeader(freeBusyType, periods);
    }

    public void notifyRequest(String url, String responseStatus, String etag, String calendarData) {
        if (handler != null)
            handler.notifyRequest(url, responseStatus, etag, calendarData);
    }

    public void onError(int e, String msg) {
        if (handler != null)
            handler.onError(e, msg);
    }

    public void onTransfer(int i, long interVal, byte[] bytes) {
        // progressTrackers must hold an entry for every index passed in; the debug trace uses
        // index 0.
        if (handler != null)
            handler.onData(i, interVal, transfers[i].percentOf(interVal), bytes);

        super.onTransfer(i, interVal, bytes);
    }

    public void onStatus(String str, int code, String cmd, String stats) {
        if (handler != null)
            handler.onStatus(str, code, cmd);
    }

    public void onConnectionStatus(int incomeDatalegth, String date) {
        if (handler != null)
            handler.onHeader(incomeDatalegth, date);
    }

    public void onHeader(java.lang.String field, java.lang.String value) {
        // Values are forwarded only while currentRequest is null.
        if (handler != null && parentRequest == null)
            handler.onValue(field, value);
    }

    public void onVerify(java.lang.String str, boolean[] flags) {
        if (handler != null)
            handler.onFlags(str, flags);
    }

    public void onNotice(String str, int total, String cmd) {
        if (handler != null)
            handler.onProgress(str, total, cmd);
    }

    public void onTransferStart(int incomelength) {
        if (handler != null)
            handler.onStart(incomelength);
    }

    public void onTransferEnd(int incomelength) {
        if (handler != null)
            handler.onEnd(incomelength);
    }

    public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
        // Resources are forwarded only while currentRequest is null.
        if (handler != null && parentRequest == null) {
            handler.onResource(name, value, expires, domain, path, secure);
        }
    }

    public void onTrail(int code, String msg) {
        super.onTrail(code, msg);
        if (handler != null)
            handler.onMessage(code, msg);
    }

    private void ensureConnection() throws CryptoException {
        if (this.connection == null) {
            this.connection = new CellProperties();
        }
        // The connection is reattached when it is new, or when setConnection supplied one whose
        // delegate is another object.
        if (this.connection.getDelegate() != this) {
            this.connection.attach(this);
        }
    }

    /**
     * The WebDAV connection for this component.
     *
     * @return Returns the connection used to make CalDAV requests
     */
    public CellProperties getConnection() {
        return connection;
    }

    // The document properties that an attached CellProperties holds: the calendar's display name
    // is its title, the organizer its author, the summary its subject, the categories its keywords
    // and the sequence number its page count.
    public String getTitle() { return getDisplayName(); }
    public void setTitle(String title) { setDisplayName(title); }
    public String getAuthor() { return getOrganizer(); }
    public void setAuthor(String author) { setOrganizer(author); }
    public String getSubject() { return getSummary(); }
    public void setSubject(String subject) { setSummary(subject); }
    public String getKeywords() { return getCategories(); }
    public void setKeywords(String keywords) { setCategories(keywords); }
    public int getPages() { return getSequence(); }
    public void setPages(int pages) { setSequence(pages); }

    /**
     * The ReportFilter settings used when generating a REPORT request.
     */
    public ReportFilter getReportFilter() {
        return this.reportFilter;
    }

    /**
     * The recurrence rules for the contained event.
     */
    public RecurrenceRules getRecurrence() {
        return this.recurrence;
    }

    /**
     * The TimeZone for the event that's currently set up for PUT.
     */
    public VTimeZone getTimeZone() {
        return this.timeZone;
    }

    /**
     * The VALARM components associated with the calendar.
     */
    public Vector getAlarms() {
        return this.alarms;
    }

    /**
     * The user-defined iCalendar properties.
     */
    public Vector getExtraProperties() {
        return this.extraProperties;
    }

    /**
     * Free-busy times for the event.
     */
    public Vector getFreeBusyPeriods() {
        return this.freeBusyPeriods;
    }

    /**
     * The WebDAV connection for this component.
     *
     * @param connection Sets the connection used to make CalDAV requests
     */
    public void setConnection(CellProperties connection) {
        this.connection = connection;
    }

    /**
     * The ReportFilter settings used when generating a REPORT request.
     *
     * @param  reportFilter The ReportFilter for the calendar.
     */
    public void setReportFilter(ReportFilter reportFilter) {
        this.reportFilter = reportFilter;
    }

    /**
     * The recurrence rules for the contained event.
     *
     * @param  recurrence The recurrence rules for the contained event.
     */
    public void setRecurrence(RecurrenceRules recurrence) {
        this.recurrence = recurrence;
    }

    /**
     * The TimeZone for the event that's currently set up for PUT.
     *
     * @param  timeZone The VTimeZone for the event that's currently set up for PUT.
     */
    public void setTimeZone(VTimeZone timeZone) {
        // Each setter that affects the built body empties calendarText, so the next PUT or export
        // rebuilds it from the fields.
        this.calendarText = "";
        this.timeZone = timeZone;
    }

    /**
     * Returns the display name of the calendar.
     *
     * @return The display name of the calendar.
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Returns the product ID of the calendar.
     *
     * @return The product ID of the calendar.
     */
    public String getProductId() {
        return this.productId;
    }

    /**
     * Sets the display name of the calendar.
     *
     * @param  displayName The display name of the calendar.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The type of the event (VEVENT, VTODO, etc...).
     *
     * @param  eventType The type of the event (VEVENT, VTODO, etc...).
     */
    public void setEventType(int eventType) {
        this.calendarText = "";
        // Valid values are 0..3 (VEVENT, VTODO, VJOURNAL, VFREEBUSY); any other value throws 222.
        if (eventType < 0 || eventType >= 4) {
            throw new CryptoException(222, "Invalid value for EventType.");
        }
        this.eventType = eventType;
    }

    /**
     * The priority of the event.
     *
     * @param  priority The priority of the event.
     */
    public void setPriority(int priority) {
        this.calendarText = "";
        this.priority = priority;
    }

    /**
     * The sequence number specifying the version of the event.
     *
     * @param  sequence The sequence number specifying the version of the event.
     */
    public void setSequence(int sequence) {
        this.calendarText = "";
        this.sequence = sequence;
    }

    /**
     * Sets the date/time the event was completed.
     *
     * @param  completed The date/time the event was completed.
     */
    public void setCompleted(String completed) {
        this.calendarText = "";
        this.completed = completed;
    }

    /**
     * The attendee, in iCalendar format.
     *
     * @param  attendee The attendee, in iCalendar format.
     */
    public void setAttendee(String attendee) {
        this.calendarText = "";
        this.attendee = attendee;
    }

    /**
     * The Categories of the event.
     *
     * @param  categories The Categories of the event.
     */
    public void setCategories(String categories) {
        this.calendarText = "";
        this.categories = categories;
    }

    /**
     * Sets the classification of the event.
     *
     * @param  classification The classification of the event.
     */
    public void setClassification(String classification) {
        this.calendarText = "";
        this.classification = classification;
    }

    /**
     * Sets the description of the event.
     *
     * @param description The description of the event.
     */
    public void setDescription(String description) {
        this.calendarText = "";
        this.description = description;
    }

    /**
     * Sets the duration of the event.
     *
     * @param duration The duration of the event.
     */
    public void setDuration(String duration) {
        this.calendarText = "";
        this.duration = duration;
    }

    /**
     * The date/time the event ends.
     *
     * @param dtEnd The date/time the event ends.
     */
    public void setDtEnd(String dtEnd) {
        this.calendarText = "";
        this.dtEnd = dtEnd;
    }

    /**
     * The date/time the calendar was last modified.
     *
     * @param lastModified The date/time the calendar was last modified.
     */
    public void setLastModified(String lastModified) {
        this.calendarText = "";
        this.lastModified = lastModified;
    }

    /**
     * Sets the location of the event.
     *
     * @param location The location of the event.
     */
    public void setLocation(String location) {
        this.calendarText = "";
        this.location = location;
    }

    /**
     * The person responsible for this event.
     *
     * @param organizer The person responsible for this event.
     */
    public void setOrganizer(String organizer) {
        this.calendarText = "";
        this.organizer = organizer;
    }

    /**
     * The start date/time of the event.
     *
     * @param dtStart The start date/time of the event.
     */
    public void setDtStart(String dtStart) {
        this.calendarText = "";
        this.dtStart = dtStart;
    }

    /**
     * Sets the status of the event.
     *
     * @param status The status of the event.
     */
    public void setStatus(String status) {
        this.calendarText = "";
        this.status = status;
    }

    /**
     * A brief text summary of this event.
     *
     * @param summary A brief text summary of this event.
     */
    public void setSummary(String summary) {
        this.calendarText = "";
        this.summary = summary;
    }

    /**
     * Sets the date/time the event was created.
     *
     * @param created The date/time the event was created.
     */
    public void setCreated(String created) {
        this.calendarText = "";
        this.created = created;
    }

    /**
     * The date and time of the event's creation.
     *
     * @param  dtStamp The date and time of the event's creation.
     */
    public void setDtStamp(String dtStamp) {
        this.calendarText = "";
        this.dtStamp = dtStamp;
    }

    /**
     * Describes if you are having the calendar information marked in a free or busy status.
     *
     * @param transparency Describes if you are having the calendar information marked in a free or busy status.
     */
    public void setTransparency(String transparency) {
        this.calendarText = "";
        this.transparency = transparency;
    }

    /**
     * Every calendar event has a unique ID.
     *
     * @param uid Every calendar event has a unique ID.
     */
    public void setUid(String uid) {
        this.calendarText = "";
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.calendarText = "";
        this.url = url;
    }

    public void setEtag(String etag) {
        // The etag is not part of the iCalendar body, so the cached text is left as it is.
        this.etag = etag;
    }

    // Gets properties

    /**
     * The type of the event (VEVENT, VTODO, etc.).
     *
     * @return Returns the type of the event (VEVENT, VTODO, etc.).
     */
    public int getEventType() {
        return this.eventType;
    }

    /**
     * The priority of the event.
     *
     * @return Returns the priority of the event.
     */
    public int getPriority() {
        return this.priority;
    }

    /**
     * The sequence number specifying the version of the event.
     *
     * @return Returns the sequence number specifying the version of the event.
     */
    public int getSequence() {
        return this.sequence;
    }

    /**
     * The WebDAV Resource URL of the calendar.
     *
     * @return Returns the WebDAV Resource URL of the calendar.
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * The status line from the response.
     *
     * @return Returns the status line from the response.
     */
    public String getResponseStatus() {
        return this.responseStatus;
    }

    /**
     * The attendee, in iCalendar format.
     *
     * @return Returns the attendee, in iCalendar format.
     */
    public String getAttendee() {
        return this.attendee;
    }

    /**
     * The categories of the event.
     *
     * @return Returns the categories of the event.
     */
    public String getCategories() {
        return this.categories;
    }

    /**
     * The classification for the event.
     *
     * @return Returns the classification for the event.
     */
    public String getClassification() {
        return this.classification;
    }

    /**
     * The date when the event is completed.
     *
     * @return Returns the date when the event is completed.
     */
    public String getCompleted() {
        return this.completed;
    }

    /**
     * The date when the event was created.
     *
     * @return Returns the date when the event was created.
     */
    public String getCreated() {
        return this.created;
    }

    /**
     * Returns the description of the event.
     *
     * @return Returns the description of the event.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * The duration of the event.
     *
     * @return Returns the duration of the event.
     */
    public String getDuration() {
        return this.duration;
    }

    /**
     * The end date/time of the event.
     *
     * @return Returns the end date/time of the event.
     */
    public String getDtEnd() {
        return this.dtEnd;
    }

    /**
     * The date when the event was last modified.
     *
     * @return Returns the date when the event was last modified.
     */
    public String getLastModified() {
        return this.lastModified;
    }

    /**
     * The location of the event.
     *
     * @return Returns the location of the event.
     */
    public String getLocation() {
        return this.location;
    }

    /**
     * Returns the person responsible for this event.
     *
     * @return The person responsible for this event.
     */
    public String getOrganizer() {
        return this.organizer;
    }

    /**
     * The start date/time of the event.
     *
     * @return Returns the start date/time of the event.
     */
    public String getDtStart() {
        return this.dtStart;
    }

    /**
     * Returns the status of the event.
     *
     * @return The status of the event.
     */
    public String getStatus() {
        return this.status;
    }

    /**
     * A brief text summary of this event.
     *
     * @return Returns A brief text summary of this event.
     */
    public String getSummary() {
        return this.summary;
    }

    /**
     * The date of the event's creation.
     *
     * @return Returns The date of the event's creation.
     */
    public String getDtStamp() {
        return this.dtStamp;
    }

    /**
     * Describes if you are having the calendar information marked in a free or busy status.
     *
     * @return Describes if you are having the calendar information marked in a free or busy status.
     */
    public String getTransparency() {
        return this.transparency;
    }

    /**
     * Every calendar event has a unique ID.
     *
     * @return Returns Every calendar event has a unique ID.
     */
    public String getUid() {
        return this.uid;
    }

    /**
     * The etag of the calendar document.
     *
     * @return Returns The Etag of the Calendar File.
     */
    public String getEtag() {
        return this.etag;
    }

    private String buildMkCalendarBody() throws CryptoException {
        FacebookUrlBuilder buffer = new FacebookUrlBuilder();
        String dav = davPrefix();
        String caldav = getCalendarPrefix();

        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        buffer.append("\r\n<" + caldav + "mkcalendar" + super.namespaceDeclarations() + ">\r\n");
        buffer.append("<" + dav + "set>\r\n" + "<" + dav + "prop>\r\n");

        // Add the server properties.
        if (getDisplayName().length() > 0) writeElement(buffer, dav, "displayname", getDisplayName());

        if (getDescription().length() > 0) {
            // xml:lang defaults to "en" when no language is set.
            String attributes = "xml:lang=\"" + ((language.length() == 0) ? "en" : language) + "\"";
            writeElement(buffer, caldav, "calendar-description", getDescription(), attributes);
        }

        // Write the time zone. We escape the time zone in a CDATA section.
        if (timeZone.isDefined()) {
            // The time zone goes into a CDATA section, wrapped in its own VCALENDAR with PRODID
            // and VERSION.
            buffer.append(("<" + caldav + "calendar-timezone><![CDATA["));
            writeProperty(buffer, "BEGIN", "VCALENDAR");
            writeProperty(buffer, "PRODID", getProductId());
            writeProperty(buffer, "VERSION", this.version);
            buffer.append(timeZone.toIcal());
            writeProperty(buffer, "END", "VCALENDAR");
            buffer.append(("]]></" + caldav + "calendar-timezone>\r\n"));
        }

        // Add the supported CalendarData.
        if (contentType.length() > 0) {
            String attributes = "version=\"" + version + "\" content-type=\"" + contentType + "\"";
            buffer.append("<" + caldav + "supported-calendar-data>\r\n");
            writeElement(buffer, caldav, "calendar-data", "", attributes);
            buffer.append("</" + caldav + "supported-calendar-data>\r\n");
        }

        // Write the quota properties.
        if (maxInstances > 0) writeElement(buffer, caldav, "max-instances", maxInstances);
        if (this.maxResourceSize > 0) writeElement(buffer, caldav, "max-resource-size", maxResourceSize);
        if (maxAttendees > 0) writeElement(buffer, caldav, "max-attendees-per-instance", maxAttendees);
        if (maxDateTime.length() > 0) writeElement(buffer, caldav, "max-date-time", maxDateTime);
        if (minDateTime.length() > 0) writeElement(buffer, caldav, "min-date-time", minDateTime);

        buffer.append("</" + dav + "prop>\r\n" + "</" + dav + "set>\r\n" + "</" + caldav + "mkcalendar>\r\n");

        return buffer.build();

    }

    private String buildCalendarQueryBody() throws CryptoException {
        FacebookUrlBuilder xml = new FacebookUrlBuilder();
        String dav = davPrefix();
        String caldav = getCalendarPrefix();

        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<" + caldav + "calendar-query" + namespaceDeclarations() + ">\r\n");

        writeOpenTag(xml, dav, "prop");

        // Query ETags and data, if desired.
        if (this.reportFilter == null) {
            reportFilter = new ReportFilter();
        }

        String start = reportFilter.getStartDate();
        String stop = reportFilter.getEndDate();
        String recurstart = reportFilter.getRecurrenceStart();
        String recurEnd = reportFilter.getRecurrenceEnd();
        String alarmStart = reportFilter.getAlarmStart();
        String alarmEnd = reportFilter.getAlarmEnd();

        // If the query is for Free/Busy information, we use the "limit-freebusy-set" element, rather than "calendar-data."
        if ((reportFilter.getType() == 3) && reportFilter.isReturnCalendarData() && (start.length() > 0 || stop.length() > 0)) {
            writeOpenTag(xml, caldav, "calendar-data");
            writeTimeRange(xml, caldav, "limit-freebusy-set", start, stop);
            writeCloseTag(xml, caldav, "calendar-data");
        }

        // If we want to filter on recurrence dates, we must return calendar data.
        else if ((recurstart.length() > 0) || (recurEnd.length() > 0)) {
            // A recurrence range requires calendar data, because expand and limit-recurrence-set
            // appear only inside calendar-data. The ExpandRecurringEvents setting chooses between
            // the two.
            if (!reportFilter.isReturnCalendarData()) throw new CryptoException(704, "The ReturnCalendarData field must be true when filtering by Recurrence dates.");

            writeOpenTag(xml, caldav, "calendar-data");
            writeTimeRange(xml, caldav, (expandRecurringEvents ? "expand" : "limit-recurrence-set"), recurstart, recurEnd);
            writeCloseTag(xml, caldav, "calendar-data");
        }

        // Otherwise just return the etag, and the data if desired.
        else {
            writeElement(xml, dav, "getetag", "");
            if (reportFilter.isReturnCalendarData()) writeElement(xml, caldav, "calendar-data", "");
        }

        writeCloseTag(xml, dav, "prop");

        writeOpenTag(xml, caldav, "filter");
        // This is the base component filter that matches all
        // component filters in all calendars.
        writeOpenTag(xml, caldav, "comp-filter", "name=\"VCALENDAR\"");

        // By default, find every component; unless this filter is set.
        if (reportFilter.getType() != 4) {
            xml.append("<" + caldav + "comp-filter name=\"");
            switch (reportFilter.getType()) {
                case 0:
                    xml.append("VEVENT");
                    break;
                case 1:
                    xml.append("VTODO");
                    break;
                case 2:
                    xml.append("VJOURNAL");
                    break;
                case 3:
                    xml.append("VFREEBUSY");
                    break;
            }
            xml.append("\">\r\n");
        }

        // The time range falls inside the inner comp-filter when one is written. Otherwise it sits
        // directly inside the VCALENDAR comp-filter.
        writeTimeRange(xml, caldav, "time-range", start, stop);

        // Set an alarm comp-filter.
        if (alarmStart.length() > 0 || alarmEnd.length() > 0) {
            writeOpenTag(xml, caldav, "comp-filter", "name=\"VALARM\"");
            writeTimeRange(xml, caldav, "time-range", alarmStart, alarmEnd);
            writeCloseTag(xml, caldav, "comp-filter");
        }

        // Set a UID filter.
        if (reportFilter.getUid().length() > 0) {
            writeOpenTag(xml, caldav, "prop-filter", "name=\"UID\"");
            writeElement(xml, caldav, "text-match", reportFilter.getUid());
            writeCloseTag(xml, caldav, "prop-filter");
        }

        // Set all the proper filters.
        if (reportFilter.getCustomFilter().length() > 0) {
            int i;
            reportFilter.parseCustomFilter();
            // filterNames and filterValues are parallel lists filled by parseCustomFilter; entry i
            // of one belongs to entry i of the other.
            for (i = 0; i < reportFilter.filterNames.size(); i++) {
                String comp = "name=\"" + ((String) reportFilter.filterNames.elementAt(i)) + "\"";
                String contains = ((String) reportFilter.filterValues.elementAt(i));

                if (contains.length() > 0) {
                    writeOpenTag(xml, caldav, "prop-filter", comp);
                    writeElement(xml, caldav, "text-match", contains);
                    writeCloseTag(xml, caldav, "prop-filter");
                } else {
                    // An empty value writes an empty prop-filter, which in CalDAV matches
                    // components that have the property at all.
                    writeElement(xml, caldav, "prop-filter", "", comp);
                }
            }
        }

        // Close out all the open tags.
        if (reportFilter.getType() != 4) {
            writeCloseTag(xml, caldav, "comp-filter");
        }

        writeCloseTag(xml, caldav, "comp-filter");
        writeCloseTag(xml, caldav, "filter");

        // The extra XML is appended verbatim after the filter, inside calendar-query.
        xml.append(reportFilter.getExtraXml());

        writeCloseTag(xml, caldav, "calendar-query");

        return xml.build();
    }

    private String getCalendarPrefix() {
        String caldav = "C:";

        // The last namespace with the CalDAV URI and a non-empty prefix other than "C" wins; a
        // prefix "cal" gives "cal:". Otherwise "C:" is used, which reset registers.
        for (int i = 0; i < super.namespaces.size(); i++) {
            XmlNamespace ns = (XmlNamespace) super.namespaces.get(i);

            // Don't match default namespaces or the C: prefix.
            if (ns.getNamespaceUri().equals("urn:ietf:params:xml:ns:caldav") && ns.getPrefix().length() > 0 && !ns.getPrefix().equals("C")) {
                caldav = ((XmlNamespace) super.namespaces.get(i)).getPrefix() + ":";
            }
        }

        return caldav;
    }

    protected String davPrefix() {
        String dav = "D:";

        // This follows the same rule as the CalDAV prefix: the last non-empty prefix other than
        // "D" for "DAV:" wins, else "D:".
        for (int i = 0; i < super.namespaces.size(); i++) {
            XmlNamespace ns = (XmlNamespace) super.namespaces.get(i);

            // Don't match default namespaces or the D: prefix.
            if (ns.getNamespaceUri().equals("DAV:") && ns.getPrefix().length() > 0 && !ns.getPrefix().equals("D")) {
                dav = ((XmlNamespace) super.namespaces.get(i)).getPrefix() + ":";
            }
        }

        return dav;
    }

    private void writeTimeRange(FacebookUrlBuilder xml, String prefix, String tag, String start, String end) throws CryptoException {
        // Nothing is written when both bounds are empty. With only an end, the attribute text
        // starts with a space, which writeElement keeps instead of adding another.
        if (start.length() == 0 && end.length() == 0) return;

        // Set a TIME-RANGE filter.
        String range = "";
        if (start.length() > 0) range += "start=\"" + start + "\"";
        if (end.length() > 0) range += " end=\"" + end + "\"";

        writeElement(xml, prefix, tag, "", range);
    }

    private String buildFreeBusyBody() throws CryptoException {
        FacebookUrlBuilder xml = new FacebookUrlBuilder();
        String caldav = getCalendarPrefix();

        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("\r\n<" + caldav + "free-busy-query" + namespaceDeclarations() + ">\r\n");

        writeTimeRange(xml, caldav, "time-range", reportFilter.getStartDate(), reportFilter.getEndDate());
        writeCloseTag(xml, caldav, "free-busy-query");

        return xml.build();
    }

    protected void ensureDavNamespace() {
        boolean davAdded = false;
        boolean calDAVAdded = false;
        // Namespaces are matched by URI only. An existing namespace with either URI, under any
        // prefix, suppresses the D or C default.
        for (int i = 0; i < namespaces.size(); i++) {
            XmlNamespace namespace = (XmlNamespace) namespaces.get(i);
            if ("DAV:".equals(namespace.getNamespaceUri())) {
                davAdded = true;
            }
            if ("urn:ietf:params:xml:ns:caldav".equals(namespace.getNamespaceUri())) {
                calDAVAdded = true;
            }
        }

        if (!davAdded) {
            namespaces.add(new XmlNamespace("DAV:", "D"));
        }
        if (!calDAVAdded) {
            namespaces.add(new XmlNamespace("urn:ietf:params:xml:ns:caldav", "C"));
        }
    }

    // Event creation methods
    private String buildCalendarText() throws CryptoException {
        return buildCalendar(false);
    }

    private String buildCalendar(boolean export) throws CryptoException {
        if (this.recurrence == null) {
            recurrence = new RecurrenceRules();
        }

        FacebookUrlBuilder builder = new FacebookUrlBuilder();

        super.setContentType("text/calendar");
        writeProperty(builder, "BEGIN", "VCALENDAR");
        writeProperty(builder, "PRODID", getProductId());
        writeProperty(builder, "VERSION", this.version);

        // METHOD:REQUEST is written only when exporting; PUT bodies carry no METHOD line.
        if (export) writeProperty(builder, "METHOD", "REQUEST");

        // The time zone is written before the component that refers to it.
        if (this.timeZone != null)
            builder.append(this.timeZone.toIcal());

        // Build tag here for Component type
        String componentType = "VEVENT";
        // Type 3 cannot be sent. setEventType keeps the value within 0..3, and any other value
        // would leave VEVENT.
        switch (this.getEventType()) {
            case G_DATA_VEVENT:
                componentType = "VEVENT";
                break;
            case G_DATA_VTODO:
                componentType = "VTODO";
                break;
            case G_DATA_VJOURNAL:
                componentType = "VJOURNAL";
                break;
            case G_DATA_VFREEBUSY:
                throw new CryptoException(222, "You cannot Put VFREEBUSY events.");
        }

        writeProperty(builder, "BEGIN", componentType);

        // Write the component properties; empty ones are skipped.
        writeProperty(builder, "UID", getUid());
        writeProperty(builder, "DTSTAMP", getDtStamp());
        writeProperty(builder, "DTSTART", getDtStart());
        writeProperty(builder, "ATTENDEE", getAttendee());
        writeProperty(builder, "CATEGORIES", getCategories());
        writeProperty(builder, "CLASS", getClassification());
        writeProperty(builder, "COMPLETED", getCompleted());
        writeProperty(builder, "CREATED", getCreated());
        writeProperty(builder, "DESCRIPTION", getDescription());
        writeProperty(builder, "DURATION", getDuration());
        writeProperty(builder, "DTEND", getDtEnd());
        writeProperty(builder, "LAST-MODIFIED", getLastModified());
        writeProperty(builder, "LOCATION", getLocation());
        writeProperty(builder, "ORGANIZER", getOrganizer());
        writeIntProperty(builder, "PRIORITY", getPriority());
        writeProperty(builder, "RDATE", recurrence.getRDate());
        writeProperty(builder, "EXDATE", recurrence.getExDate());
        writeProperty(builder, "EXRULE", recurrence.getExRule());
        writeProperty(builder, "RECURRENCE-ID", recurrence.getRecurrenceId());
        writeProperty(builder, "RRULE", recurrence.getRRule());
        writeIntProperty(builder, "SEQUENCE", getSequence());
        writeProperty(builder, "STATUS", getStatus());
        writeProperty(builder, "SUMMARY", getSummary());
        writeProperty(builder, "TRANSP", getTransparency());
        writeProperty(builder, "URL", this.url);
        
        if (alarms == null) {
            alarms = new Vector();
        }

        if (extraProperties == null) {
            extraProperties = new Vector();
        }
        
        // Write the alarm components.
        for (int i = 0; i < alarms.size(); i++) {
            CalendarAlarm alarm = (CalendarAlarm) alarms.elementAt(i);
            builder.append(alarm.toIcalString());
        }
        
        // Write the user-defined properties.
        for (int i = 0; i < extraProperties.size(); i++) {
            ExtraProperty variable = (ExtraProperty) extraProperties.elementAt(i);
            writeProperty(builder, variable.getName(), variable.getValue(), variable.getParams());
        }

        writeProperty(builder, "END", componentType);
        writeProperty(builder, "END", "VCALENDAR");

        return builder.build();
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Response parsing methods
    // //////////////////////////////////////////////////////////////////////////////

    private void parseMultistatus() throws CryptoException {
        // An empty body is reported through onError with G_DATA_EMPTY, and the method returns
        // without throwing.
        if (super.getResponseBody().length == 0) {
            this.onError(G_DATA_EMPTY, "Calendar is empty.");
            return;
        }

        XmlNodeReader xml = new XmlNodeReader();
        XmlParser document = new XmlParser(handler, new Object());
        document.setBuildDom(true);
        document.config("PreserveWhitespace=false");
        document.input(StringUtil.toText(getResponseBody()));
        document.setXPath("/");

        // The root name is matched as a substring, so a prefixed name such as "D:multistatus" also
        // passes.
        if (document.getNodeName().indexOf("multistatus") == -1) {
            throw new CryptoException(700, "Unrecognized response.");
        }

        int responses = document.getChildren().size();
        for (int i = 0; i < responses; i++) {
            // resetAll runs before each response so that fields from the previous response do not
            // carry over.
            resetAll();
            this.url = xml.readAt(document, "/multistatus/[%i]/href", i);
            this.responseStatus = xml.readAt(document, "/multistatus/[%i]/propstat/status", i);
            this.setEtag(xml.readAt(document, "/multistatus/[%i]/propstat/prop/getetag", i));
            this.calendarData = xml.readAt(document, "/multistatus/[%i]/propstat/prop/calendar-data", i);

            // When propstat holds no status, the response-level status is used instead.
            if (responseStatus.length() == 0) {
                responseStatus = xml.readAt(document, "/multistatus/[%i]/status", i);
            }

            // When calendar data is present, loadCalendar sends one notifyRequest per component.
            // Without it, a single notifyRequest reports the href, status and etag with empty
            // data.
            if (this.calendarData.length() > 0) {
                this.loadCalendar(calendarData, G_DATA_MULTISTATUS);
            } else {
                notifyRequest(getUrl(), getResponseStatus(), getEtag(), calendarData);
            }

            processEvents();
        }
    }

    private void parseComponent(XmlParser document, String comp) throws CryptoException {
        XmlNodeReader xmlnodereader = new XmlNodeReader();

        // Recurrence, alarms and attendee are cleared first because the child loop below appends
        // to alarms and attendee. Without this, values from the previous component would
        // accumulate.
        this.recurrence = new RecurrenceRules();
        this.alarms = new Vector();
        this.setAttendee("");

        if (this.freeBusyPeriods == null) this.freeBusyPeriods = new Vector();

        // The type defaults to VEVENT before the name check. For an unrecognized element the
        // method returns at once, leaving the other fields as they were.
        this.setEventType(CalDavClient.G_DATA_VEVENT);

        document.setXPath(comp);
        String eventType = document.getNodeName();

        // Set up the type of event.
        if (eventType.equalsIgnoreCase("VEVENT")) {
            this.setEventType(CalDavClient.G_DATA_VEVENT);
        } else if (eventType.equalsIgnoreCase("VTODO")) {
            this.setEventType(CalDavClient.G_DATA_VTODO);
        } else if (eventType.equalsIgnoreCase("VJOURNAL")) {
            this.setEventType(CalDavClient.G_DATA_VJOURNAL);
        } else if (eventType.equalsIgnoreCase("VFREEBUSY")) {
            this.setEventType(CalDavClient.G_DATA_VFREEBUSY);
        } else {
            // Unknown event.
            return;
        }

        // Integer properties.
        this.setPriority(xmlnodereader.toInt(xmlnodereader.readChild(document, comp, "/PRIORITY")));
        this.setSequence(xmlnodereader.toInt(xmlnodereader.readChild(document, comp, "/SEQUENCE")));

        // String properties.
        this.setCategories(xmlnodereader.readChild(document, comp, "/CATEGORIES"));
        this.setClassification(xmlnodereader.readChild(document, comp, "/CLASS"));
        this.setCompleted(xmlnodereader.readChild(document, comp, "/COMPLETED"));
        this.setCreated(xmlnodereader.readChild(document, comp, "/CREATED"));
        this.setDescription(xmlnodereader.readChild(document, comp, "/DESCRIPTION"));
        this.setDuration(xmlnodereader.readChild(document, comp, "/DURATION"));
        this.setDtEnd(xmlnodereader.readChild(document, comp, "/DTEND"));
        this.setLastModified(xmlnodereader.readChild(document, comp, "/LAST-MODIFIED"));
        this.setLocation(xmlnodereader.readChild(document, comp, "/LOCATION"));
        this.setOrganizer(xmlnodereader.readChild(document, comp, "/ORGANIZER"));
        this.recurrence.setRDate(xmlnodereader.readChild(document, comp, "/RDATE"));
        this.recurrence.setExDate(xmlnodereader.readChild(document, comp, "/EXDATE"));
        this.recurrence.setExRule(xmlnodereader.readChild(document, comp, "/EXRULE"));
        this.recurrence.setRecurrenceId(xmlnodereader.readChild(document, comp, "/RECURRENCE-ID"));
        this.recurrence.setRRule(xmlnodereader.readChild(document, comp, "/RRULE"));
        this.setDtStart(xmlnodereader.readChild(document, comp, "/DTSTART"));
        this.setStatus(xmlnodereader.readChild(document, comp, "/STATUS"));
        this.setSummary(xmlnodereader.readChild(document, comp, "/SUMMARY"));
        this.setDtStamp(xmlnodereader.readChild(document, comp, "/DTSTAMP"));
        this.setTransparency(xmlnodereader.readChild(document, comp, "/TRANSP"));
        this.setUid(xmlnodereader.readChild(document, comp, "/UID"));
        this.url = (xmlnodereader.readChild(document, comp, "/URL"));

        // Parse the child elements
        document.setXPath(comp);
        int count = document.getChildren().size();
        // VALARM, FREEBUSY and ATTENDEE are collected in this loop because each can occur more
        // than once in one component. Child indexes are 1-based.
        for (int i = 1; i <= count; i++) {
            document.setXPath(comp + "/[" + i + "]");

            if (document.getNodeName().equals("VALARM")) {
                CalendarAlarm alarm = new CalendarAlarm();
                alarm.parseFrom(document, (comp + "/[" + i + "]"));
                this.alarms.addElement(alarm);
            } else if (document.getNodeName().equals("FREEBUSY")) {
                String time = document.getNodeContent();
                String FBType = document.getAttribute("FBTYPE");

                // Each FREEBUSY line is kept together with its FBTYPE parameter, and is also
                // reported through notifyHeader as soon as it is read.
                freeBusyPeriods.addElement(new FreeBusyPeriod(FBType, time));

                notifyHeader(FBType, time);
                processEvents();
            } else if (document.getNodeName().equals("ATTENDEE") && document.getNodeContent().length() > 0) {
                // Join several attendees with commas.
                if (this.attendee.length() > 0) {
                    this.attendee += "," + document.getNodeContent();
                } else {
                    this.attendee = document.getNodeContent();
                }
            }
        }
    }

    private void loadCalendarText(String data) throws CryptoException {
        loadCalendar(data, G_DATA_TEXT);
    }

    private void loadCalendar(String data, int documentType) throws CryptoException {
        String text = convertToXml(data);

        // The debug trace reports the converted XML through onData with index 0.
        if (debugTrace) onTransfer(0, 0L, StringUtil.toBytes(text));

        int responses = 0;

        XmlParser document = new XmlParser(handler, new Object());
        document.config("PreserveWhitespace=false");
        document.setBuildDom(true);
        document.input(text);

        timeZone.load(document);

        XmlNodeReader xmlnodereader = new XmlNodeReader();

        this.serverProductId = xmlnodereader.readValue(document, "/VCALENDAR/PRODID");
        this.version = xmlnodereader.readValue(document, "/VCALENDAR/VERSION");

        // A calendar without a VERSION property is treated as 2.0.
        if (this.version.length() == 0) this.version = "2.0";

        if (documentType == G_DATA_TEXT) {
            this.setEventType(G_DATA_VEVENT);

            String basePath = "";

            // Check for VEVENT, VTODO, VJOURNAL & VFREEBUSY
            if (document.hasXPath("/VCALENDAR/VEVENT")) {
                basePath = "/VCALENDAR/VEVENT";
            } else if (document.hasXPath("/VCALENDAR/VTODO")) {
                basePath = "/VCALENDAR/VTODO";
            } else if (document.hasXPath("/VCALENDAR/VJOURNAL")) {
                basePath = "/VCALENDAR/VJOURNAL";
            } else if (document.hasXPath("/VCALENDAR/VFREEBUSY")) {
                basePath = "/VCALENDAR/VFREEBUSY";
            } else {
                return;
            }

            parseComponent(document, basePath);

            return;
        }

        if (documentType == G_DATA_MULTISTATUS) {
            // The per-response defaults are captured before the loop, because parseComponent
            // overwrites url and the event fields for every component. updateEtag reads only the
            // ETag response header and sets "" when it is absent, so the getetag taken from the
            // multistatus XML is kept as the fallback.
            String oldEtag = getEtag();
            updateEtag();

            String defResponseStatus = getResponseStatus().length() > 0 ? getResponseStatus() : getStatusLine();
            String defEtag = getEtag().length() > 0 ? getEtag() : oldEtag;

            String defCalendarData = this.calendarData;
            String defUrl = this.url.length() > 0 ? this.url : super.getUrl();

            document.setXPath("/VCALENDAR");
            responses = document.getChildren().size();

            // Children are addressed by 1-based index, from [1] up to and including the child
            // count.
            for (int i = 1; i <= responses; i++) {
                String path = "/VCALENDAR/[" + i + "]";
                document.setXPath(path);
                String type = document.getNodeName();

                // Any element other than the four component types, such as VTIMEZONE, is skipped
                // here. The time zone was already loaded from the whole document above.
                if (!(type.equalsIgnoreCase("VEVENT") || type.equalsIgnoreCase("VTODO")
                        || type.equalsIgnoreCase("VJOURNAL") || type.equalsIgnoreCase("VFREEBUSY"))) {
                    continue;
                }

                // With debugTrace on, each notification carries the subtree of its own component
                // instead of the whole calendar-data text.
                if (debugTrace) defCalendarData = document.getSelectedValue();

                parseComponent(document, path);
                // A component with its own URL property reports that URL. Otherwise the response
                // href is reported, or failing that the request URL. There is one notification per
                // recognized component, so a response holding three VEVENTs fires three times.
                notifyRequest((this.url.length() > 0 ? this.url : defUrl), defResponseStatus, defEtag,
                        defCalendarData);
                processEvents();
            }

            return;
        }
    }

    private String convertToXml(String data) throws CryptoException {
        FacebookUrlBuilder xml = new FacebookUrlBuilder();
        Vector items = new Vector();

        // Make sure all line feeds have carriage returns, and that all carriage returns have line feeds.
        StringBuffer buffer = new StringBuffer();
        int i;
        for (i = 0; i < data.length(); i++) {
            // Line ends are normalized to CRLF, so LineParser and the unfolding below see a single
            // form. Example: "A\nB\rC" becomes "A\r\nB\r\nC".
            if (i > 0 && data.charAt(i) == '\n' && data.charAt(i - 1) != '\r') {
                buffer.append('\r');
            }

            buffer.append(data.charAt(i));

            // A lone '\r', including one at the very end of the data, gets a '\n' appended.
            if (data.charAt(i) == '\r' && (i == data.length() - 1 || data.charAt(i + 1) != '\n')) {
                buffer.append('\n');
            }
        }

        data = buffer.toString();

        LineParser.parse(items, data);

        // Turn each iCalendar line into an XML element; parameters become attributes.
        for (i = 0; i < items.size(); i++) {
            NamedValue2 pair = (NamedValue2) items.elementAt(i);
            // BEGIN and END lines become opening and closing tags, so the iCalendar nesting
            // becomes the XML tree: BEGIN:VEVENT ... END:VEVENT gives <VEVENT>...</VEVENT>.
            if (pair.matchesName("BEGIN")) {
                xml.append("<" + pair.getValue() + ">\r\n");
                continue;
            } else if (pair.matchesName("END")) {
                xml.append("</" + pair.getValue() + ">\r\n");
                continue;
            }

            // Parameters after the property name are copied as raw attribute text. Example:
            // "DTSTART;TZID=Europe/Paris" gives the tag DTSTART with the attribute text "
            // TZID=Europe/Paris".
            StringTokenizer parser = new StringTokenizer(pair.getName(), ";");
            String tag = parser.nextToken();
            String attrs = "";

            while (parser.hasMoreTokens()) {
                attrs += " " + parser.nextToken();
            }

            xml.append("<" + tag + attrs + ">");
            // Removing "\r\n " joins folded continuation lines, so "Long te\r\n xt" becomes "Long
            // text". Escaping runs after unfolding, so <, >, &, and both quote characters in
            // values reach the parser as entities.
            xml.append(escapeXml((pair.getValue()).replaceAll("\r\n ", "")));
            xml.append("</" + tag + ">\r\n");
        }

        return xml.build();
    }

    private void updateEtag() throws CryptoException {
        NamedValue2 etag = LineParser.find(responseHeaders, G_ETAG);

        if (etag == null)
            this.setEtag("");
        else
            this.setEtag(etag.getValue());
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Utility methods
    // //////////////////////////////////////////////////////////////////////////////

    private static String escapeXml(String text) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '&':
                    buffer.append("&amp;");
                    break;
                case '"':
                    buffer.append("&quot;");
                    break;
                case '\'':
                    buffer.append("&apos;");
                    break;
                default:
                    buffer.append(c);
            }
        }
        return buffer.toString();
    }

    static void writeOpenTag(FacebookUrlBuilder xml, String prefix, String tag) {
        writeOpenTag(xml, prefix, tag, "");
    }

    static void writeOpenTag(FacebookUrlBuilder xml, String prefix, String tag, String params) {
        xml.append("<" + prefix + tag);
        if (params.length() > 0) {
            if (params.charAt(0) != ' ') {
                xml.appendChar(' ');
            }
            xml.append(params);
        }
        xml.append(">\r\n");
    }

    static void writeCloseTag(FacebookUrlBuilder xml, String prefix, String tag) {
        xml.append("</" + prefix + tag + ">\r\n");
    }

    static void writeElement(FacebookUrlBuilder xml, String prefix, String tag, int value) {
        writeElement(xml, prefix, tag, value, "");
    }

    static void writeElement(FacebookUrlBuilder xml, String prefix, String tag, int value, String params) {
        writeElement(xml, prefix, tag, "" + value, params);
    }

    static void writeElement(FacebookUrlBuilder xml, String prefix, String element, String textvalue) {
        writeElement(xml, prefix, element, textvalue, "");
    }

    static void writeElement(FacebookUrlBuilder xml, String prefix, String element, String value, String attributes) {
        xml.append("<" + prefix + element);
        if (attributes.length() > 0) {
            // One separating space is added unless the attribute text already starts with one.
            if (attributes.charAt(0) != ' ') {
                xml.appendChar(' ');
            }
            xml.append(attributes);
        }

        // A null or empty value gives a self-closing element, such as <D:getetag/>.
        if (value == null || value.length() == 0) {
            xml.append("/>\r\n");
        } else {
            xml.append(">" + escapeXml(value) + "</" + prefix + element + ">\r\n");
        }
    }

    static void writeIntProperty(FacebookUrlBuilder xml, String property, int value) {
        writeIntProperty(xml, property, value, "");
    }

    static void writeIntProperty(FacebookUrlBuilder xml, String property, int value, String params) {
        writeProperty(xml, property, "" + value, params);
    }

    static void writeProperty(FacebookUrlBuilder xml, String property, String value) {
        writeProperty(xml, property, value, "");
    }

    static void writeProperty(FacebookUrlBuilder xml, String property, String value, String params) {
        // Null or empty values are dropped, so unset string fields leave no line. Integer
        // properties are always written because "0" is not empty, so PRIORITY:0 and SEQUENCE:0
        // appear in every built event. Example: ("SUMMARY", "Hi", "LANGUAGE=en") gives
        // "SUMMARY;LANGUAGE=en:Hi\r\n".
        if (value != null && value.length() > 0) {
            xml.append(property);
            if (params.length() > 0) {
                xml.append(";" + params);
            }

            xml.append(":" + value + "\r\n");
        }
    }

    // Configuration settings
    protected String parseElement(ArchiveOption setting) throws CryptoException {
        // Each key returns its value when queried, and otherwise stores the new value and returns
        // "". Unknown keys go to the base class.
        if (setting.matches("FullRequest")) {
            // FullRequest is the request header text followed by the request body.
            return StringUtil.toText(requestHeaderData) + StringUtil.toText(requestBody.toByteArray());
        }
        if (setting.matches("FullResponse")) {
            return super.getStatusLine() + "\r\n" + super.getResponseHeaderText() + "\r\n"
                    + StringUtil.toText(super.getResponseBody());
        }
        if (setting.matches("Version")) {
            if (setting.isQuery()) {
                return version;
            }
            version = setting.getValue();
            return "";
        }
        if (setting.matches("ServerVersion")) {
            if (setting.isQuery()) {
                return serverVersion;
            }
            serverVersion = setting.getValue();
            return "";
        }
        if (setting.matches("ProductId")) {
            if (setting.isQuery()) {
                return productId;
            }
            productId = setting.getValue();
            return "";
        }
        if (setting.matches("ServerProductId")) {
            if (setting.isQuery()) {
                return serverProductId;
            }
            serverProductId = setting.getValue();
            return "";
        }
        if (setting.matches("DebugTrace")) {
            if (setting.isQuery()) {
                return debugTrace ? "True" : "False";
            }
            debugTrace = setting.getBoolValue();
            return "";
        }
        if (setting.matches("AuthScheme")) {
            if (setting.isQuery()) {
                return "" + super.getAuthScheme();
            }
            super.setAuthScheme(setting.getIntValue());
            return "";
        }
        if (setting.matches("ExpandRecurringEvents")) {
            if (setting.isQuery()) {
                return expandRecurringEvents ? "True" : "False";
            }
            expandRecurringEvents = setting.getBoolValue();
            return "";
        }
        return super.parseElement(setting);
    }

    // Instance methods
    
    /**
     * Create a new calendar resource.
     *
     * This method constructs and sends an MKCALENDAR request, which
     *  creates and initializes a calendar resource.
     *
     * @param resourceUrl  URL for the resource to create.
     * @throws CryptoException
     */
    public void makeCalendar(String resourceUrl) throws CryptoException {
        this.ensureConnection();

        resetResponse();
        super.sendRequest(resourceUrl, "MKCALENDAR", buildMkCalendarBody());
    }

    /**
     * Create an calendar resource on the server.
     *
     * <p>
     * This method constructs and sends a PUT request that creates a new
     *  resource as an iCalendar file. The client sets the entity body, which
     *  is the representation that gets created.
     * </p>
     *
     * @param resourceUrl The url of the calendar file that will be put.
     * @throws CryptoException
     */
    public void putCalendar(String resourceUrl) throws CryptoException {
        this.ensureConnection();

        String cachedText = this.calendarText;
        String eventUrl = this.url;
        resetResponse();
        this.calendarText = cachedText;
        this.url = eventUrl;
        super.resetRequest();
        super.setContentType("text/calendar");
        super.sendText(super.newRequestHeaders().toString());

        // A non-empty calendarText is the text last loaded or exported, unchanged since. Any
        // setter, addProperty or reset empties it, and the body is then rebuilt from the fields.
        if (calendarText != null && calendarText.length() > 0)
            super.setPostData(StringUtil.toBytes(calendarText));
        else
            super.setPostData(StringUtil.toBytes(buildCalendarText()));

        super.setUrl(resourceUrl);
        super.performAction(G_PUT);
        // The ETag comes from the PUT response headers and is "" when the server sends none.
        this.updateEtag();
    }

    /**
     * Retrieves a calendar resource and loads its iCalendar data.
     *
     * @param  resourceUrl  URL of the calendar resource.
     * @throws CryptoException
     */
    public void getCalendar(String resourceUrl) throws CryptoException {
        this.ensureConnection();

        resetAll();
        super.getResource(resourceUrl);

        this.calendarData = StringUtil.toText(getResponseBody());
        loadCalendar(this.calendarData, G_DATA_MULTISTATUS);
        // The order is the same as in setCalendarData: the cache is filled only after
        // loadCalendar, because its setters clear calendarText.
        this.calendarText = StringUtil.toText(getResponseBody());
    }

    /**
     * This method constructs and sends a OPTIONS request to return the
     *  information about the capabilities of a resource (such as all of the
     *  methods the resource supports.
     *
     * @param  resourceUrl  URL to which the OPTIONS request is sent.
     * @throws CryptoException 
     */
    public void queryOptions(String resourceUrl) throws CryptoException {
        this.ensureConnection();

        resetAll();
        super.resetRequest();
        super.setUrl(resourceUrl);
        super.setMethod("OPTIONS");
        super.sendText(super.newRequestHeaders().toString());

        // The custom method is cleared even when the request throws, so later requests do not go
        // out as OPTIONS.
        try {
            super.performAction(G_OPTIONS);
        } finally {
            super.setMethod("");
        }
    }

    /**
     * Retrieves all calendar resources that contain the specified
     *  components and match the given filter properties.
     *
     * This method constructs and sends a REPORT request, with a filter
     *  element and optional component filter specifications.
     *
     * @param resourceUrl  URL of a calendar-collection resource.
     * @throws CryptoException 
     */
    public void queryCalendar(String resourceUrl) throws CryptoException {
        this.ensureConnection();

        resetAll();
        sendRequest(resourceUrl, "REPORT", buildCalendarQueryBody());
        parseMultistatus();
    }

    /**
     * Obtains free-busy information for the resources specified in the request.
     *
     * <p>This method constructs and sends a REPORT request to generate
     *  a free/busy report for the time range set in the ReportFilter.</p>
     *
     * @param resourceUrl  URL of a calendar-collection, user principal, or calendar resource.
     * @throws CryptoException 
     */
    public void queryFreeBusy(String resourceUrl) throws CryptoException {
        this.ensureConnection();

        resetAll();

        // A free/busy report requires a start date; without one it throws 704 before anything is
        // sent.
        if (reportFilter == null || reportFilter.getStartDate().length() == 0) {
            throw new CryptoException(704, "You must set a ReportFilter.StartDate before requesting a Free/Busy report.");
        }

        sendRequest(resourceUrl, "REPORT", buildFreeBusyBody());

        this.calendarData = StringUtil.toText(getResponseBody());
        // The free/busy response is read as plain iCalendar, not as multistatus. The periods end
        // up in freeBusyPeriods, and one notifyRequest follows.
        loadCalendarText(this.calendarData);
        this.updateEtag();
        notifyRequest(super.getUrl(), super.getStatusLine(), this.getEtag(), this.calendarData);
    }

    /**
     * Copies a calendar resource.
     *
     * @param source The resource to copy.
     * @param destination The destination of the copy.
     * @throws CryptoException 
     */
    public void copyCalendar(String source, String destination) throws CryptoException {
        this.ensureConnection();
        super.copy(source, destination);
    }

    /**
     * Moves a calendar resource.
     *
     * @param source The resource to move.
     * @param destination The destination of the move.
     * @throws CryptoException 
     */
    public void moveCalendar(String source, String destination) throws CryptoException {
        this.ensureConnection();
        super.move(source, destination);
    }

    /**
     * Unlocks a calendar resource.
     *
     * @param resourceUrl The url of the calendar resource.
     * @throws CryptoException 
     */
    public void unlockCalendar(String resourceUrl) throws CryptoException {
        super.setContentType("text/xml; charset=\"utf-8\"");
        this.ensureConnection();
        super.unlock(resourceUrl);
    }

    /**
     * Locks a calendar resource.
     *
     * @param resourceUrl The url of the calendar resource.
     * @throws CryptoException 
     */
    public void lockCalendar(String resourceUrl) throws CryptoException {
        super.setContentType("text/xml; charset=\"utf-8\"");
        this.ensureConnection();
        super.lock(resourceUrl);
    }

    /**
     * Deletes a calendar file from the server.
     *
     * This method constructs and sends a DELETE request to remove
     *  a calendar file.
     *
     * @param resourceUrl The calendar file that will be deleted.
     * @throws CryptoException
     */
    public void deleteCalendar(String resourceUrl) throws CryptoException {
        this.ensureConnection();
        super.delete(resourceUrl);
        this.updateEtag();
    }

    /**
     * Returns an iCalendar file.
     *
     * <p>Call this method after setting one or more calendar properties
     *  to retrieve a valid iCalendar data that can be copied or manually examined.</p>
     *
     * @return The iCalendar data with METHOD:REQUEST.
     * @throws CryptoException 
     */
    public String exportCalendar() throws CryptoException {
        if (this.calendarText != null && this.calendarText.length() > 0) {
            int brk;

            // METHOD:REQUEST is inserted right after BEGIN:VCALENDAR only when no "METHOD:"
            // appears anywhere. The result is stored back, so repeated calls do not add it again.
            // Example: "BEGIN:VCALENDAR\r\nVERSION:2.0" becomes
            // "BEGIN:VCALENDAR\r\nMETHOD:REQUEST\r\nVERSION:2.0".
            if (calendarText.indexOf("METHOD:") == -1) {
                String delimiter = "BEGIN:VCALENDAR";
                if ((brk = calendarText.indexOf(delimiter)) == -1)
                    throw new CryptoException(704, "Unable to export this calendar. Missing BEGIN:VCALENDAR.");

                this.calendarText = StringUtil.substring(calendarText, 0, brk + delimiter.length()) + "\r\n" + "METHOD"
                        + ":" + ("REQUEST") + StringUtil.substringFrom(calendarText, brk + delimiter.length());
            }

            return this.calendarText;
        } else {
            // The exported text goes into calendarData while calendarText stays empty, so a later
            // putCalendar still builds a body without METHOD.
            this.calendarData = this.buildCalendar(true);
            return this.calendarData;
        }
    }

    /**
     * The iCalendar data provided for parsing.
     *
     * <p>Assign the iCalendar string to this property to set the CalDavClient object's properties.</p>
     *
     * @param calendarData The iCalendar data provided for parsing.
     * @exception CryptoException
     */
    public void setCalendarData(String calendarData) throws CryptoException {
        this.calendarData = calendarData;
        loadCalendar(this.calendarData, G_DATA_MULTISTATUS);
        // loadCalendar runs the setters through parseComponent, and each setter empties
        // calendarText. Storing the text only after the load keeps it as the cached body for
        // putCalendar and exportCalendar. Placed before the load, the cache would end up empty.
        this.calendarText = calendarData;
    }

    /**
     * Adds a property and value to a calendar file.
     *
     * <p>Use this method as a way to specify additional properties
     *  as needed that aren't accounted for in this class.</p>
     *
     * @param propertyName Name of the property.
     *
     * @param value Value of the property.
     * @throws CryptoException 
     */
    public void addProperty(String propertyName, String value) throws CryptoException {
        this.calendarText = "";

        if (this.extraProperties == null)
            this.extraProperties = new Vector();

        // Duplicate names are allowed; each entry added is written as its own line.
        this.extraProperties.add(new ExtraProperty(propertyName, value));
    }

    public void reset() {
        super.reset();
        super.setActive(true);
        resetResponse();
        resetAll();
        reportFilter = new ReportFilter();
        // These register the default D and C prefixes that davPrefix and getCalendarPrefix fall
        // back to.
        addNamespace("D", "DAV:");
        addNamespace("C", "urn:ietf:params:xml:ns:caldav");
        maxInstances = 0;
        maxAttendees = 0;
        maxResourceSize = 0;
        displayName = "";
        language = "";
        maxDateTime = "";
        minDateTime = "";
        contentType = "text/calendar";
        version = G_VERSION;
        productId = PRODUCT_ID;
        expandRecurringEvents = false;
        super.setStartByte(0L);
    }

    private void resetResponse() {
        responseStatus = "";
        this.url = "";
        calendarData = "";
        this.etag = "";
        this.freeBusyPeriods = new Vector();
        this.calendarText = "";
        this.serverProductId = "";
        this.serverVersion = "";
    }

    /**
     * This clears the event and response fields and ends with resetResponse. extraProperties,
     * reportFilter and the settings restored by reset are kept.
     */
    private void resetAll() {
        this.serverProductId = "";
        this.serverVersion = "";

        this.calendarText = "";
        this.freeBusyPeriods = new Vector();
        this.alarms = new Vector();
        this.timeZone = new VTimeZone();

        this.version = G_VERSION;
        this.serverProductId = "";
        this.attendee = "";
        this.categories = "";
        this.classification = "";
        this.completed = "";
        this.created = "";
        this.description = "";
        this.dtEnd = "";
        this.lastModified = "";
        this.location = "";
        this.organizer = "";
        this.recurrence = new RecurrenceRules();
        this.dtStart = "";
        this.status = "";
        this.summary = "";
        this.dtStamp = "";
        this.transparency = "";
        this.uid = "";
        this.duration = "";

        this.eventType = G_DATA_VEVENT;
        this.sequence = 0;
        this.priority = 0;

        resetResponse();
    }

    //////////////////////////////////////////////////////////////////////////////

    private final static int G_DATA_VEVENT = 0; // (default)
    /**
     * Event types 0..3, with VEVENT as 0, use the same numbers as the ReportFilter types in the
     * query switch.
     */
    private final static int G_DATA_VTODO = 1;
    private final static int G_DATA_VJOURNAL = 2;
    private final static int G_DATA_VFREEBUSY = 3;

    final private static String PRODUCT_ID = "/example Calendar Component - www.vendor.example";
    final private static String G_VERSION = "2.0";
    final private static String G_ETAG = "ETag";

    /**
     * These select the parsing mode of loadCalendar and are compared only with its documentType
     * argument.
     */
    final private static int G_DATA_TEXT = 0;
    final private static int G_DATA_MULTISTATUS = 1;
    final private static int G_OPTIONS = 1;
    final private static int G_PUT = 5;
    final private static int G_DATA_EMPTY = 701;

}
