package BriroLor;

/**
 * Receives an archive component's events, and may rename an output before it is overwritten.
 */
public interface ArchiveEventSink extends ProgressMonitor {
  void onNames(String[] names, boolean[] overwrite);
}
