package BriroLor;

import java.util.Vector;

/**
 * Events of the data-channel thread, held until the thread that started the action dispatches
 * them to the client's listener.
 */
class PendingOperation {
   private final FtpClient client;
   private final Object lock;
   private final Vector events = new Vector();

   PendingOperation(FtpClient client, Object lock) {
      this.client = client;
      this.lock = lock;
   }

   private void post(Object[] event) {
      // Each access to events holds the lock, since the data-channel thread posts while another
      // thread dispatches.
      synchronized(this.lock) {
         this.events.addElement(event);
      }
   }

   public void postData(int direction, long count, byte[] data) {
      this.post(new Object[]{"data", new Integer(direction), new Long(count), data});
   }

   public void postDirEntry(String line, String fileName, boolean isDirectory, long size, String date) {
      this.post(new Object[]{"entry", line, fileName, Boolean.valueOf(isDirectory), new Long(size), date});
   }

   public void postProgress(int direction) {
      this.post(new Object[]{"progress", new Integer(direction)});
   }

   public void postStatusCode(int direction) {
      this.post(new Object[]{"status", new Integer(direction)});
   }

   public boolean isEmpty() {
      synchronized(this.lock) {
         return this.events.isEmpty();
      }
   }

   /**
    * Hands the held events to the client in order; on the starting thread the client passes them
    * to its listener.
    */
   public void dispatch() {
      // Events posted during dispatch are handled in this same call, since the loop ends only on
      // an empty queue.
      while(true) {
         Object[] event;
         synchronized(this.lock) {
            if (this.events.isEmpty()) {
               // Waiters on the lock are woken before returning, so they can see the queue is
               // empty.
               SyncUtil.wakeAll(this.lock);
               return;
            }

            // The event is read without being removed, and the lock is released before the client
            // is called, so posting can go on meanwhile.
            event = (Object[])this.events.elementAt(0);
         }

         String kind = (String)event[0];
         if (kind.equals("data")) {
            this.client.notifyData(((Integer)event[1]).intValue(), ((Long)event[2]).longValue(), (byte[])event[3]);
         } else if (kind.equals("entry")) {
            this.client.notifyDirEntry((String)event[1], (String)event[2], ((Boolean)event[3]).booleanValue(), ((Long)event[4]).longValue(), (String)event[5]);
         } else if (kind.equals("progress")) {
            this.client.notifyProgress(((Integer)event[1]).intValue());
         } else {
            this.client.notifyStatusCode(((Integer)event[1]).intValue());
         }

         // Removed only once handled, so the posting thread waits until its event has been seen.
         synchronized(this.lock) {
            this.events.removeElementAt(0);
         }
      }
   }
}
