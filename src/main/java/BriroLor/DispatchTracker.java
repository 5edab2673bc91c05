package BriroLor;

import java.awt.AWTEvent;

/**
 * Dispatch state that DispatchTrackingEventQueue resets: the event being dispatched, how deeply
 * dispatching is nested, and an event still waiting to be handled.
 */
class DispatchTracker
{
    static AWTEvent current = null;
    static int depth = 0;
    static AWTEvent pending = null;
}
