package BriroLor;

/**
 * The last row or column edit: the sheet, its kind (1 to 4, see CellChangeManager), the first
 * index and the count.
 */
class ShiftInfo {
    private final Worksheet sheet;
    private final int kind;
    private final int start;
    private final int count;

    /**
     * The values are kept as given; kind, start and count are not checked here.
     */
    public ShiftInfo(Worksheet sheet, int kind, int start, int count) {
        this.sheet = sheet;
        this.kind = kind;
        this.start = start;
        this.count = count;
    }

    public Worksheet getSheet() {
        return sheet;
    }

    public int getKind() {
        return kind;
    }

    public int getStart() {
        return start;
    }

    public int getCount() {
        return count;
    }
}
