package BriroLor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

class DataChannel extends AbstractListenerServer
{

  /**
   * This class implements a data connection handler for FTP transfers.
   */

  //~ Instance/static variables ...............................................

  // Status Interface
  private FtpClient     m_IfStatus   = null;

  /**
   * Counts bytes both sent and received. The caller resets it through setBytesTransferred.
   */
  private long          m_BytesSent  = 0;
  /**
   * 0 idle, 1 received data reported through onProgress, 2 m_LocalInput is sent, 3 received data
   * written to m_LocalOutput, 4 and 5 received text passed to onText.
   */
  private int           m_State      = 0;
  private InputStream   m_LocalInput  = null;
  private OutputStream  m_LocalOutput = null;
  /**
   * While true, onChannelReady waits as long as the channel is busy; deactivate releases it.
   */
  private boolean       m_Active     = false;

  //~ Methods ..................................................................

  public DataChannel(FtpClient client, Object lock)
  {
    super(lock);
    m_IfStatus = client;

    // turn on backgrounding
    setBackground(true);
    setBufferSize(65536);

  }

  /*
  * Override a few methods so that we can use the Connection
  * from within the client.
  */
  /**
   * Initialize & start up the server.
   */
  public void start()
  {
    
    // Address and port are taken from the client on every start.
    setAddress(m_IfStatus.getRemoteHost());
    setPort(m_IfStatus.getRemotePort());
    setFinished(false);
    m_Active = true;
    setRunning(true, false);
  }
  
  public void setListening(boolean boolFlag) throws MessageException {
	  
	  setAddress(m_IfStatus.getRemoteHost());
      setPort(m_IfStatus.getRemotePort());
      setFinished(false);
      // Passing false leaves m_Active as it was.
      if(boolFlag == true)
      m_Active = true;	  
      super.setListening(boolFlag);
  }

  /**
   * Deactivate the data channel.
   */
  public void deactivate()
  {
    m_Active = false;
  }
  /**
   * Set the connection timeout for this connection
   * @param  timeout                the new timeout period
   */
  public void setTimeout(int timeout)
  {
    super.setTimeout(timeout);
  }
  /**
   * Set the stream that we will take data from.
   *
   *  @param sValue is the InputStream
   */
  public void setInputStream(InputStream sValue)
  {
    m_LocalInput = sValue;
  }
  /**
   * Set the stream that we will write data to.
   *
   *  @param sValue is the OutputStream
   */
  public void setOutputStream(OutputStream sValue)
  {
    m_LocalOutput = sValue;
  }
  /**
   * Set the number of bytes transferred so far.
   *
   *  @param sValue is the amount of bytes we've sent
   */
  public void setBytesTransferred(long sValue)
  {
    this.m_BytesSent = sValue;
  }
  /**
   * Report any errors...
   *
   *  @param err is an exception
   */
  public void reportError(Exception err)
  {
    if (err != null)
      m_IfStatus.reportError(new MessageException(err));
  }
  /**
   * This returns the state of this data connection.
   * @return              the state
   */
  public int getState()
  {
    return this.m_State;
  }
  /**
   * Set the state of this data connection.
   * @param  sValue       the new state
   */
  public void setState(int sValue)
  {
    this.m_State = sValue;

    // States 1 to 3 move raw bytes in the foreground, 4 and 5 text in the background. Other values
    // only store the state.
    switch (sValue)
    {
      case 1:
      case 2:
      case 3:
      {
        setBackground(false);
        setDataMode(Constants.MODE_RAW);
        break;
      }

      case 4:
      case 5:
      {
        setDataMode(Constants.MODE_TEXT);
        setBackground(true);
        break;
      }
    }
  }
  /**
   * Returns true if this data connection is idle.
   *
   * @return             true if not busy
   */
  protected boolean isIdle()
  {
    return !(isBusy());
  }
  /**
   * Override the abstract method so that we can setup the connection stream.
   *
   *  @param sField is a Socket
   *  @return                    true if we succeeded
   */
  protected boolean handleConnection(Socket sField)
  {
    // The socket streams are used directly, without buffering.
    setInput(LockUtils
    .getInput(sField));
   setOutput(LockUtils
     .getOutput(sField));

    // don't use buffered i/o...
    setBuffered(false);
    setSocket(sField);

    setRunning(true, false);

    return true;
  }

  /**
   * Override the abstract method to read the stream and take action.
   *
   * @param  ch
   * @param  msg
   */
  public void onChannelReady(int ch, String msg)
  {
    /*
     * wait while the channel is active and busy...
     */
    while (m_Active && isBusy())
      pause();

    if (!isBusy())
    {
      // A nonzero channel that is no longer busy resets the state to 0.
      if (ch != 0)
        m_State = 0;

      return;
    }

    /*
     * Explicit SSL (mode 2): the handshake runs once, before any data; the channel is ready again
     * after it.
     */
    if (getSslStartMode() == 2 && sslState == 0)
    {
      sslState = 2;
      startSsl();

      return;
    }

    if (m_IfStatus == null)
      return;

    switch (m_State)
    {
    case 2:
    {
      try
      {
        // by default, we want to show our progress every time
        m_IfStatus.notifyProgress(0);

        byte[]  buffer = new byte[getBufferSize()];
        int     nLen = 0;

        // Stops at end of stream, on a zero-length read, or once the channel is no longer busy.
        while ((nLen = m_LocalInput.read(buffer, 0, buffer.length)) > 0 && isBusy())
        {
          // send it off...
          write(buffer, 0 , nLen, 3);

          m_BytesSent += nLen;
          m_IfStatus.notifyData(0, m_BytesSent, Constants.MODE_RAW);
        }
      }
      catch (IOException ioe)
      {
        String  message = "Could not read LocalFile: "
                  .concat(String.valueOf(MessageException
                  .describe(ioe)));

        m_IfStatus
        .reportError(new MessageException(
                     303, message));
      }
      catch (Exception lre)
      {
        if (isBusy())
          reportError(lre);
      }
      finally
      {
        // set the display to done...
        m_IfStatus
        .notifyStatusCode(0);

        // Runs after errors too, so the client always sees the transfer end.
        setRunning(false, false);
      }

      break;
    }
    default:
    {
      /*
       * Throw a flag and wait for someone to pick it up...
       */
      m_IfStatus
      .notifyProgress(1);
      // Other states only signal the start and mark the channel finished for waiting code.
      setFinished(true);
      break;
    }
    }
  }

  public void onChannelClosed(int ch, String msg)
  {
    switch (m_State)
    {
    // State 2 already reported transferFinished in onChannelReady.
    case 2:
      break;
    default:
    {
      // set the file display to done
      m_IfStatus
      .notifyStatusCode(1);

      break;
    }
    }

    m_State = 0;
  }

  /**
   * Override the abstract method that will take the action of writing
   * to the file.
   *
   *  @param data is a buffer
   *  @param bASCII is true if data type is ascii
   */
  public void onData(byte[] data, boolean bASCII)
  {
    // Counted before dispatch, so the reported progress includes this chunk.
    m_BytesSent += data.length;

    switch (m_State)
    {
    case 1:
    {
      m_IfStatus
      .notifyData(1, m_BytesSent, data);

      break;
    }

    case 3:
    {
      try
      {
        m_LocalOutput.write(data, 0, data.length);

        // give the status in case we're downloading
        m_IfStatus
        .notifyData(1, m_BytesSent, Constants.MODE_RAW);
        // The return here and the throw in catch keep case 3 from falling into case 4.
        return;
      }
      catch (IOException ioe)
      {
        String  message = "Can't write to LocalFile: "
                  .concat(String.valueOf(MessageException
                  .describe(ioe)));

        throw new MessageException(
          304, message);
      }
    }

    case 4:
    {
      m_IfStatus
      .parseListLine(ByteUtils2.toText(data), false);
      break;
    }

    case 5:
    {
      m_IfStatus
      .parseListLine(ByteUtils2.toText(data), true);
      break;
    }
    }
  }

  /**
   * Override a few methods so that we can use the Connection
   * instead from within the client, but write out to the FtpClient's
   * debug output.
   *
   *  @param  msg
   */
  public void logMessage(String msg)
  {
    // "[DI] " marks data-channel lines in the client's log.
    m_IfStatus
    .logMessage("[DI] ".concat(String.valueOf(msg)));
  }
  /**
   * Set the debug level here and on the FtpClient.
   *
   *  @param sValue is the new level
   */
  public void setDebugLevel(int sValue)
  {
    m_IfStatus
    .setVerbose(sValue > 0);

    super.setVerbose(sValue > 0);
  }
  /**
   * Prefix subsequent dumps with this.
   *
   *  @param dPrefix is a prefix
   */
  public void setPrefix(String dPrefix)
  {
    m_IfStatus
    .setPrefix("[DI] "
     .concat(String.valueOf(dPrefix)));
  }

  //~ The connection ...........................................................

  private String        remoteHost = "";
  private int           remotePort = 0;
  /** The command connection's host and port; the TLS layer of this channel is keyed by them. */
  private String        controlHost = "";
  private int           controlPort = 0;
  private int           bufferSize = 65536;
  private boolean       background = false;
  private boolean       buffered = true;
  private boolean       finished = false;
  private boolean       running = false;
  private boolean       eventsEnabled = true;
  private boolean       linger = true;
  private int           lingerTime = 0;
  private int           maxLineLength = 2048;
  private long          startByte = 0;
  /** The line end that splits received text; empty passes data on as it comes. */
  private byte[]        dataMode = Constants.MODE_RAW;
  /** 0 clear, 2 TLS handshake done on this connection, 3 data flowing over TLS. */
  private int           sslState = 0;
  private Thread        worker = null;

  public void setRemoteHost(String host) { remoteHost = host != null ? host : ""; }
  public void setRemotePort(int port) { remotePort = port; }
  public void setAddress(String host) { controlHost = host; }
  public void setPort(int port) { controlPort = port; }
  public void setBufferSize(int size) { bufferSize = size > 0 ? size : 65536; }
  public int getBufferSize() { return bufferSize; }
  /** A background channel runs on a daemon thread. */
  public void setBackground(boolean value) { background = value; }
  public void setBuffered(boolean value) { buffered = value; }
  public void setFinished(boolean value) { finished = value; }
  public void setEventsEnabled(boolean value) { eventsEnabled = value; }
  public boolean isLinger() { return linger; }
  public void setLinger(boolean value) { linger = value; }
  public int getLingerTime() { return lingerTime; }
  /** Seconds a close waits for unsent data when Linger is on; 0 closes in the usual way. */
  public void setLingerTime(int seconds) { lingerTime = seconds; }
  public int getMaxLineLength() { return maxLineLength; }
  public void setMaxLineLength(int length) { maxLineLength = length > 0 ? length : 2048; }
  /** Where a resumed transfer starts; the byte count goes on from there. */
  public void setStartByte(long offset) { startByte = offset; }
  public void setDataMode(byte[] lineEnd) { dataMode = lineEnd; }
  public void setSocket(Socket value) { socket = value; }
  public void setInput(InputStream value) { input = value; }
  public void setOutput(OutputStream value) { output = value; }

  public boolean isBusy() { return running; }
  public boolean isTransferring() { return running && !finished; }

  public boolean isConnected()
  {
    Socket s = socket;
    return s != null && !s.isClosed();
  }

  /** True once the previous connection has fully ended. */
  public boolean isReady()
  {
    Thread t = worker;
    return !running && (t == null || !t.isAlive());
  }

  public void pause() { SyncUtil.waitOn(lock, 20); }
  public void waitFor(int millis) { SyncUtil.waitOn(lock, millis); }

  public void resetState()
  {
    m_BytesSent = startByte;
    finished = false;
    sslState = 0;
    m_Active = false;
  }

  /** Connects to the passive-mode address the server gave. */
  public void openConnection() throws MessageException
  {
    setAddress(m_IfStatus.getRemoteHost());
    setPort(m_IfStatus.getRemotePort());
    FirewallSettings firewall = getFirewall();
    Socket s = firewall == null ? new Socket() : firewall.newSocket();
    try
    {
      if (localHost != null && localHost.length() > 0)
        s.bind(new InetSocketAddress(localHost, 0));
      s.connect(new InetSocketAddress(remoteHost, remotePort), getTimeout() * 1000);
      s.setSoTimeout(getTimeout() * 1000);
    }
    catch (IOException e)
    {
      try { s.close(); } catch (IOException ignored) {}
      throw new MessageException(e, 301, "Cannot open the data connection: " + MessageException.describe(e));
    }
    m_Active = true;
    handleConnection(s);
  }

  /** Starts (true) or ends the connection's thread; ending it closes the connection. */
  public void setRunning(boolean run, boolean wait)
  {
    if (run)
    {
      if (running || socket == null)
        return;
      running = true;
      worker = new Thread() {
        public void run() { runChannel(); }
      };
      worker.setDaemon(background);
      worker.start();
    }
    else
    {
      running = false;
      closeSocket(false);
    }
    while (wait && worker != null && worker != Thread.currentThread() && worker.isAlive())
      waitFor(20);
  }

  // The thread of one connection: ready event, the data received, closed event.
  private void runChannel()
  {
    InputStream in = null;
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    try
    {
      onChannelReady(0, "");
      if (sslState == 2)
      {
        sslState = 3;
        onChannelReady(0, "");
      }
      in = buffered ? new BufferedInputStream(input) : input;
      byte[] buffer = new byte[bufferSize];
      for (int count; running && (count = in.read(buffer)) >= 0; )
      {
        if (eventsEnabled)
          received(buffer, count, line);
      }
      if (line.size() > 0 && eventsEnabled)
        onData(line.toByteArray(), true);
    }
    catch (Exception e)
    {
      if (running)
        reportError(e);
    }
    finally
    {
      running = false;
      closeSocket(false);
      onChannelClosed(0, "");
      SyncUtil.wakeAll(lock);
    }
  }

  // Text is passed on a line at a time: the line end, or a lone last byte of it, ends a line.
  private void received(byte[] buffer, int count, ByteArrayOutputStream line)
  {
    byte[] end = dataMode;
    if (end.length == 0)
    {
      onData(StringUtil.copyRange(buffer, 0, count), false);
      return;
    }
    for (int i = 0; i < count; i++)
    {
      line.write(buffer[i]);
      if (buffer[i] == end[end.length - 1])
      {
        byte[] got = line.toByteArray();
        int keep = got.length - 1;
        for (int k = end.length - 2; k >= 0 && keep > 0 && got[keep - 1] == end[k]; k--)
          keep--;
        line.reset();
        onData(StringUtil.copyRange(got, 0, keep), true);
      }
      else if (line.size() >= maxLineLength)
      {
        byte[] got = line.toByteArray();
        line.reset();
        onData(got, true);
      }
    }
  }

  public void write(byte[] data, int offset, int length, int flags) throws MessageException
  {
    try
    {
      output.write(data, offset, length);
      // Flag 1 sends the data at once.
      if ((flags & 1) != 0)
        output.flush();
    }
    catch (IOException e)
    {
      throw new MessageException(e, 302, "Cannot send: " + MessageException.describe(e));
    }
  }

  // Lays TLS over the connection; the command connection's rules judge the certificate.
  private void startSsl()
  {
    final FtpClient client = m_IfStatus;
    SslSocketHelper helper = new PrimarySslHelper(this, owner) {
      public void matches(byte[] certificate, String type, String name, String password, boolean[] flags) {
        client.match(certificate, type, name, password, flags);
      }
      public void matchesAny(byte[] certificate, String type, String name, String password, boolean[] flags) {
        client.match(certificate, type, name, password, flags);
      }
      public void log(String message) {
        logMessage(message);
      }
      public void reportError(MessageException error, Object socket, Object sslSocket) {
        client.reportError(error);
      }
    };
    Socket ssl = helper.wrap(socket, controlHost, controlPort, true);
    socket = ssl;
    setInput(LockUtils.getInput(ssl));
    setOutput(LockUtils.getOutput(ssl));
  }

  private void closeSocket(boolean immediate)
  {
    Socket s = socket;
    socket = null;
    if (s == null)
      return;
    try
    {
      if (immediate)
        s.setSoLinger(true, 0);
      else if (linger && lingerTime > 0)
        s.setSoLinger(true, lingerTime);
      s.close();
    }
    catch (IOException e) {}
  }

  /** Closes the connection and stops listening; wait returns once its thread has ended. */
  public void close(boolean immediate, boolean wait)
  {
    running = false;
    closeSocket(immediate);
    closeServer(false);
    while (wait && !isReady())
      waitFor(20);
  }

  public void dispose()
  {
    close(true, false);
  }

  /** Ends the transfer: no more waiting for the client, and an unused channel goes idle. */
  public void finishTransfer()
  {
    m_Active = false;
    finished = true;
    if (isReady())
      m_State = 0;
  }
}
