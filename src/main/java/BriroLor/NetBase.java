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
 * Socket factory built on the standard java.net API.
 */
class NetBase implements SocketFactory2 {
  public NetBase() {
  }
  public boolean canReuse(DatagramSocket var_socket) {
    return false;
  }
  public void setSocketReceiveBuffer(Socket s, int size)
  throws SocketException {
    // Sizes of 2048 or less are ignored and the platform default stays in place; the same rule
    // applies to every buffer setter here.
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
  /**
   * The broadcast flag is not used.
   */
  public DatagramSocket createDatagramSocket(InetAddress localAddr, 
    	int port, boolean var_broadcast) throws IOException {
    return new DatagramSocket(port, localAddr);
  }

  public void connect(DatagramSocket var_socket, InetAddress address, 
      int var_port) throws SecurityException, IllegalArgumentException {
    var_socket.connect(address, var_port);
  }
  
  public void setDatagramReceiveBuffer(DatagramSocket var_socket, int size) 
  throws SocketException {
    if (size > 2048) {
      var_socket.setReceiveBufferSize(size);
    }
  }
  public void setDatagramSendBuffer(DatagramSocket var_socket, int size)
  throws SocketException {
    if (size > 2048) {
      var_socket.setSendBufferSize(size);
    }
  }
  public MulticastSocket createMulticastSocket(InetAddress localAddr, 
    	int port, boolean var_broadcast) throws IOException {
    // The local address and broadcast flag are ignored; the socket binds to the port only.
    return new MulticastSocket(port);
  }
  public void setTimeToLive(MulticastSocket var_socket, int timeToLive) 
    	throws IOException {
	  var_socket.setTimeToLive(timeToLive);
  }
  public int getTimeToLive(MulticastSocket var_socket) throws IOException {
      return var_socket.getTimeToLive();
  }
  public void setPacketData(DatagramPacket var_packet, byte data[], int off, 
    	int length) {
	  var_packet.setData(data, off, length);
  }
  public File createTempFile() throws CryptoException {
    return createTempFile((String)null);
  }
  public File createTempFile(String var_temp) throws CryptoException {
    try {
      File tempDir = null;
      // Make sure that we have a valid temporary directory setting,
      // and that the indicated directory exists
      if(var_temp != null && var_temp.length()>0){
    	  tempDir = new File(var_temp);
    	  if(!tempDir.exists()){
    		  tempDir = null;
    	  }
      }
      // The file is created on disk with the prefix "ipw" and the default ".tmp" suffix.
      return File.createTempFile("ipw", null, tempDir);
    }
    catch (IOException e) {
      // Code 285 is the same code BasicSocketFactory uses for temp-file failures.
      throw new CryptoException(285, 
        "Error creating temporary file: ".concat(String.valueOf(CryptoException.messageOf(e))));
    }
  }
  public File[] listRoots() {
	  return File.listRoots();
  }
  public RandomAccessFile openFile(String var_filename, long var_size)
    throws IOException
  {
    RandomAccessFile retval = new RandomAccessFile(var_filename,"rw");
    // setLength truncates or extends the file to var_size, and the file pointer ends at var_size
    // either way.
    retval.seek(var_size);
    retval.setLength(var_size);
    return retval;
  }
}
