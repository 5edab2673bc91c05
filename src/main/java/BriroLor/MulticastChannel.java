/*
 * Sends and receives datagrams on a multicast socket that exists only while the channel is active.
 * setActive(true) builds the socket from the stored settings and starts a ReceiverThread, which
 * loops on receive and hands each datagram to the ResultHandler callback. setActive(false) halts
 * that thread and closes the socket. Setters such as setTimeToLive store their value and, while
 * active, also apply it to the live socket. Some options are refused while active and take effect
 * at the next activation.
 */
package BriroLor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class MulticastChannel extends SocketBase {
  // control state: 1 = inactive, 2 = active
  private int state = 1;

  /**
   * Null while inactive: close() clears it and open() replaces it.
   */
  private MulticastSocket socket = null;
  /**
   * Outgoing datagram reused for every send; it carries the remote address and port, and its data
   * is swapped on each send.
   */
  private DatagramPacket packet = null;
  /**
   * Set by each open() and left in place by close(), so setActive(false) halts the thread started
   * by the last open().
   */
  private ReceiverThread receiver = null;
  private String group = "";
  private String remoteHost = "";
  private int remotePort = 0;
  private String hostName = "";
  private String interfaceAddress = "";
  private int localPort = 0;
  private int inBufferSize = 2048;
  private int outBufferSize = 2048;
  private boolean receiveEnabled = true;
  private int timeToLive = 7;
  /**
   * Receive buffer length each ReceiverThread allocates; DatagramPacket truncates any longer
   * datagram.
   */
  private int packetSize = 2048;
  private boolean shareLocalPort = false;
  private ResultHandler callback = null;
  /**
   * Whether sent packets loop back to this host. MulticastSocket's own loopback flag means
   * disable, so the value is passed and read back inverted.
   */
  private boolean loopbackMode = true;

  // constructor

  public MulticastChannel(Object target, Object logTarget) {
    super(logTarget);
    // A target that is not a ResultHandler leaves callback null, so deliver and onError do
    // nothing.
    if (target instanceof ResultHandler)
      callback = (ResultHandler) target;
  }

  public int getQosFlags() {
    return 0;
  }

  public void setQosFlags(int v) throws MessageException {
    throw new MessageException(702,
        "SetQOSFlags not yet implemented.");
  }

  public void setActive(boolean f) throws MessageException {
    synchronized (lock) {
      if (f) {
        if (state == 2)
          throw new MessageException(104,
              "Control is already Active.");
        open();
      } else
      if (state == 2) {
        // The receiver is halted before the socket closes, so the IOException its blocked receive
        // then gets is treated as a stop rather than reported.
        receiver.halt();
        close();
      }
    }
  }

  public boolean isActive() {
    synchronized (lock) {
      return state == 2;
    }
  }

  void open() throws MessageException {
    try {
      // An empty interfaceAddress means no specific local address.
      InetAddress localAddr = (interfaceAddress.length() == 0) ?
          null : InetAddress.getByName(interfaceAddress);
      InetAddress remoteAddr = InetAddress.getByName(remoteHost);
      socket = SocketBase.netHelper.createMulticastSocket(localAddr,
          localPort, shareLocalPort);
      // shareLocalPort is overwritten with what the new socket actually allows.
      shareLocalPort = SocketBase.netHelper.canReuse((DatagramSocket) socket);
      socket.setInterface((localAddr != null) ?
          localAddr : InetAddress.getLocalHost());
      // A 100 ms timeout makes receive return regularly so the receiver thread notices halt().
      socket.setSoTimeout(100);
      SocketBase.netHelper.setTimeToLive(socket, timeToLive);
      SocketBase.netHelper.setDatagramSendBuffer(socket, outBufferSize);
      SocketBase.netHelper.setDatagramReceiveBuffer((DatagramSocket) socket, inBufferSize);
      // Loopback is applied only when javaVersion() reports 4 or more; reading the flag back keeps
      // the field in step with the socket.
      if (SocketBase.javaVersion() >= 4) {
        socket.setLoopbackMode(!loopbackMode);
        loopbackMode = !socket.getLoopbackMode();
      }
      // One-byte placeholder buffer; sendSlice supplies the real data each time.
      packet = new DatagramPacket(new byte[1], 1, remoteAddr,
          remotePort);
      // The receiver must be built after socket is set, because its constructor reads socket and
      // packetSize.
      receiver = new ReceiverThread();
      if (!receiveEnabled)
        receiver.pause();
      receiver.start();
      // Active is set only after every step succeeds; any IOException goes through close() and
      // leaves the channel inactive.
      state = 2;
    } catch (IOException e) {
      close();
      throw new MessageException(e);
    }
  }

  void close() {
    // Also undoes a half-finished open(); the receiver thread is not touched here.
    state = 1;
    if (socket != null)
      socket.close();
    socket = null;
    packet = null;
  }

  public void setReceiveEnabled(boolean f) {
    synchronized (lock) {
      if (state == 2) {
        // pause and resumeDelivery act only while active; the flag is stored either way and used
        // by the next open().
        if (f && !receiveEnabled)
          receiver.resumeDelivery();
        else if (!f && receiveEnabled)
          receiver.pause();
      }
      receiveEnabled = f;
    }
  }

  public boolean isReceiveEnabled() {
    return receiveEnabled;
  }

  public void setSocket(Object s) throws MessageException {
    socket = (MulticastSocket) s;
  }

  public Object getSocket() {
    return socket;
  }

  public int getPacketSize() {
    synchronized (lock) {
      return packetSize;
    }
  }

  public void sendSlice(byte[] data, int sliceOffset,
      int sliceLen) throws MessageException {
    // Null or empty data returns before the active check, so it never throws.
    if (data == null || sliceLen == 0) return;
    synchronized (lock) {
      if (state != 2)
        throw new MessageException(109, "Control must be Active for this operation.");
      // The lock keeps sends from interleaving with changes to the packet's address or port.
      SocketBase.netHelper.setPacketData(packet, data, sliceOffset, sliceLen);
      countBytes(sliceLen);
      try {
        socket.send(packet);
      } catch (IOException e) {
        throw new MessageException(e);
      }
    }
  }

  public void sendBytes(byte[] byteArr) throws MessageException {
    if (byteArr == null || byteArr.length == 0) return;
    sendSlice(byteArr, 0, byteArr.length);
  }

  public void write(byte[] byteArr) throws MessageException {
    sendBytes(byteArr);
  }

  public void setTimeToLive(int timeToLive) throws MessageException {
    synchronized (lock) {
      if (state == 2) {
        try {
          // While active the socket is updated first, so a failure leaves the stored value
          // unchanged; while inactive the value waits for open().
          SocketBase.netHelper.setTimeToLive(socket, timeToLive);
        } catch (IOException e) {
          throw new MessageException(e);
        }
      }
      this.timeToLive = timeToLive;
    }
  }

  public int getTimeToLive() {
    synchronized (lock) {
      if (state == 2) {
        try {
          // A failed socket read falls back to the stored value.
          return SocketBase.netHelper.getTimeToLive(socket);
        } catch (IOException e) {
        }
      }
      return timeToLive;
    }
  }

  public void setInBufferSize(int inBufferSize) throws MessageException {
    synchronized (lock) {
      if (state == 2) {
        try {
          SocketBase.netHelper.setDatagramReceiveBuffer((DatagramSocket) socket, inBufferSize);
        } catch (SocketException e) {
          throw new MessageException(e);
        }
      }
      this.inBufferSize = inBufferSize;
    }
  }

  public int getInBufferSize() {
    synchronized (lock) {
      return inBufferSize;
    }
  }

  public void setOutBufferSize(int outBufferSize) throws MessageException {
    synchronized (lock) {
      if (state == 2) {
        try {
          SocketBase.netHelper.setDatagramSendBuffer(socket, outBufferSize);
        } catch (SocketException e) {
          throw new MessageException(e);
        }
      }
      this.outBufferSize = outBufferSize;
    }
  }

  public int getOutBufferSize() {
    synchronized (lock) {
      return outBufferSize;
    }
  }

  // a leading '-' leaves the group, a leading '+' or none joins it
  public void joinGroup(String group) throws MessageException {
    synchronized (lock) {
      if (state != 2)
        throw new MessageException(109, "Control must be Active for this operation.");
      if (group == null || group.length() == 0) return;
      boolean leave = false;
      int i = 0;
      // e.g. "-X" leaves group X, while "+X" or "X" joins X.
      if (group.charAt(0) == '-') {
        leave = true;
        i = 1;
      } else if (group.charAt(0) == '+')
        i = 1;
      String addr = group.substring(i);
      try {
        if (!leave)
          socket.joinGroup(InetAddress.getByName(addr));
        else
          socket.leaveGroup(InetAddress.getByName(addr));
      } catch (IOException e) {
        throw new MessageException(e);
      }
      // Records the last address joined or left, and only after the socket call succeeds.
      this.group = addr;
    }
  }

  public String getGroup() {
    return this.group;
  }

  public void setInterfaceAddress(String addr)
      throws MessageException {
    synchronized (lock) {
      if (addr == null)
        addr = "";
      // An empty address is stored but not applied to a live socket, which keeps its current
      // interface.
      if (state == 2 && addr.length() > 0) {
        try {
          socket.setInterface(InetAddress.getByName(addr));
        } catch (IOException e) {
          throw new MessageException(e);
        }
      }
      this.interfaceAddress = addr;
    }
  }

  public String getInterfaceAddress() {
    synchronized (lock) {
      if (state == 2) {
        try {
          // While active, the socket's actual interface is reported; a lookup failure gives an
          // empty string.
          return socket.getInterface().getHostAddress();
        } catch (IOException e) {
          return "";
        }
      }
      return this.interfaceAddress;
    }
  }

  public void setHostName(String hostName) {
    synchronized (lock) {
      this.hostName = hostName;
    }
  }

  public String getHostName() {
    return this.hostName;
  }

  public String getLocalHostAddress() {
    synchronized (lock) {
      if (state == 2) {
        // An active channel reports the socket's bound local address; otherwise the local host's
        // address is used, or an empty string if it cannot be resolved.
        return socket.getLocalAddress().getHostAddress();
      }
      try {
        return InetAddress.getLocalHost().getHostAddress();
      } catch (UnknownHostException e) {
        return "";
      }
    }
  }

  public void setLocalHost(String h) throws MessageException {
    throw new MessageException(702,
        "SetLocalHost not yet implemented.");
  }

  public boolean isLoopbackMode() {
    if (SocketBase.javaVersion() < 4)
      return false;
    return loopbackMode;
  }

  public void setLoopbackMode(boolean loopbackMode)
      throws MessageException {
    if (SocketBase.javaVersion() < 4)
      throw new MessageException(702,
          "SetLoopback not yet implemented.");
    try {
      if (state == 2) {
        socket.setLoopbackMode(!loopbackMode);
        this.loopbackMode = !socket.getLoopbackMode();
      } else
        this.loopbackMode = loopbackMode;
    } catch (SocketException e) {
      throw new MessageException(e);
    }
  }

  public boolean isShareLocalPort() {
    return shareLocalPort;
  }

  public void setShareLocalPort(boolean shareLocalPort)
      throws MessageException {
    synchronized (lock) {
      // The setting only matters when open() creates a socket, so changes are refused while
      // active.
      if (state == 2)
        throw new MessageException(113,
            "Cannot change ShareLocalPort option " +
            "while the control is Active.");
      this.shareLocalPort = shareLocalPort;
    }
  }

  public void setLocalPort(int localPort) throws MessageException {
    synchronized (lock) {
      if (state == 2)
        throw new MessageException(106,
            "Cannot change the LocalPort " +
            "while control is Active.");
      this.localPort = localPort;
    }
  }

  public int getLocalPort() {
    synchronized (lock) {
      // While active, this is the port the socket actually bound, which can differ from the stored
      // localPort.
      return (state == 2) ? socket.getLocalPort() : localPort;
    }
  }

  public void setRemoteHost(String remoteHost) throws MessageException {
    synchronized (lock) {
      String rh = remoteHost != null ? remoteHost : "";
      try {
        // An unresolvable host throws before remoteHost changes.
        if (state == 2)
          packet.setAddress(InetAddress.getByName(rh));
      } catch (UnknownHostException e) {
        throw new MessageException(e);
      }
      this.remoteHost = rh;
    }
  }

  public String getRemoteHost() {
    return this.remoteHost;
  }

  public void setRemotePort(int remotePort) throws MessageException {
    synchronized (lock) {
      if (state == 2)
        packet.setPort(remotePort);
      this.remotePort = remotePort;
    }
  }

  public int getRemotePort() {
    return this.remotePort;
  }

  protected String processOption(ArchiveOption ps) throws MessageException {
    // Each option either sets through the matching setter and returns "", or returns the current
    // value as text; unmatched names go to the base class.
    if (ps.matches("QOSFlags")) {
      if (!ps.isQuery()) {  // SET
        this.setQosFlags(ps.getInt());
        return "";
      }
      return "".concat(String.valueOf(this.getQosFlags()));
    } else if (ps.matches("ShareLocalPort")) {
      if (!ps.isQuery()) {  // SET
        this.setShareLocalPort(ps.getBoolean());
        return "";
      }
      return "".concat(String.valueOf(this.isShareLocalPort()));
    } else if (ps.matches("InBufferSize")) {
      if (!ps.isQuery()) {  // SET
        setInBufferSize(ps.getInt());
        return "";
      }
      return "".concat(String.valueOf(getInBufferSize()));
    } else if (ps.matches("OutBufferSize")) {
      if (!ps.isQuery()) {  // SET
        setOutBufferSize(ps.getInt());
        return "";
      }
      return "".concat(String.valueOf(getOutBufferSize()));
    } else if (ps.matches("SocketHandle")) {
      if (!ps.isQuery()) {  // SET
        // The value must be a MulticastSocket, or the cast in setSocket fails.
        setSocket((Object) ps.getValue());
        return "";
      }
      return "".concat(String.valueOf(getSocket()));
    }
    return super.processOption(ps);
  }

  public void deliver(byte[] data, String addr, int port) {
    // The receiver calls this while holding the lock, so onData blocks other threads that use this
    // channel's synchronized methods.
    if (callback != null)
      callback.onData(data, addr, port);
  }

  public void onError(int id, String info) {
    if (callback != null)
      callback.onError(id, info);
  }

  void stop() {
    synchronized (lock) {
      super.stop();
      try {
        // setActive(false) throws no MessageException on that branch; the catch only satisfies its
        // declared throws.
        setActive(false);
      } catch (MessageException e) {
      }
    }
  }

  static MulticastSocket socketOf(MulticastChannel c) {
    return c.socket;
  }

  // receiver thread

  class ReceiverThread extends Thread {
    // 1 = delivering, 2 = stopped, 3 = paused
    private int state;
    /**
     * Captured once at construction, so a later setSocket does not redirect this thread.
     */
    private MulticastSocket socket;
    private DatagramPacket packet;
    private int bufferSize;
    private final MulticastChannel owner;

    ReceiverThread() {
      owner = MulticastChannel.this;
      state = 1;
      socket = socketOf(owner);
      bufferSize = owner.getPacketSize();
      packet = new DatagramPacket(new byte[bufferSize], bufferSize);
    }

    /**
     * halt and resumeDelivery call notify on the owner's lock, so their callers must hold it, as
     * setActive and setReceiveEnabled do.
     */
    void halt() {
      state = 2;
      owner.lock.notify();
    }

    /**
     * No notify is needed here: the thread checks state when it next delivers.
     */
    void pause() {
      state = 3;
    }

    void resumeDelivery() {
      state = 1;
      owner.lock.notify();
    }

    private void deliverPacket() {
      int len = packet.getLength();
      // The datagram is copied out because the array handed to the callback must survive the next
      // receive into packet's buffer.
      byte[] buf = new byte[len];
      System.arraycopy(packet.getData(), 0, buf, 0, len);
      owner.countBytes(len);
      synchronized (owner.lock) {
        // While paused, the datagram already read is held until delivery resumes, or dropped if
        // the thread is halted.
        while (state == 3) {
          try {
            owner.lock.wait();
          } catch (InterruptedException e) {
          }
        }
        if (state == 1)
          owner.deliver(buf, packet.getAddress().getHostAddress(),
              packet.getPort());
      }
    }

    public void run() {
      boolean dataAvail = false;
      while (state != 2) {
        if (dataAvail) {
          deliverPacket();
          // receive shrinks the packet length to each datagram, so it is reset to the full buffer
          // before the next read.
          packet.setLength(bufferSize);
          dataAvail = false;
        }
        try {
          socket.receive(packet);
          dataAvail = true;
        } catch (InterruptedIOException e) {
        } catch (IOException e) {
          synchronized (owner.lock) {
            // An error is reported and receiving continues unless the thread was halted, in which
            // case the loop ends.
            if (state != 2) {
              MessageException ce = new MessageException(e);
              owner.fireError(ce);
              continue;
            }
          }
          break;
        }
      }
    }
  }
}
