package BriroLor;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * An <code>EventQueue</code> that resets the dispatch tracking state
 * when queues are pushed or popped.
 *
 */
class DispatchTrackingEventQueue extends EventQueue
{
    /**
     * Dispatches the event through the superclass.
     */
    protected void dispatchEvent(AWTEvent event)
    {
        super.dispatchEvent(event);
    }

    /**
     * Overrides <code>EventQueue.push()</code> to reset the tracking state
     * before the new event queue is pushed
     */
    public void push(EventQueue newQueue)
    {
        // Before the new event queue goes in, drop the tracked current event
        DispatchTracker.current = null;

        super.push(newQueue);
    }

    /**
     * Overrides <code>EventQueue.pop()</code> to reset the tracking state
     * of this event queue
     */
    protected void pop()
    {
        super.pop();

        // Any queue change drops the tracked current event.
        DispatchTracker.current = null;
    }

    /**
     * Overrides <code>EventQueue.getNextEvent()</code> to clear the pending
     * event before the next one is fetched.
     */
    public AWTEvent getNextEvent() throws InterruptedException
    {
        // Clear the pending event when dispatching is nested more than one level deep.
        if (DispatchTracker.pending != null && DispatchTracker.depth > 1)
        {
            // Only when called on the event dispatch thread.
            if (EventQueue.isDispatchThread())
            {
                DispatchTracker.pending = null;
            }
        }

        return super.getNextEvent();
    }
}
