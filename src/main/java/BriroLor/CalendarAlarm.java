/*
 * Holds one calendar alarm and writes it as an iCalendar VALARM block. Text properties are kept as
 * strings, which clear sets empty. The action is kept as a code from 0 to 3: 1, 2 and 3 mean
 * AUDIO, DISPLAY and EMAIL, and 0 means no alarm. parseFrom fills the fields from XML elements
 * under a base path. toIcalString checks the fields and writes BEGIN, the shared properties, the
 * action-specific ones and END through CalDavClient helpers.
 */
package BriroLor;

public class CalendarAlarm implements Cloneable {

    private String attach;
    private String formatType;
    private String duration;
    private String description;
    private String attendee;
    private String summary;
    private String trigger;
    /**
     * With 0, toIcalString writes nothing.
     */
    private int action = 0;
    private int repeat = 0;

    /**
     * clear gives every text field an empty string, which toIcalString relies on when it checks
     * lengths.
     */
    public CalendarAlarm() {
        clear();
    }

    /**
     * An action outside 0 to 3 throws from setAction.
     */
    public CalendarAlarm(String trigger, int action) {
        clear();
        setTrigger(trigger);
        setAction(action);
    }

    public void clear() {
        attach = "";
        formatType = "";
        duration = "";
        description = "";
        attendee = "";
        summary = "";
        trigger = "";
        action = 0;
        repeat = 0;
    }

    public void setAction(int action) throws MessageException {
        // Example: 3 is stored, while 4 or -1 throw error 222 and keep the old action.
        if (action >= 0 && action < 4) {
            this.action = action;
        } else {
            throw new MessageException(222, "Invalid value for AlarmAction.");
        }
    }

    public void setAttach(String attach) throws MessageException {
        this.attach = attach;
    }

    public void setFormatType(String formatType) throws MessageException {
        this.formatType = formatType;
    }

    public void setDuration(String duration) throws MessageException {
        this.duration = duration;
    }

    public void setDescription(String description) throws MessageException {
        this.description = description;
    }

    public void setAttendee(String attendee) throws MessageException {
        this.attendee = attendee;
    }

    public void setSummary(String summary) throws MessageException {
        this.summary = summary;
    }

    public void setTrigger(String trigger) throws MessageException {
        this.trigger = trigger;
    }

    public void setRepeat(int repeat) throws MessageException {
        this.repeat = repeat;
    }

    public int getAction() {
        return action;
    }

    public String getAttach() {
        return attach;
    }

    public String getFormatType() {
        return formatType;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getAttendee() {
        return attendee;
    }

    public String getSummary() {
        return summary;
    }

    public String getTrigger() {
        return trigger;
    }

    public int getRepeat() {
        return repeat;
    }

    public void parseFrom(XmlParser p, String base) throws MessageException {
        XmlNodeReader valueReader = new XmlNodeReader();
        // Each value is read from the base path plus a child name, such as base + "/DURATION". The
        // action text is read first but applied only after the other fields.
        String action = valueReader.readValue(p, base, "/ACTION");
        setDuration(valueReader.readValue(p, base, "/DURATION"));
        setDescription(valueReader.readValue(p, base, "/DESCRIPTION"));
        setAttendee(valueReader.readValue(p, base, "/ATTENDEE"));
        setSummary(valueReader.readValue(p, base, "/SUMMARY"));
        setTrigger(valueReader.readValue(p, base, "/TRIGGER"));
        setAttach(valueReader.readValue(p, base, "/ATTACH"));
        // The REPEAT text is converted with toInt.
        setRepeat(valueReader.toInt(valueReader.readValue(p, base, "/REPEAT")));

        // Matching is exact and case-sensitive; any other text, such as audio, sets 0, so
        // toIcalString later writes nothing.
        if (action.equals("AUDIO")) {
            setAction(1);
        } else if (action.equals("DISPLAY")) {
            setAction(2);
        } else if (action.equals("EMAIL")) {
            setAction(3);
        } else {
            setAction(0);
        }

        String attachPath = String.valueOf(base).concat("/ATTACH");
        // FMTTYPE is read from the ATTACH element. Without one, or if that read fails, the
        // previous format type is kept.
        try {
            if (p.hasXPath(attachPath)) {
                p.setXPath(attachPath);
                setFormatType(p.getAttribute("FMTTYPE"));
            }
        } catch (MessageException ex) {
        }
    }

    public String toIcalString() {
        FacebookUrlBuilder builder = new FacebookUrlBuilder();

        // A no-alarm action returns empty before any check, so an action-0 alarm without a trigger
        // is not an error.
        if (getAction() == 0) {
            return "";
        }

        if (trigger.length() == 0) {
            throw new MessageException(702, "A Trigger is required for each alarm.");
        }

        // Duration and repeat must come together: "PT5M" with repeat 0 fails, as does an empty
        // duration with repeat 2; empty with 0 passes.
        if (duration.length() > 0 && repeat == 0) {
            throw new MessageException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
        } else if (duration.length() == 0 && repeat > 0) {
            throw new MessageException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
        }

        String part = "";
        // The trimmed FMTTYPE parameter is attached only to the ATTACH lines of AUDIO and EMAIL
        // alarms.
        if (getFormatType().length() > 0) {
            part = "FMTTYPE=".concat(String.valueOf(getFormatType().trim()));
        }

        CalDavClient.writeProperty(builder, "BEGIN", "VALARM");
        // Trigger, duration and repeat are written for every action, before ACTION.
        CalDavClient.writeProperty(builder, "TRIGGER", getTrigger());
        CalDavClient.writeProperty(builder, "DURATION", getDuration());
        CalDavClient.writeIntProperty(builder, "REPEAT", getRepeat());

        switch (getAction()) {
            case 1:
                CalDavClient.writeProperty(builder, "ACTION", "AUDIO");
                CalDavClient.writeProperty(builder, "ATTACH", getAttach(), part);
                break;

            case 2:
                CalDavClient.writeProperty(builder, "ACTION", "DISPLAY");
                CalDavClient.writeProperty(builder, "DESCRIPTION", getDescription());
                break;

            case 3:
                CalDavClient.writeProperty(builder, "ACTION", "EMAIL");
                CalDavClient.writeProperty(builder, "SUMMARY", getSummary());
                CalDavClient.writeProperty(builder, "DESCRIPTION", getDescription());
                CalDavClient.writeProperty(builder, "ATTENDEE", getAttendee());
                CalDavClient.writeProperty(builder, "ATTACH", getAttach(), part);
                break;

            default:
                throw new MessageException(222, "Invalid action encountered when building an alarm.");
        }
        CalDavClient.writeProperty(builder, "END", "VALARM");
        return builder.build();
    }

    /**
     * Object.clone copies the fields; all the text fields are immutable strings, so changing the
     * copy through its setters leaves the original as it was.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
