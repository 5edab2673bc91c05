package BriroLor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
    setAddress(m_IfStatus.getAddress());
    setPort(m_IfStatus.getPort());
    setFinished(false);
    m_Active = true;
    setRunning(true, false);
  }
  
  public void setListening(boolean boolFlag) throws MessageException {
	  
	  setAddress(m_IfStatus.getAddress());
      setPort(m_IfStatus.getPort());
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
      m_IfStatus.onError(err);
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
     * Quota action 2: record it once and stop.
     */
    if (getQuotaAction() == 2 && quotaAction == 0)
    {
      quotaAction = 2;
      setQuota((int) 0);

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
        m_IfStatus.transferStarted(0);

        byte[]  buffer = new byte[getBufferSize()];
        int     nLen = 0;

        // Stops at end of stream, on a zero-length read, or once the channel is no longer busy.
        while ((nLen = m_LocalInput.read(buffer, 0, buffer.length)) > 0 && isBusy())
        {
          // send it off...
          write(buffer, 0 , nLen, 3);

          m_BytesSent += nLen;
          m_IfStatus.onProgress(0, m_BytesSent, Constants.MODE_RAW);
        }
      }
      catch (IOException ioe)
      {
        String  message = "Could not read LocalFile: "
                  .concat(String.valueOf(String.valueOf(MessageException
                  .describe(ioe))));

        m_IfStatus
        .onError((Exception) new MessageException(
                     303, message));
      }
      catch (Exception lre) {}
      finally
      {
        // set the display to done...
        m_IfStatus
        .transferFinished(0);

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
      .transferStarted(1);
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
      .transferFinished(1);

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
      .onProgress(1, m_BytesSent, data);

      break;
    }

    case 3:
    {
      try
      {
        m_LocalOutput.write(data, 0, data.length);

        // give the status in case we're downloading
        m_IfStatus
        .onProgress(1, m_BytesSent, Constants.MODE_RAW);
        // The return here and the throw in catch keep case 3 from falling into case 4.
        return;
      }
      catch (IOException ioe)
      {
        String  message = "Can't write to LocalFile: "
                  .concat(String.valueOf(String.valueOf(MessageException
                  .describe(ioe))));

        throw new MessageException(
          304, message);
      }
    }

    case 4:
    {
      m_IfStatus
      .onText(ByteUtils2.toText(data), false);
      break;
    }

    case 5:
    {
      m_IfStatus
      .onText(ByteUtils2.toText(data), true);
      break;
    }
    }
  }

  /**
   * Override a few methods so that we can use the Connection
   * instead from within the client, but write out to the FtpClient's
   * debug output.
   *
   *  @param  id
   *  @param  msg
   */
  public void log(int id, String msg)
  {
    // "[DI] " marks data-channel lines in the client's log.
    m_IfStatus
    .log(id,
                 "[DI] ".concat(String.valueOf(String.valueOf(msg))));
  }
  /**
   * Set the debug level here and on the FtpClient.
   *
   *  @param sValue is the new level
   */
  public void setDebugLevel(int sValue)
  {
    m_IfStatus
    .setDebugLevel(sValue);

    super.setDebugLevel(sValue);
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
     .concat(String.valueOf(String.valueOf(dPrefix))));
  }
}
