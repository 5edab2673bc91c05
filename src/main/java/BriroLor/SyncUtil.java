package BriroLor;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * Waiting on and waking the lock objects that the client threads share, table access, and the
 * local host's names and addresses.
 */
public class SyncUtil {
    /** Waits on the lock for at most the given milliseconds, 0 meaning until woken. */
    public static void waitOn(Object lock, long milliseconds) {
        // wait needs the lock's monitor; without this block it throws
        // IllegalMonitorStateException.
        synchronized (lock) {
            try {
                lock.wait(milliseconds);
            } catch (InterruptedException e) {
                // waitOn returns early but restores the interrupt flag, so callers can still see
                // the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Wakes every waiter, the same as wakeUp and wakeAll.
     */
    public static void signal(Object lock) {
        wakeAll(lock);
    }

    public static void wakeUp(Object lock) {
        wakeAll(lock);
    }

    public static void wakeAll(Object lock) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /** Wakes one thread waiting on the lock. */
    public static void wake(Object lock) {
        synchronized (lock) {
            lock.notify();
        }
    }

    /** The table's keys, taken under its lock. */
    public static HashtableEnumerator keys(Hashtable table) {
        // Copies the keys while holding the table's lock, so the enumeration does not see later
        // puts or removes.
        synchronized (table) {
            return new HashtableEnumerator(new java.util.Vector(table.keySet()).elements());
        }
    }

    /** A null key finds nothing. */
    public static Object get(Hashtable table, Object key) {
        // Hashtable throws on a null key, so a null key is answered here.
        return key == null ? null : table.get(key);
    }

    /** A null value removes the key. */
    public static void put(Hashtable table, Object key, Object value) {
        // Hashtable cannot hold null values, so null means remove. A null key still throws.
        if (value == null)
            table.remove(key);
        else
            table.put(key, value);
    }

    public static String getLocalHostName() {
        try {
            // Falls back to "localhost" when this host cannot be resolved.
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    /** The address a listener binds to by default: this machine's address. */
    public static String getDefaultHost() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    /** The address a server socket is bound to; the wildcard address gives the default one. */
    public static String getLocalAddress(ServerSocket socket) {
        InetAddress address = socket == null ? null : socket.getInetAddress();
        // With no socket, or one bound to all interfaces, the default host address is reported.
        if (address == null || address.isAnyLocalAddress())
            return getDefaultHost();
        return address.getHostAddress();
    }

    public static int getLocalPort(ServerSocket socket) {
        // Gives -1 when there is no socket.
        return socket == null ? -1 : socket.getLocalPort();
    }
}
