package BriroLor;

/**
 * The recurrence of a calendar component: its RRULE, RDATE, EXRULE and EXDATE lines and, for one
 * instance of a recurring component, its RECURRENCE-ID.
 */
public class RecurrenceRules {
    /**
     * Each line starts as an empty string; the setters store what they are given, null included.
     */
    private String rRule = "";
    private String rDate = "";
    private String exRule = "";
    private String exDate = "";
    private String recurrenceId = "";

    public String getRRule() {
        return rRule;
    }

    public void setRRule(String rRule) {
        this.rRule = rRule;
    }

    public String getRDate() {
        return rDate;
    }

    public void setRDate(String rDate) {
        this.rDate = rDate;
    }

    public String getExRule() {
        return exRule;
    }

    public void setExRule(String exRule) {
        this.exRule = exRule;
    }

    public String getExDate() {
        return exDate;
    }

    public void setExDate(String exDate) {
        this.exDate = exDate;
    }

    public String getRecurrenceId() {
        return recurrenceId;
    }

    public void setRecurrenceId(String recurrenceId) {
        this.recurrenceId = recurrenceId;
    }
}
