/*
 * Implements SocketFactory2 by calling the standard java.net and java.io APIs directly.
 * Buffer-size setters act only when the requested size exceeds 2048 bytes; smaller requests leave
 * the current buffer unchanged. Temporary files come from File.createTempFile in the requested
 * directory when that directory exists. openFile returns a read-write file set to an exact length.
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

class NetBase implements SocketFactory2 {
  public NetBase() {
  }
  public boolean canReuse(DatagramSocket socket) {
    return false;
  }
  public void setSocketReceiveBuffer(Socket s, int size)
  throws SocketException {
    // A size of 2048 or less is ignored, so 4096 requests a 4096-byte buffer while 1024 changes
    // nothing; the three other buffer setters use the same threshold.
    if (size > 2048) {
      s.setReceiveBufferSize(size);
    }
  }
  public void setSocketSendBuffer(Socket s, int size) 
  throws SocketException {
    if (size > 2048) {
      s.setSendBufferSize(size);
    }
  }
  public DatagramSocket createDatagramSocket(InetAddress localAddr, 
    	int port, boolean broadcast) throws IOException {
    return new DatagramSocket(port, localAddr);
  }

  public void connect(DatagramSocket socket, InetAddress address, 
      int port) throws SecurityException, IllegalArgumentException {
    socket.connect(address, port);
  }
  
  public void setDatagramReceiveBuffer(DatagramSocket socket, int size) 
  throws SocketException {
    if (size > 2048) {
      socket.setReceiveBufferSize(size);
    }
  }
  public void setDatagramSendBuffer(DatagramSocket socket, int size)
  throws SocketException {
    if (size > 2048) {
      socket.setSendBufferSize(size);
    }
  }
  public MulticastSocket createMulticastSocket(InetAddress localAddr, 
    	int port, boolean broadcast) throws IOException {
    return new MulticastSocket(port);
  }
  public void setTimeToLive(MulticastSocket socket, int timeToLive) 
    	throws IOException {
	  socket.setTimeToLive(timeToLive);
  }
  public int getTimeToLive(MulticastSocket socket) throws IOException {
      return socket.getTimeToLive();
  }
  public void setPacketData(DatagramPacket packet, byte data[], int off, 
    	int length) {
	  packet.setData(data, off, length);
  }
  public File createTempFile() throws CryptoException {
    // A null directory name makes the overload below pass a null directory, which selects the
    // system default temporary directory.
    return createTempFile((String)null);
  }
  public File createTempFile(String temp) throws CryptoException {
    try {
      File tempDir = null;
      // Make sure that we have a valid temporary directory setting,
      // and that the indicated directory exists
      if(temp != null && temp.length()>0){
    	  tempDir = new File(temp);
    	  // A directory that does not exist is replaced by null, so the default temporary
    	  // directory is used instead of failing.
    	  if(!tempDir.exists()){
    		  tempDir = null;
    	  }
      }
      // File.createTempFile creates the empty file on disk, with a generated name that starts with
      // ipw and ends in .tmp because the suffix is null.
      return File.createTempFile("ipw", null, tempDir);
    }
    catch (IOException e) {
      // Any I/O failure becomes a CryptoException with code 285, with the text from
      // CryptoException.messageOf(e) appended.
      throw new CryptoException(285, 
        "Error creating temporary file: ".concat(String.valueOf(CryptoException.messageOf(e))));
    }
  }
  public File[] listRoots() {
	  return File.listRoots();
  }
  public RandomAccessFile openFile(String filename, long size)
    throws IOException
  {
    // Mode rw opens the file for reading and writing and creates it when absent; existing content
    // up to size is kept.
    RandomAccessFile retval = new RandomAccessFile(filename,"rw");
    // setLength truncates or extends the file to size, and the file pointer ends at size
    // either way.
    retval.seek(size);
    retval.setLength(size);
    return retval;
  }
}
