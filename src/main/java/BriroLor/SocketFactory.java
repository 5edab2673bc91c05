package BriroLor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * The platform services that need a newer runtime: reusable sockets, URL encoding and regular
 * expressions, file roots and files opened at an offset.
 */
public interface SocketFactory {
    DatagramSocket newDatagramSocket(InetAddress address, int port, boolean reuseAddress) throws IOException;

    MulticastSocket newMulticastSocket(InetAddress address, int port, boolean reuseAddress) throws IOException;

    /**
     * Tells whether address reuse is on for the socket.
     */
    boolean isReuseAddress(DatagramSocket socket);

    String urlEncode(String value) throws IOException;

    String replacePattern(String input, String regex, String replacement);

    File[] listRoots();

    /**
     * The file is opened positioned at lastTell.
     */
    RandomAccessFile openFile(String path, long lastTell) throws IOException;
}
