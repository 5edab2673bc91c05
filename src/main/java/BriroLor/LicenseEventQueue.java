/*
 * EventQueue subclass whose push first runs this class's pop and then pushes the new queue; every
 * pop clears EventQueueHook.activeQueue. getNextEvent drops EventQueueHook.pending when the depth
 * exceeds 1 and the caller is the dispatch thread.
 */
package BriroLor;

import java.awt.AWTEvent;
import java.awt.EventQueue;

class LicenseEventQueue extends EventQueue {

  protected void dispatchEvent(AWTEvent evt) {
    super.dispatchEvent(evt);
  }

  public void push(EventQueue newEventQueue) {
    pop();

    super.push(newEventQueue);
  }

  protected void pop() {
    super.pop();

    EventQueueHook.activeQueue = null;
  }

  public AWTEvent getNextEvent() throws InterruptedException {
    if (EventQueueHook.pending != null) {
      if (EventQueueHook.depth > 1) {
        if (EventQueue.isDispatchThread()) {
          EventQueueHook.pending = null;
        }
      }
    }

    return super.getNextEvent();
  }

}
