package BriroLor;

/**
 * One coordinate of a reference: an offset from the formula's cell when relative, else an index.
 * UNSPECIFIED stands for a missing part, as the row of "A:A", and resolves to -1.
 */
class RefPosition implements Cloneable {
    /**
     * The one shared missing coordinate. It is told apart by identity (==), and setValue never
     * changes its value.
     */
    public static final RefPosition UNSPECIFIED = new RefPosition(-1, false);

    private int value;
    private boolean relative;
    private boolean marked;

    public RefPosition(int value, boolean relative) {
        this.value = value;
        this.relative = relative;
    }

    /**
     * A relative offset of -2 at origin 5 gives 3. An absolute index is returned whatever the
     * origin.
     */
    public int resolve(int origin) {
        if (this == UNSPECIFIED) {
            return -1;
        }
        return relative ? origin + value : value;
    }

    public boolean isRelative() {
        return relative;
    }

    public boolean isAbsolute() {
        return !relative;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // UNSPECIFIED keeps -1, so every reference sharing it stays missing.
        if (this != UNSPECIFIED) {
            this.value = value;
        }
    }

    public void shift(int amount) {
        setValue(value + amount);
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /** Both given, or both missing. */
    public static boolean sameCoord(RefPosition a, RefPosition b) {
        return (a == UNSPECIFIED) == (b == UNSPECIFIED);
    }

    /** The bound that comes first for a formula at origin. */
    public static RefPosition pick(RefPosition a, RefPosition b, int origin, boolean r1c1) {
        // On a tie, a is returned.
        return a.resolve(origin) <= b.resolve(origin) ? a : b;
    }

    @Override
    public Object clone() {
        // UNSPECIFIED is returned itself, so the copy still compares == to it.
        return this == UNSPECIFIED ? this : new RefPosition(value, relative);
    }
}
