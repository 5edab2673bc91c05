package BriroLor;

/**
 * One FREEBUSY line of a free/busy report: its FBTYPE (BUSY, FREE, BUSY-TENTATIVE...) and its
 * periods ("start/end" or "start/duration", comma-separated).
 */
public class FreeBusyPeriod {
    private String type;
    private String periods;

    /**
     * Both values are kept as given; the periods stay one comma-separated string.
     */
    public FreeBusyPeriod(String type, String periods) {
        this.type = type;
        this.periods = periods;
    }

    public String getType() {
        return type;
    }

    public String getPeriods() {
        return periods;
    }
}
