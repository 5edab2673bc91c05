/*
 * Declares how the network components get datagram and multicast sockets, buffer sizes,
 * time-to-live, packet data, temporary files, file roots and positioned files. Callers depend on
 * this interface rather than on one platform's calls.
 */
package BriroLor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Makes and tunes the sockets and files of the network components, so that one platform's way can
 * stand in for another's.
 */
public interface SocketFactory2 {
  boolean canReuse(DatagramSocket socket);

  void setSocketReceiveBuffer(Socket socket, int size) throws SocketException;

  void setSocketSendBuffer(Socket socket, int size) throws SocketException;

  DatagramSocket createDatagramSocket(InetAddress localAddress, int port, boolean reuse) throws IOException;

  /**
   * This method declares no checked exception, so an IOException from connecting cannot reach the
   * caller as such.
   */
  void connect(DatagramSocket socket, InetAddress address, int port);

  void setDatagramReceiveBuffer(DatagramSocket socket, int size) throws SocketException;

  void setDatagramSendBuffer(DatagramSocket socket, int size) throws SocketException;

  MulticastSocket createMulticastSocket(InetAddress localAddress, int port, boolean reuse) throws IOException;

  void setTimeToLive(MulticastSocket socket, int timeToLive) throws IOException;

  int getTimeToLive(MulticastSocket socket) throws IOException;

  void setPacketData(DatagramPacket packet, byte[] data, int offset, int length);

  /**
   * Both temp-file forms report failure as CryptoException rather than IOException.
   */
  File createTempFile() throws CryptoException;

  File createTempFile(String path) throws CryptoException;

  File[] listRoots();

  RandomAccessFile openFile(String path, long position) throws IOException;
}
