/*
 * Supplies datagram and multicast sockets with an optional address-reuse setting, falling back to
 * plain sockets if that setting fails, plus file-system roots, temporary files and files opened
 * for writing at a given position.
 */
package BriroLor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

public class NetFileFactory extends NetBase implements SocketFactory2
{
  public boolean canReuse(DatagramSocket ds)
  {
    try
    {
      return ds.getReuseAddress();
    }
    catch (Throwable localThrowable)
    {
    }
    return false;
  }

  /**
   * Creating the socket unbound lets the reuse flag be set before binding; if any step fails, a
   * plain socket is bound to the same address and port without the flag.
   */
  public DatagramSocket createDatagramSocket(InetAddress ia, int port, boolean reuse) throws IOException
  {
    try
    {
      DatagramSocket ds = new DatagramSocket(null);
      ds.setReuseAddress(reuse);
      ds.bind(new InetSocketAddress(ia, port));
      return ds;
    }
    catch (Throwable t)
    {
    }
    return new DatagramSocket(port, ia);
  }

  public MulticastSocket createMulticastSocket(InetAddress ia, int port, boolean reuse)
    throws IOException
  {
    try
    {
      // Only the port is used; the address is not applied, and any failure falls back to a socket
      // without the reuse flag.
      MulticastSocket ms = new MulticastSocket(port);
      ms.setReuseAddress(reuse);
      return ms;
    }
    catch (Throwable t)
    {
    }

    return new MulticastSocket(port);
  }

  public File[] listRoots()
  {
    return File.listRoots();
  }

  /** A new empty temporary file in the directory, or in the system's temporary directory when none is given. */
  public File createTempFile(String directory)
  {
    try {
      return File.createTempFile("msg", ".tmp", directory == null || directory.length() == 0 ? null : new File(directory));
    } catch (IOException e) {
      throw new CryptoException(e, 306, "Cannot create a temporary file: " + CryptoException.describe(e));
    }
  }

  public RandomAccessFile openFile(String filename, long pos) throws IOException {
    RandomAccessFile raf = new RandomAccessFile(filename, "rw");
    raf.seek(pos);
    // Any content past pos is cut off, or the file is extended if shorter, so a 100-byte file
    // opened at 40 becomes 40 bytes with writing starting at byte 40.
    raf.setLength(pos);
    return raf;
  }
}
