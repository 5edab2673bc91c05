package belvomex.rsbops;

/**
 *
 * The Counter is an occurrence counter starting at 1.
 *
 **/

class Counter {
    /**
     * The value is the 1-based occurrence number, used directly as the "#N" suffix.
     */
    public int value = 1;

    public void increment() {
        this.value++;
    }
}
