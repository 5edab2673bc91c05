/*
 * Wraps a SessionEngine behind unchecked methods and relays the engine's row, column and
 * binary-data callbacks to an optional listener. The constructor builds the engine with this
 * wrapper as both constructor arguments. While the engine's initializing flag is set, it gives the
 * engine the GUI availability reported by java.beans.Beans and empties the text and the buffer.
 * Every operational method forwards to the engine and rethrows EngineException as
 * EngineRuntimeException. Each notify method does nothing while no listener is set.
 */
package BriroLor;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;

public class ExcelSessionWrapper implements SessionCallbacks {

  private SessionEngine engine = null;
  private SessionListener listener = null;

  public ExcelSessionWrapper() {
    // With no listener, notifications are dropped until setListener supplies one.
    this(null);
  }

  public ExcelSessionWrapper(SessionListener listener) {
    this.listener = listener;

    try {

      engine = new SessionEngine(this, this);
      engine.initializing = true;
      engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setText("");
      engine.setBuffer("");
    }
    catch (EngineException ex) {}

    // This is cleared outside the try, so the flag is reset even when one of the setup calls threw
    // and was swallowed.
    engine.initializing = false;
  }

  /**
   * The listener can be replaced or set to null at any time; later notifications go to whatever
   * value is current.
   */
  public void setListener(SessionListener l) {
    listener = l;
  }

  public String getText() {
    return engine.getText();
  }

  public void setText(String value) {
    try {
      engine.setText(value);
    }
    catch (EngineException ex) {
      throw new EngineRuntimeException(ex);
    }
  }

  public String getBuffer() {
    return engine.getBuffer();
  }

  public void setBuffer(String newbuf) {
    try {
      engine.setBuffer(newbuf);
    }
    catch (EngineException ex) {
      throw new EngineRuntimeException(ex);
    }
  }

  public void reset() {
    try {
      engine.reset();
    }
    catch (EngineException ex) {
      throw new EngineRuntimeException(ex);
    }
  }

  public void finish() {
    try {
      engine.finish();
    }
    catch (EngineException ex) {
      throw new EngineRuntimeException(ex);
    }
  }

  public String convert(String csstext) {
    try {
      return engine.convert(csstext);
    }
    catch (EngineException ex) {
      throw new EngineRuntimeException(ex);
    }
  }

  public void close() {
    try {
      engine.close();
    }
    catch (EngineException ex) {
      throw new EngineRuntimeException(ex);
    }
  }

  public void readFrom(InputStream inputstream) {
    try {
      engine.readFrom(inputstream);
    }
    catch (EngineException ex) {
      throw new EngineRuntimeException(ex);
    }
  }

  public void writeTo(OutputStream outputstream) {
    try {
      engine.writeTo(outputstream);
    }
    catch (EngineException ex) {
      throw new EngineRuntimeException(ex);
    }
  }

  public void appendFrom(InputStream inputstream) {
    try {
      engine.appendFrom(inputstream);
    }
    catch (EngineException ex) {
      throw new EngineRuntimeException(ex);
    }
  }

  /**
   * The same array objects reach the listener, so any values it writes into suppress, save or
   * similar arrays are visible to the engine that passed them.
   */
  public void notifyRowStatus(int id, boolean[] suppress) {
    if (listener != null) {
      listener.notifyRowStatus(id, suppress);
    }
  }

  public void notifyRowChanged(int id) {
    if (listener != null) {
      listener.notifyRowChanged(id);
    }
  }

  public void notifyColumnData(String column, int id, int status, String oldvalue, boolean[] suppress) {
    if (listener != null) {
      listener.notifyColumnData(column, id, status, oldvalue, suppress);
    }
  }

  public void notifyRowsChanged(String[] range, boolean[] save) {
    if (listener != null) {
      listener.notifyRowsChanged(range, save);
    }
  }

  public void notifyBinaryData(byte[] id, String metadata, long column, int position) {
    if (listener != null) {
      listener.notifyBinaryData(id, metadata, column, position);
    }
  }

}
