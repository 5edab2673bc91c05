package BriroLor;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

/**
 * An event whose dispatch does nothing.
 */
class RunnableAwtEvent extends AWTEvent implements ActiveEvent
{

   public void dispatch()
   {
   }


   RunnableAwtEvent()
   {
      // The source is a new plain Object and the event id is 0.
      super(new Object(), 0);
   }


}
