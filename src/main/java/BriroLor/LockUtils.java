/*
 * Wraps the checked IOException of a socket's stream getters in the unchecked MessageException.
 * For such a cause the code is 0 and the message is the cause's own.
 */
package BriroLor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The streams of an accepted socket, its failures as MessageException.
 */
class LockUtils {
   static InputStream getInput(Socket socket) {
      try {
         return socket.getInputStream();
      } catch (IOException e) {
         throw new MessageException(e);
      }
   }

   static OutputStream getOutput(Socket socket) {
      try {
         return socket.getOutputStream();
      } catch (IOException e) {
         throw new MessageException(e);
      }
   }
}
