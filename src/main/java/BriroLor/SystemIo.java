/*
 * Provides a SocketFactory on the standard Java library: datagram and multicast sockets with
 * optional address reuse, UTF-8 URL encoding, regex replacement, filesystem roots and reopening a
 * file at a saved length.
 */
package BriroLor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.URLEncoder;

public class SystemIo extends NetBase implements SocketFactory {
    @Override
    public DatagramSocket newDatagramSocket(InetAddress adr, int port, boolean reuseAddress) throws IOException {
        try {
            // Created unbound so reuse can be set before bind; if any step throws, the directly
            // binding constructor is used without the reuse setting.
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(reuseAddress);
            socket.bind(new InetSocketAddress(adr, port));
            return socket;
        } catch (Throwable e) {
        }
        return new DatagramSocket(port, adr);
    }

    @Override
    public MulticastSocket newMulticastSocket(InetAddress adr, int port, boolean reuseAddress) throws IOException {
        try {
            MulticastSocket socket = new MulticastSocket(null);
            socket.setReuseAddress(reuseAddress);
            socket.bind(new InetSocketAddress(adr, port));
            return socket;
        } catch (Throwable e) {
        }
        // This fallback binds by port only, so adr is not applied.
        return new MulticastSocket(port);
    }

    @Override
    public boolean isReuseAddress(DatagramSocket socket) {
        try {
            return socket.getReuseAddress();
        } catch (Throwable e) {
        }
        // A failure to read the option is reported as false.
        return false;
    }

    @Override
    public String urlEncode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF8");
    }

    @Override
    public String replacePattern(String input, String regex, String replacement) {
        return input.replaceAll(regex, replacement);
    }

    @Override
    public File[] listRoots() {
        return File.listRoots();
    }

    @Override
    public RandomAccessFile openFile(String path, long lastTell) throws IOException {
        // Opens read-write, creating the file if absent; setLength cuts or extends it to lastTell,
        // so writing resumes at that offset.
        RandomAccessFile raf = new RandomAccessFile(path, "rw");
        raf.seek(lastTell);
        raf.setLength(lastTell);
        return raf;
    }
}
