package BriroLor;

/**
 * Shows the progress of a long read as a value within the range its stream was given.
 */
interface ProgressTarget {
    /**
     * Called as the read advances, with a value in the stream's range.
     */
    void setProgress(int value);
}
