package BriroLor;

/**
 * What an SMPP session's owner hears: binds, command responses, PDUs in (direction 1) and out (0),
 * delivered messages and receipts, errors and the end of the connection.
 */
public interface SmppListener {
   void onBound(String source, int code, String text);

   void onResponse(int code, String text);

   void onDisconnected(int code, String text);

   void onError(int code, String text);

   /**
    * direction is 1 for a PDU received and 0 for one sent.
    */
   void onPacket(int direction, byte[] packet, int length, int command, String commandText, String statusText, int sequence);

   void onMessage(String source, String scheduledDelivery, String validityPeriod, String text);

   /**
    * Called once for each delivery receipt.
    */
   void onDeliveryReceipt(String messageId, int state, int errorCode, String finalDate);
}
