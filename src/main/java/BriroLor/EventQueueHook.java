package BriroLor;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * Dispatch state that LicenseEventQueue clears: the queue installed as the active one, how deeply
 * dispatching is nested, and an event still waiting to be handled.
 */
class EventQueueHook {
  /**
   * Shared statics: every user of this class reads and changes the same state.
   */
  static EventQueue activeQueue = null;
  static int depth = 0;
  static AWTEvent pending = null;
}
