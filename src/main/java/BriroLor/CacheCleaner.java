/*
 * Evicts expired entries from its owning QueryCache on a daemon Timer that first runs at once and
 * then every 15 seconds. start does nothing while a timer exists, so it may be called repeatedly.
 * stop cancels and drops the timer, so a later start creates a new one.
 */
package BriroLor;

import java.util.Timer;
import java.util.TimerTask;

class CacheCleaner {
    private static final int PERIOD_MS = 15000;
    private Timer timer = null;
    private QueryCache owner = null;

    public CacheCleaner(QueryCache owner) {
        this.owner = owner;
    }

    public void start() {
        if (timer != null) {
            return;
        }

        timer = new Timer(true);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                evictExpired();
            }
        }, 0L, PERIOD_MS);
    }

    private void evictExpired() {
        String[] tables = owner.getKeys();

        for (int n = 0; n < tables.length; n++) {
            if (owner.getEntry(tables[n]).isExpired()) {
                owner.deleteEntry(tables[n]);
            }
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
        }

        timer = null;
    }
}
