/*
 * Runs one SMPP client session over the socket that BaseClient manages. It binds, sends requests
 * and decodes what the server sends back. Each request method fills a PduBuffer body from the
 * session's settings and calls sendRequest. sendRequest numbers the PDU, sends it and pumps
 * processEvents until onBytesReceived records a reply with that sequence number. onBytesReceived
 * reassembles PDUs from raw chunks, answers Deliver SM and Enquire Link itself, and parks any
 * non-zero command status in lastError for processEvents to throw. Named options go through
 * getConfigValue, and events reach an SmppListener through the notify methods.
 */
package BriroLor;

import java.util.Vector;

public class SmppSession extends BaseClient {
   private static final byte[] zeroBytes = {(byte) 0};
   /**
    * Sent only in the bind request; the setters refuse changes with code 621 while bound.
    */
   private String userId = "";
   private String password = "";
   /**
    * Indexed by smppVersion, which setSmppVersion keeps in 0 to 2 to match the three entries; the
    * chosen entry is the single version byte written into the bind request.
    */
   public static final byte[] smppVersionCodes = {(byte) 80, (byte) 52, (byte) 51};
   private int smppVersion = 0;
   /**
    * SMPP bind state: set once a bind request gets a reply, cleared by unbind or
    * notifyDisconnected. It is separate from isConnected(), which the base class uses for the
    * socket.
    */
   private boolean connected = false;
   /**
    * serviceType indexes this table, and the name found there is what submit, data and cancel PDUs
    * write as their service type.
    */
   public static final String[] serviceTypeNames = {"", "CMT", "CPT", "VMN",
      "VMA", "WAP", "USSD", "CBS"};
   private int serviceType = 0;
   private String systemType = "";
   private int sourceTon = 0;
   private int destTon = 0;
   private int sourceNpi = 1;
   private int destNpi = 1;
   /**
    * Recipients for submits. addRecipient caps the list at 255 so the count fits the one octet
    * that Submit Multi writes. getRecipients hands out this same Vector.
    */
   private Vector recipients = new Vector();
   public static final int[] modeValues = {1, 2};
   private int messageMode = 0;
   /**
    * messageType indexes these esm_class bits: 0 sets none, 1 sets 4, 2 sets 32. unpackEsmClass
    * maps the bits back to an index.
    */
   public static final int[] messageTypeFlags = {0, 4, 32};
   private int messageType = 0;
   /**
    * Two-bit values packed into esm_class bits 3-4 (ANSI) and 6-7 (GSM). Like messageMode and
    * messageType, they hold the incoming values while a Deliver SM is being reported.
    */
   private int ansiFeatures = 0;
   private int gsmFeatures = 0;
   /**
    * mcReceipt, smeAcknowledgement and intermediateNotification are combined into one byte by
    * packRegisteredDelivery.
    */
   private int mcReceipt = 0;
   private int smeAcknowledgement = 0;
   private boolean intermediateNotification = false;
   private String sourceAddress = "";
   private String scheduledDelivery = "";
   /**
    * Written as the address after source TON and NPI in submit, data, query, cancel and replace
    * PDUs. getHost substitutes the local host name for localhost.
    */
   private String host = "";
   private int priority = 1;
   private int protocolId = 0;
   private int dataCoding = 0;
   private String messageId = "";
   /**
    * Whole packet, header included, of the last PDU kept as a reply; sendAndWait wraps it in a
    * PduBuffer for the caller.
    */
   private byte[] responseBytes = Constants.EMPTY_BYTES;
   /**
    * Collects the 16-byte header of the PDU being read. headerFill then keeps counting bytes of
    * that PDU copied into pendingPacket, so in state 1 it is the total received so far.
    */
   private byte[] headerBuffer = new byte[16];
   private int headerFill = 0;
   // PDU being assembled; kept across calls when a PDU arrives in several chunks
   private byte[] pendingPacket;
   /**
    * Scratch body shared by every request builder and by the Deliver SM acknowledgement; each of
    * them replaces it with a new PduBuffer before writing.
    */
   private PduBuffer outgoingPdu;
   /**
    * Command id and status of the last PDU dispatched by onBytesReceived.
    */
   private int commandId = 0;
   private int commandStatus = 0;
   /**
    * Sequence of the last PDU kept as a reply. sendAndWait resets it to -1 before sending so that
    * a value left from an earlier exchange cannot end the new wait.
    */
   private int responseSeq = 0;
   /**
    * 0 while reading a header, 1 while reading the rest of the packet, 2 when a full PDU is ready
    * to dispatch.
    */
   private int readState = 0;
   /**
    * Next sequence number to send. Every send post-increments it, and sendBindRequest resets it to
    * 1 when it opens a new socket.
    */
   private int sequenceNumber = 1;
   /**
    * When false, sendPdu and submitSm send without waiting and return at once. Both the
    * SynchronousSendMessage and SynchronousSendCommand options set this one flag.
    */
   private boolean synchronousMode = true;
   /**
    * True while sendAndWait is waiting. isIdle returns its negation, and onBytesReceived matches a
    * reply only while it is set.
    */
   private boolean awaitingResponse = false;
   /**
    * Command id of the awaited reply: the request id with the high bit set, so a request with id 4
    * waits for 0x80000004.
    */
   private int expectedHeaderId = 0;
   private static final byte[] emptyHeader;
   private String addressRange = "";
   /**
    * 0 binds as transceiver, 1 as transmitter, 2 as receiver; sendBindRequest maps these to
    * command 9, 2 and 1.
    */
   private int bindMode = 0;
   /**
    * Fields of the last Deliver SM received. They stay until the next one arrives and are readable
    * through the MessageIn options of getConfigValue.
    */
   private String inServiceType = "";
   private byte inSourceTon = 0;
   private byte inSourceNpi = 0;
   private String inSourceAddress = "";
   private byte inDestTon = 0;
   private byte inDestNpi = 0;
   private String inDestAddress = "";
   private byte inEsmClass = 0;
   private byte inProtocolId = 0;
   private byte inPriority = 0;
   private String inScheduledDelivery = "";
   private String inValidityPeriod = "";
   private byte inRegisteredDelivery = 0;
   private boolean inReplaceIfPresent = false;
   private byte inDataCoding = 0;
   private byte inSmDefaultMsgId = 0;
   private String inMessage = "";
   /**
    * Status used to answer the next Deliver SM. It is set through the MessageInError option and
    * reset to 0 once used.
    */
   private int messageInError = 0;
   /**
    * Filled from tag 30 of an incoming Deliver SM. A later PDU without that tag leaves the old
    * value in place.
    */
   private String receiptedMessageId = "";
   /**
    * Text form of extra TLV bytes. When not empty, it is decoded by ByteUtils.decode and appended
    * raw to Submit SM, Submit Multi and Data SM bodies.
    */
   private String customTlv = "";
   private SmppListener listener = null;

   /**
    * Keeps a typed reference only when the sink implements SmppListener, so a sink of another type
    * leaves any earlier listener in place. The base class gets the sink through attach in either
    * case.
    */
   public void setEventSink(Object sink) {
      if (sink instanceof SmppListener) {
         this.listener = (SmppListener) sink;
      }
      super.attach(sink);
   }

   /**
    * True binds, opening the socket first if needed. False unbinds and closes only when the socket
    * is open, so on a closed session it does nothing.
    */
   public void setConnected(boolean value) {
      if (value) {
         this.sendBindRequest();
      } else if (this.isConnected()) {
         this.disconnect();
      }
   }

   /**
    * True when no sendAndWait call is waiting for a reply.
    */
   public boolean isIdle() {
      return !this.awaitingResponse;
   }

   /**
    * Refused with code 621 while bound, since the value only reaches the server in a bind request.
    */
   public void setUserId(String value) throws MessageException {
      if (this.connected) {
         throw new MessageException(621, "You cannot change UserId while connected.");
      } else {
         this.userId = value;
      }
   }

   public String getUserId() {
      return this.userId;
   }

   public void setPassword(String value) throws MessageException {
      if (this.connected) {
         throw new MessageException(621, "You cannot change Password while connected.");
      } else {
         this.password = value;
      }
   }

   public String getPassword() {
      return this.password;
   }

   /**
    * Address and port are the base class's remote host and port; these methods only forward to it.
    */
   public void setAddress(String value) throws MessageException {
      this.setRemoteHost(value);
   }

   public String getAddress() {
      return this.getRemoteHost();
   }

   public void setPort(int value) throws MessageException {
      this.setRemotePort(value);
   }

   public int getPort() {
      return this.getRemotePort();
   }

   /**
    * Both bind flags share bindMode, so clearing either one returns to transceiver mode. For
    * example, setBindAsReceiver(true) followed by setBindAsTransmitter(false) leaves bindMode at
    * 0, not 2.
    */
   public void setBindAsTransmitter(boolean value) {
      if (value) {
         this.bindMode = 1;
      } else {
         this.bindMode = 0;
      }
   }

   public boolean isBindAsTransmitter() {
      return this.bindMode == 1;
   }

   public void setBindAsReceiver(boolean value) {
      if (value) {
         this.bindMode = 2;
      } else {
         this.bindMode = 0;
      }
   }

   public boolean isBindAsReceiver() {
      return this.bindMode == 2;
   }

   /**
    * Code 621 while bound takes precedence over the range check; only 0 to 2 are accepted, one per
    * entry of smppVersionCodes.
    */
   public void setSmppVersion(int value) throws MessageException {
      if (this.connected) {
         throw new MessageException(621, "You cannot change SMPPVersion while connected.");
      } else if (value >= 0 && value <= 2) {
         this.smppVersion = value;
      } else {
         throw new MessageException(624, "Unsupported SMPPVersion.");
      }
   }

   public int getSmppVersion() {
      return this.smppVersion;
   }

   /**
    * A two-bit field of the registered-delivery byte, hence the range 0 to 3.
    */
   public void setMcReceipt(int value) throws MessageException {
      if (value >= 0 && value <= 3) {
         this.mcReceipt = value;
      } else {
         throw new MessageException(623, "MC receipt must be between 0 and 3.");
      }
   }

   public int getMcReceipt() {
      return this.mcReceipt;
   }

   public void setSmeAcknowledgement(int value) throws MessageException {
      if (value >= 0 && value <= 3) {
         this.smeAcknowledgement = value;
      } else {
         throw new MessageException(623, "SME acknowledgement receipt must be between 0 and 3.");
      }
   }

   public int getSmeAcknowledgement() {
      return this.smeAcknowledgement;
   }

   public void setIntermediateNotification(boolean value) {
      this.intermediateNotification = value;
   }

   public boolean isIntermediateNotification() {
      return this.intermediateNotification;
   }

   public void setSourceAddress(String value) {
      this.sourceAddress = value;
   }

   public String getSourceAddress() {
      return this.sourceAddress;
   }

   public void setScheduledDelivery(String value) {
      this.scheduledDelivery = value;
   }

   public String getScheduledDelivery() {
      return this.scheduledDelivery;
   }

   /**
    * Written as the priority octet of Submit SM and Submit Multi.
    */
   public void setPriority(int value) throws MessageException {
      if (value >= 0 && value <= 3) {
         this.priority = value;
      } else {
         throw new MessageException(623, "Message Priority must be between 0 and 3.");
      }
   }

   public int getPriority() {
      return this.priority;
   }

   public String getMessageId() {
      return this.messageId;
   }

   /**
    * With eight names the accepted range is 0 to 7, and the error text is built from the table
    * size, here ending in 0 and 7.
    */
   public void setServiceType(int value) throws MessageException {
      if (value < 0 || value >= serviceTypeNames.length) {
         String message = String.valueOf((new StringBuffer("Service type must be between 0 and ")).append(serviceTypeNames.length - 1).append("."));
         throw new MessageException(623, message);
      }

      this.serviceType = value;
   }

   public int getServiceType() {
      return this.serviceType;
   }

   /**
    * The check counts characters of the String.
    */
   public void setSystemType(String value) throws MessageException {
      if (value.length() > 12) {
         throw new MessageException(623, "System type cannot be longer than 12 bytes.");
      }

      this.systemType = value;
   }

   public String getSystemType() {
      return this.systemType;
   }

   /**
    * ensureRecipient checks the index first, so this never returns null.
    */
   public Recipient getRecipient(int index) throws MessageException {
      this.ensureRecipient(index);
      return (Recipient)this.recipients.elementAt(index);
   }

   /**
    * Indexes outside the list fail with code 202. A null slot, which a Vector allows, is replaced
    * with a blank Recipient.
    */
   void ensureRecipient(int index) throws MessageException {
      if (index < 0 || index >= this.recipients.size()) {
         throw new MessageException(202, "Invalid SMPPRecipientIndex.");
      }

      if (this.recipients.elementAt(index) == null) {
         this.recipients.setElementAt(new Recipient(), index);
      }

   }

   public Vector getRecipients() {
      return this.recipients;
   }

   /**
    * The low two bits of esm_class, OR-ed in directly by packEsmClass.
    */
   public void setMessageMode(int value) throws MessageException {
      if (value >= 0 && value <= 3) {
         this.messageMode = value;
      } else {
         throw new MessageException(623, "MessageMode must be between 0 and 3.");
      }
   }

   public int getMessageMode() {
      return this.messageMode;
   }

   public void setMessageType(int value) throws MessageException {
      if (value >= 0 && value <= 2) {
         this.messageType = value;
      } else {
         throw new MessageException(623, "MessageType must be between 0 and 2.");
      }
   }

   public int getMessageType() {
      return this.messageType;
   }

   public int getGsmSpecificFeatures() {
      return this.gsmFeatures;
   }

   /**
    * Two bits placed at esm_class bits 6-7 by packEsmClass.
    */
   public void setGsmSpecificFeatures(int value) {
      if (value >= 0 && value <= 3) {
         this.gsmFeatures = value;
      } else {
         throw new MessageException(623, "GSMSpecificFeatures must be between 0 and 3.");
      }
   }

   public int getAnsiSpecificFeatures() {
      return this.ansiFeatures;
   }

   /**
    * Two bits placed at esm_class bits 3-4 by packEsmClass.
    */
   public void setAnsiSpecificFeatures(int value) {
      if (value >= 0 && value <= 3) {
         this.ansiFeatures = value;
      } else {
         throw new MessageException(623, "ANSISpecificFeatures must be between 0 and 3.");
      }
   }

   /**
    * The substitution happens on each call, so it takes effect whenever a PDU is built rather than
    * when the value is set.
    */
   public String getHost() {
      return this.host.equalsIgnoreCase("localhost") ? this.getLocalHost() : this.host;
   }

   /**
    * Null is stored as an empty string so that getHost can always call equalsIgnoreCase on the
    * field.
    */
   public void setHost(String value) throws MessageException {
      this.host = value != null ? value : "";
   }

   public String getAddressRange() {
      return this.addressRange;
   }

   public void setAddressRange(String value) throws MessageException {
      this.addressRange = value;
   }

   public int getSourceTon() {
      return this.sourceTon;
   }

   public void setSourceTon(int value) throws MessageException {
      this.sourceTon = value;
   }

   public int getSourceNpi() {
      return this.sourceNpi;
   }

   public void setSourceNpi(int value) throws MessageException {
      this.sourceNpi = value;
   }

   public int getDestTon() {
      return this.destTon;
   }

   public void setDestTon(int value) throws MessageException {
      this.destTon = value;
   }

   public int getDestNpi() {
      return this.destNpi;
   }

   public void setDestNpi(int value) throws MessageException {
      this.destNpi = value;
   }

   public int getDataCoding() {
      return this.dataCoding;
   }

   public void setDataCoding(int value) throws MessageException {
      this.dataCoding = value;
   }

   public int getProtocolId() {
      return this.protocolId;
   }

   public void setProtocolId(int value) throws MessageException {
      this.protocolId = value;
   }

   /**
    * Handles a named option. A query returns the current value as text; any other call stores the
    * value and returns an empty string. Names this class does not handle are passed to the base
    * class.
    */
   protected String getConfigValue(ArchiveOption parameter) throws MessageException {
      if (parameter.matches("AddressRange")) {
         if (parameter.isQuery()) {
            return this.getAddressRange();
         }

         this.setAddressRange(parameter.getValue());
      } else if (parameter.matches("SourceTON")) {
         if (parameter.isQuery()) {
            return "" + this.getSourceTon();
         }

         this.setSourceTon(parameter.getInt());
      } else if (parameter.matches("SourceNPI")) {
         if (parameter.isQuery()) {
            return "" + this.getSourceNpi();
         }

         this.setSourceNpi(parameter.getInt());
      } else if (parameter.matches("DestinationTON")) {
         if (parameter.isQuery()) {
            return "" + this.getDestTon();
         }

         this.setDestTon(parameter.getInt());
      } else if (parameter.matches("DestinationNPI")) {
         if (parameter.isQuery()) {
            return "" + this.getDestNpi();
         }

         this.setDestNpi(parameter.getInt());
      } else if (parameter.matches("ANSISpecificFeatures")) {
         if (parameter.isQuery()) {
            return "" + this.getAnsiSpecificFeatures();
         }

         this.setAnsiSpecificFeatures(parameter.getInt());
      } else if (parameter.matches("GSMSpecificFeatures")) {
         if (parameter.isQuery()) {
            return "" + this.getGsmSpecificFeatures();
         }

         this.setGsmSpecificFeatures(parameter.getInt());
      } else if (parameter.matches("MessageInError")) {
         if (parameter.isQuery()) {
            return "" + this.messageInError;
         }

         this.messageInError = parameter.getInt();
      } else if (parameter.matches("MessageMode")) {
         if (parameter.isQuery()) {
            return "" + this.getMessageMode();
         }

         this.setMessageMode(parameter.getInt());
      } else if (parameter.matches("MessageType")) {
         if (parameter.isQuery()) {
            return "" + this.getMessageType();
         }

         this.setMessageType(parameter.getInt());
      } else if (parameter.matches("ProtocolId")) {
         if (parameter.isQuery()) {
            return "" + this.getProtocolId();
         }

         this.setProtocolId(parameter.getInt());
      } else if (parameter.matches("DataCoding")) {
         if (parameter.isQuery()) {
            return "" + this.getDataCoding();
         }

         this.setDataCoding(parameter.getInt());
      } else if (parameter.matches("HexString")) {
         if (parameter.isQuery()) {
            return "";
         }

         return this.submitSm(ByteUtils.toBytes(ByteUtils.decode(8, parameter.getValue())));
      } else if (parameter.matches("MCReceipt")) {
         if (parameter.isQuery()) {
            return "" + this.getMcReceipt();
         }

         this.setMcReceipt(parameter.getInt());
      } else if (parameter.matches("SMEAcknowledgement")) {
         if (parameter.isQuery()) {
            return "" + this.getSmeAcknowledgement();
         }

         this.setSmeAcknowledgement(parameter.getInt());
      } else if (parameter.matches("IntermediateNotification")) {
         if (parameter.isQuery()) {
            return "" + this.isIntermediateNotification();
         }

         this.setIntermediateNotification(parameter.getBoolean());
      } else if (parameter.matches("BindAsTransmitter")) {
         if (parameter.isQuery()) {
            return "" + this.isBindAsTransmitter();
         }

         this.setBindAsTransmitter(parameter.getBoolean());
      } else if (parameter.matches("BindAsReceiver")) {
         if (parameter.isQuery()) {
            return "" + this.isBindAsReceiver();
         }

         this.setBindAsReceiver(parameter.getBoolean());
      } else if (!parameter.matches("SynchronousSendMessage") && !parameter.matches("SynchronousSendCommand")) {
         // The MessageIn options below answer queries only and report the last Deliver SM
         // received.
         if (parameter.matches("MessageInServiceType") && parameter.isQuery()) {
            return this.inServiceType;
         }

         if (parameter.matches("MessageInSourceAddressTON") && parameter.isQuery()) {
            return "" + this.inSourceTon;
         }

         if (parameter.matches("MessageInSourceAddressNPI") && parameter.isQuery()) {
            return "" + this.inSourceNpi;
         }

         if (parameter.matches("MessageInSourceAddress") && parameter.isQuery()) {
            return this.inSourceAddress;
         }

         if (parameter.matches("MessageInDestinationAddressTON") && parameter.isQuery()) {
            return "" + this.inDestTon;
         }

         if (parameter.matches("MessageInDestinationAddressNPI") && parameter.isQuery()) {
            return "" + this.inDestNpi;
         }

         if (parameter.matches("MessageInDestinationAddress") && parameter.isQuery()) {
            return this.inDestAddress;
         }

         if (parameter.matches("MessageInESMClass") && parameter.isQuery()) {
            return "" + this.inEsmClass;
         }

         if (parameter.matches("MessageInProtID") && parameter.isQuery()) {
            return "" + this.inProtocolId;
         }

         if (parameter.matches("MessageInPriority") && parameter.isQuery()) {
            return "" + this.inPriority;
         }

         if (parameter.matches("messageInScheduledDelivery") && parameter.isQuery()) {
            return this.inScheduledDelivery;
         }

         if (parameter.matches("MessageInValidityPeriod") && parameter.isQuery()) {
            return this.inValidityPeriod;
         }

         if (parameter.matches("MessageInRegisteredDelivery") && parameter.isQuery()) {
            return "" + this.inRegisteredDelivery;
         }

         if (parameter.matches("MessageInReplaceIfPresent") && parameter.isQuery()) {
            return "" + this.inReplaceIfPresent;
         }

         if (parameter.matches("MessageInDataCoding") && parameter.isQuery()) {
            return "" + this.inDataCoding;
         }

         if (parameter.matches("MessageInSMDefaultMsgId") && parameter.isQuery()) {
            return "" + this.inSmDefaultMsgId;
         }

         if (parameter.matches("MessageInMessage") && parameter.isQuery()) {
            return this.inMessage;
         }

         if (parameter.matches("MessageInReceiptedMessageId") && parameter.isQuery()) {
            return this.receiptedMessageId;
         }

         // Names not handled above fall through to the base class, and so do non-query calls with
         // a MessageIn name.
         if (!parameter.matches("CustomTLV")) {
            return super.getConfigValue(parameter);
         }

         if (parameter.isQuery()) {
            return this.customTlv;
         }

         this.customTlv = parameter.getValue();
      } else {
         if (parameter.isQuery()) {
            return "" + this.synchronousMode;
         }

         this.synchronousMode = parameter.getBoolean();
      }

      return "";
   }

   /**
    * A 256th recipient is refused so that the count fits the one octet written by Submit Multi.
    */
   public void addRecipient(int type, String address) throws MessageException {
      if (this.recipients.size() < 255) {
         Recipient recipient = new Recipient(address, type);
         this.recipients.add(recipient);
      } else {
         throw new MessageException(623, "Cannot add recipient: already reached max recipient count.");
      }
   }

   /**
    * Stores the credentials directly, skipping the bound check in setUserId and setPassword;
    * sendBindRequest then does nothing if a bind is already active.
    */
   public void bind(String user, String pass) throws MessageException {
      this.userId = user;
      this.password = pass;
      this.sendBindRequest();
   }

   /**
    * Does nothing when already bound. Otherwise it writes the bind body in this order: user id,
    * password, system type, version byte, source TON, source NPI, address range. A non-zero reply
    * status makes sendRequest throw before connected is set, so a failed bind leaves the session
    * unbound.
    */
   public void sendBindRequest() throws MessageException {
      synchronized (this.lock) {
         if (!this.connected) {
            if (!this.isConnected()) {
               // A fresh socket starts numbering again from 1.
               this.sequenceNumber = 1;
               super.setConnected(true, true);
            }

            this.outgoingPdu = new PduBuffer();
            this.outgoingPdu.writeString(this.userId);
            this.outgoingPdu.writeString(this.password);
            this.outgoingPdu.writeString(this.systemType);
            this.outgoingPdu.writeByte(smppVersionCodes[this.smppVersion]);
            this.outgoingPdu.writeOctet(this.sourceTon);
            this.outgoingPdu.writeOctet(this.sourceNpi);
            this.outgoingPdu.writeString(this.addressRange);
            // The setters only produce 0, 1 or 2; any other bindMode would send no bind at all.
            switch(this.bindMode) {
            case 0:
               this.sendRequest(9, this.outgoingPdu);
               break;
            case 1:
               this.sendRequest(2, this.outgoingPdu);
               break;
            case 2:
               this.sendRequest(1, this.outgoingPdu);
            }

            this.connected = true;
            this.notifyResponse(0, "OK.");
         }

      }
   }

   /**
    * Passes allowDisconnect so that a server closing the socket instead of answering is not an
    * error. If sendAndWait throws, for example on timeout, connected stays true.
    */
   public void unbind() throws MessageException {
      this.sendAndWait(6, (PduBuffer)null, true);
      this.connected = false;
   }

   /**
    * The finally closes the socket even when unbind throws, and the exception still propagates to
    * the caller.
    */
   public void disconnect() throws MessageException {
      synchronized (this.lock) {
         try {
            if (this.connected) {
               this.unbind();
            }
         } finally {
            if (this.isConnected()) {
               super.setConnected(false, true);
            }

         }

      }
   }

   /**
    * A null body makes sendPacket send a bare 16-byte header.
    */
   public void sendEnquireLink() throws MessageException {
      synchronized (this.lock) {
         this.sendRequest(21, (PduBuffer)null);
      }
   }

   /**
    * In synchronous mode this returns the raw reply packet, header included. Otherwise it sends
    * and returns an empty array at once.
    */
   public byte[] sendPdu(int command, byte[] body) throws MessageException {
      if (this.synchronousMode) {
         return this.sendRequest(command, new PduBuffer(body)).getBytes();
      } else {
         this.sendAsync(command, new PduBuffer(body));
         return Constants.EMPTY_BYTES;
      }
   }

   protected PduBuffer sendRequest(int command, PduBuffer pdu) throws MessageException {
      return this.sendAndWait(command, pdu, false);
   }

   protected PduBuffer sendAndWait(int command, PduBuffer pdu, boolean allowDisconnect) throws MessageException {
      // Set before sending so that onBytesReceived takes a reply carrying this id as the awaited
      // one.
      this.awaitingResponse = true;
      this.expectedHeaderId = command | Integer.MIN_VALUE;
      this.prepareAction();
      // Clears any sequence left from an earlier reply so that it cannot end this wait.
      this.responseSeq = -1;
      // Captured before sendWithSequence post-increments the counter. onBytesReceived sees the
      // same value as sequenceNumber - 1.
      int sequence = this.sequenceNumber;
      this.sendWithSequence(command, 0, pdu);
      synchronized (this.lock) {
         // Each pass does one read through processEvents, which throws on timeout or on a non-zero
         // status. The loop ends when responseSeq equals the captured sequence or the socket
         // closes.
         while (this.awaitingResponse && this.isConnected()) {
            this.processEvents();
            this.awaitingResponse = this.responseSeq != sequence;
            SyncUtil.signal(this.lock);
         }

         // A closed socket without a reply is an error except for unbind. With allowDisconnect,
         // the returned buffer holds whatever responseBytes last held.
         if (!this.isConnected() && !allowDisconnect) {
            throw new MessageException(622, "Server disconnected before responding.");
         }
      }

      return new PduBuffer(this.responseBytes);
   }

   /**
    * Nothing waits for the reply; onBytesReceived later stores it through its fallback branch.
    */
   protected void sendAsync(int command, PduBuffer pdu) throws MessageException {
      this.sendPacket(command, this.sequenceNumber++, 0, pdu);
   }

   protected void sendWithSequence(int command, int status, PduBuffer pdu) throws MessageException {
      this.sendPacket(command, this.sequenceNumber++, status, pdu);
   }

   /**
    * The header fields go into bytes 0-15 of the body array, and the length field is the whole
    * array length, so the body must already start with 16 bytes of header room. For example, an
    * Enquire Link with no body is a 16-byte array with length 16, command 21, status 0. The
    * listener sees the packet before it is written to the socket.
    */
   protected void sendPacket(int command, int sequence, int status, PduBuffer pdu) throws MessageException {
      byte[] packet = pdu != null ? pdu.getBytes() : new byte[16];
      ByteUtils.writeInt((long)packet.length, packet, 0, 4);
      ByteUtils.writeInt((long)command, packet, 4, 4);
      ByteUtils.writeInt((long)status, packet, 8, 4);
      ByteUtils.writeInt((long)sequence, packet, 12, 4);
      String commandText = this.commandName(command);
      String statusText = this.errorDescription(status);
      this.notifyPacket(0, packet, packet.length, command, commandText, statusText, sequence);
      this.send(packet);
   }

   public String submitMessage(String text) throws MessageException {
      return this.submitSm(ByteUtils.toBytes(text));
   }

   /**
    * Builds and sends one short message to the recipient list and returns the server's message id.
    * In asynchronous mode it returns the sequence number instead.
    */
   private String submitSm(byte[] body) throws MessageException {
      // Bodies over 254 bytes are refused with code 625 before any bind happens.
      if (body.length > 254) {
         throw new MessageException(625, "Message body too long: cannot be longer than 254.");
      } else {
         // When not bound, it binds for this call only, and the finally unbinds even if the send
         // fails.
         boolean autoConnect = !this.connected;

         PduBuffer response;
         try {
            if (autoConnect) {
               this.sendBindRequest();
            }

            this.outgoingPdu = new PduBuffer();
            this.outgoingPdu.writeString(serviceTypeNames[this.serviceType]);
            this.outgoingPdu.writeOctet(this.sourceTon);
            this.outgoingPdu.writeOctet(this.sourceNpi);
            this.outgoingPdu.writeString(this.getHost());
            int command;
            // A single recipient of type 0 goes as Submit SM (command 4). Anything else, including
            // an empty list, goes as Submit Multi (33) with a count octet followed by one entry
            // per recipient.
            if (this.recipients.size() == 1 && this.getRecipient(0).getType() == 0) {
               command = 4;
               this.outgoingPdu.writeOctet(this.destTon);
               this.outgoingPdu.writeOctet(this.destNpi);
               this.outgoingPdu.writeString(this.getRecipient(0).getAddress());
            } else {
               command = 33;
               this.outgoingPdu.writeOctet(this.recipients.size());

               for(int index = 0; index < this.recipients.size(); ++index) {
                  // Type 0 entries get flag 1 plus the session's destination TON and NPI; every
                  // other type gets flag 2 and only the address.
                  if (this.getRecipient(index).getType() == 0) {
                     this.outgoingPdu.writeOctet(1);
                     this.outgoingPdu.writeOctet(this.destTon);
                     this.outgoingPdu.writeOctet(this.destNpi);
                     this.outgoingPdu.writeString(this.getRecipient(index).getAddress());
                  } else {
                     this.outgoingPdu.writeOctet(2);
                     this.outgoingPdu.writeString(this.getRecipient(index).getAddress());
                  }
               }
            }

            // The rest follows in fixed order: esm_class from packEsmClass, protocol id, priority,
            // scheduled delivery, source address, registered-delivery byte, a false flag, data
            // coding, a zero octet, then the body.
            this.outgoingPdu.writeOctet(this.packEsmClass());
            this.outgoingPdu.writeOctet(this.getProtocolId());
            this.outgoingPdu.writeOctet(this.priority);
            this.outgoingPdu.writeString(this.scheduledDelivery);
            this.outgoingPdu.writeString(this.sourceAddress);
            this.outgoingPdu.writeByte(this.packRegisteredDelivery());
            this.outgoingPdu.writeBoolean(false);
            this.outgoingPdu.writeOctet(this.dataCoding);
            this.outgoingPdu.writeOctet(0);
            this.outgoingPdu.writeShortMessage(body);
            // Custom TLV bytes go after the short message.
            if (this.customTlv.length() > 0) {
               this.outgoingPdu.writeRaw(ByteUtils.toBytes(ByteUtils.decode(8, this.customTlv)));
            }

            // Returns the sequence number as text; messageId keeps its previous value and no reply
            // is read. With auto-bind, the finally still unbinds right after this send.
            if (!this.synchronousMode) {
               int sequence = this.sequenceNumber;
               this.sendWithSequence(command, 0, this.outgoingPdu);
               String sequenceText = String.valueOf(sequence);
               return sequenceText;
            }

            response = this.sendRequest(command, this.outgoingPdu);
            // A reply with no bytes means the wait ended because the socket closed.
            if (response.length() == 0) {
               throw new MessageException(622, "Server disconnected before responding.");
            }

            this.messageId = response.readString();
            if (command == 33) {
               byte failedCount = response.readByte();

               // Each failed entry is two skipped bytes, an address and a 4-byte error code. Each
               // is reported through notifyError with code 620 without failing the call. For
               // example, address 123 with code 11 reports: Message submission failed for "123":
               // invalid destination address.
               for(int index = 0; index < failedCount; ++index) {
                  response.readByte();
                  response.readByte();
                  String failedAddress = response.readString();
                  int errorCode = response.readInt();
                  this.notifyError(620, (new StringBuffer("Message submission failed for \"")).append(failedAddress).append("\": ").append(this.errorDescription(errorCode)).append(".").toString());
               }
            }
         } finally {
            if (autoConnect) {
               this.disconnect();
            }

         }

         String result = this.messageId;
         return result;
      }
   }

   /**
    * Sends a Data SM (command 259) to recipient 0 only, so it fails with code 202 when no
    * recipient was added. The body travels as TLV tag 1060, after any custom TLV bytes. The char
    * literal compares as 65535.
    */
   public String submitData(byte[] body) throws MessageException {
      if (body.length > '\uffff') {
         throw new MessageException(625, "Data body too long: cannot be longer than 65535.");
      } else {
         synchronized (this.lock) {
            boolean autoConnect = !this.connected;

            try {
               // Same auto-bind as submitSm: bind for this call, unbind in the finally.
               if (autoConnect) {
                  this.sendBindRequest();
               }

               this.outgoingPdu = new PduBuffer();
               this.outgoingPdu.writeString(serviceTypeNames[this.serviceType]);
               this.outgoingPdu.writeOctet(this.sourceTon);
               this.outgoingPdu.writeOctet(this.sourceNpi);
               this.outgoingPdu.writeString(this.getHost());
               this.outgoingPdu.writeOctet(this.destTon);
               this.outgoingPdu.writeOctet(this.destNpi);
               this.outgoingPdu.writeString(this.getRecipient(0).getAddress());
               this.outgoingPdu.writeOctet(this.packEsmClass());
               this.outgoingPdu.writeByte(this.packRegisteredDelivery());
               this.outgoingPdu.writeOctet(2);
               if (this.customTlv.length() > 0) {
                  this.outgoingPdu.writeRaw(ByteUtils.toBytes(ByteUtils.decode(8, this.customTlv)));
               }

               this.outgoingPdu.writeTlv(1060, body);
               PduBuffer response = this.sendRequest(259, this.outgoingPdu);
               this.messageId = response.readString();
               String result = this.messageId;
               return result;
            } finally {
               if (autoConnect) {
                  this.disconnect();
               }

            }
         }
      }
   }

   /**
    * Query SM (command 3) for queryId. The reply is read as message id, final date, then two bytes
    * passed on as state and error code. The result goes to notifyDeliveryReceipt rather than being
    * returned.
    */
   public void queryMessage(String queryId) throws MessageException {
      synchronized (this.lock) {
         this.outgoingPdu = new PduBuffer();
         this.outgoingPdu.writeString(queryId);
         this.outgoingPdu.writeOctet(this.sourceTon);
         this.outgoingPdu.writeOctet(this.sourceNpi);
         this.outgoingPdu.writeString(this.getHost());
         PduBuffer response = this.sendRequest(3, this.outgoingPdu);
         String responseId = response.readString();
         String finalDate = response.readString();
         // Java evaluates arguments left to right, so the first readByte is the state and the
         // second the error code.
         this.notifyDeliveryReceipt(responseId, response.readByte(), response.readByte(), finalDate);
      }
   }

   /**
    * Cancel SM (command 8) addressed to recipient 0, so an empty list fails with code 202. The
    * reply body is ignored, but a non-zero status still throws through processEvents.
    */
   public void cancelMessage(String cancelId) throws MessageException {
      synchronized (this.lock) {
         this.outgoingPdu = new PduBuffer();
         this.outgoingPdu.writeString(serviceTypeNames[this.serviceType]);
         this.outgoingPdu.writeString(cancelId);
         this.outgoingPdu.writeOctet(this.sourceTon);
         this.outgoingPdu.writeOctet(this.sourceNpi);
         this.outgoingPdu.writeString(this.getHost());
         this.outgoingPdu.writeOctet(this.destTon);
         this.outgoingPdu.writeOctet(this.destNpi);
         this.outgoingPdu.writeString(this.getRecipient(0).getAddress());
         this.sendRequest(8, this.outgoingPdu);
      }
   }

   /**
    * Replace SM (command 7). The length check counts characters, and the two empty strings sit
    * between the address and the registered-delivery byte.
    */
   public void replaceMessage(String replaceId, String text) throws MessageException {
      if (text.length() > 255) {
         throw new MessageException(625, "Message body too long: cannot be longer than 255.");
      } else {
         synchronized (this.lock) {
            this.outgoingPdu = new PduBuffer();
            this.outgoingPdu.writeString(replaceId);
            this.outgoingPdu.writeOctet(this.sourceTon);
            this.outgoingPdu.writeOctet(this.sourceNpi);
            this.outgoingPdu.writeString(this.getHost());
            this.outgoingPdu.writeString("");
            this.outgoingPdu.writeString("");
            this.outgoingPdu.writeByte(this.packRegisteredDelivery());
            this.outgoingPdu.writeBoolean(false);
            this.outgoingPdu.writeShortMessage(ByteUtils.toBytes(text));
            this.sendRequest(7, this.outgoingPdu);
         }
      }
   }

   /**
    * No line terminator, since onBytesReceived frames PDUs by their length field. The timeout of
    * 10 goes through the overriding setTimeout and becomes 10000 ms.
    */
   private void initialize() throws MessageException {
      this.setLineTerminator(Constants.EMPTY_BYTES);
      this.setTimeout(10);
      this.setAddress("");
      this.setPort(2775);
   }

   // Reads what the server has sent, waiting at most the timeout for it, and passes it on to be
   // reassembled; the end of the stream closes the connection.
   // The timeout is given in seconds; the base counts milliseconds.
   public void setTimeout(int seconds) {
      super.setTimeout(seconds * 1000);
   }

   /**
    * Integer division: a base timeout of 1500 ms reads back as 1.
    */
   public int getTimeout() {
      return this.timeout / 1000;
   }

   /**
    * One blocking read of up to 8192 bytes. A socket timeout becomes code 301 and leaves the
    * socket open. Other I/O errors close it and report code 303 through notifyDisconnected, which
    * also clears connected. One read may complete several PDUs or only part of one.
    */
   protected void processEvents() throws MessageException {
      byte[] buffer = new byte[8192];
      int count;
      try {
         count = this.input.read(buffer);
      } catch (java.net.SocketTimeoutException e) {
         throw new MessageException(301, "Timeout while waiting for the server.");
      } catch (java.io.IOException e) {
         this.shutdown(false, true);
         this.notifyDisconnected(303, CryptoException.describe(e));
         return;
      }
      if (count < 0) {
         this.shutdown(false, true);
         this.notifyDisconnected(0, "Connection closed by the server.");
         return;
      }
      this.onBytesReceived(StringUtil.copyRange(buffer, 0, count), false);
      // an error status ends the request that waits for its response
      if (this.lastError != null) {
         throw this.lastError;
      }
   }

   // Keeps the error of the PDU being handled (null clears it) and reports it.
   protected void handleError(Exception e) {
      // Exceptions other than MessageException are wrapped with code 620 and a text from
      // CryptoException.describe before the listener is told.
      if (e == null) {
         this.lastError = null;
         return;
      }
      this.lastError = e instanceof MessageException ? (MessageException) e : new MessageException(e, 620, CryptoException.describe(e));
      this.notifyError(this.lastError.getCode(), this.lastError.getMessage());
   }

   // Reassembles PDUs from the 16-byte header and the total length it announces.
   public void onBytesReceived(byte[] data, boolean flag) {
      // State survives between calls in readState, headerFill and pendingPacket, so a chunk may
      // end anywhere inside a PDU. For example, a 16-byte Enquire Link split into 10 and 6 bytes
      // leaves headerFill at 10 after the first call and completes on the second.
      int offset = 0;
      int remaining = data.length;
      byte[] packet = this.pendingPacket;

      while(remaining > 0) {
         int count = 0;
         if (this.readState == 0 && remaining > 0) {
            count = Math.min(this.headerBuffer.length - this.headerFill, remaining);
            System.arraycopy(data, offset, this.headerBuffer, this.headerFill, count);
            this.headerFill += count;
            offset += count;
            remaining -= count;
            // The header is complete, so the announced total length can be read from its first
            // four bytes.
            if (this.headerFill == this.headerBuffer.length) {
               int packetLength = ByteUtils.readInt(this.headerBuffer, 0, 4);
               // A length below 16 cannot hold the header. The state is reset and the rest of this
               // chunk is dropped, so the next bytes received are read as a new header.
               if (packetLength < this.headerBuffer.length) {
                  this.readState = 0;
                  this.headerFill = 0;
                  this.pendingPacket = null;
                  this.handleError((Exception)(new MessageException(620, "SMPP protocol error: command length is invalid.")));
                  return;
               }

               // A new array for each PDU, so responseBytes keeps the previous reply intact when
               // the next PDU arrives.
               packet = new byte[this.headerBuffer.length];
               System.arraycopy(this.headerBuffer, 0, packet, 0, this.headerFill);
               this.pendingPacket = packet;
               this.readState = 1;
            }
         }

         if (this.readState == 1 && remaining > 0) {
            int packetLength = ByteUtils.readInt(packet, 0, 4);
            // count is capped by what the PDU still lacks, so bytes of the next PDU in the same
            // chunk stay for the next loop pass.
            count = Math.min(packetLength - this.headerFill, remaining);
            // Example: announced length 100, 16 bytes held, chunk of 30. count is 30 and the array
            // grows to min(100, max(46, 32)) = 46. A following chunk of 54 grows it to min(100,
            // max(100, 92)) = 100.
            if (packet.length < this.headerFill + count) {
               // grow the buffer as data actually arrives, up to the announced length
               byte[] grown = new byte[Math.min(packetLength, Math.max(this.headerFill + count, packet.length * 2))];
               System.arraycopy(packet, 0, grown, 0, this.headerFill);
               packet = grown;
               this.pendingPacket = packet;
            }

            System.arraycopy(data, offset, packet, this.headerFill, count);
            this.headerFill += count;
            offset += count;
            remaining -= count;
         }

         // Also checked when the chunk ended right after the header, so a 16-byte PDU with no body
         // completes here.
         if (this.readState == 1 && this.headerFill == ByteUtils.readInt(packet, 0, 4)) {
            this.readState = 2;
         }

         if (this.readState == 2) {
            int length = ByteUtils.readInt(packet, 0, 4);
            this.commandId = ByteUtils.readInt(packet, 4, 4);
            this.commandStatus = ByteUtils.readInt(packet, 8, 4);
            int sequence = ByteUtils.readInt(packet, 12, 4);
            String commandText = this.commandName(this.commandId);
            String statusText = this.errorDescription(this.commandStatus);
            // The listener sees every incoming PDU, including error replies, before it is
            // dispatched.
            this.notifyPacket(1, packet, length, this.commandId, commandText, statusText, sequence);

            try {
               // A non-zero status is stored as lastError instead of thrown, so reassembly
               // continues; processEvents throws it once this chunk is done.
               if (this.commandStatus != 0) {
                  String errorMessage = String.valueOf((new StringBuffer("SMPP protocol error: ")).append(this.errorDescription(this.commandStatus)).append("."));
                  this.handleError((Exception)(new MessageException(620, errorMessage)));
               } else {
                  // The awaited reply has the expected command id and the sequence of the last PDU
                  // sent.
                  if (this.awaitingResponse && this.commandId == this.expectedHeaderId && sequence == this.sequenceNumber - 1) {
                     this.responseSeq = sequence;
                     this.responseBytes = packet;
                     SyncUtil.signal(this.lock);
                  } else if (this.commandId == 5) {
                     // The outgoing esm_class fields are saved, then overwritten with the incoming
                     // ones while the message is reported, so getters called by the listener see
                     // the incoming values. The finally restores the saved ones.
                     int savedEsmClass = this.packEsmClass();

                     try {
                        // The body is read in the same field order that submitSm writes.
                        PduBuffer incoming = new PduBuffer(packet);
                        this.inServiceType = incoming.readString();
                        this.inSourceTon = incoming.readByte();
                        this.inSourceNpi = incoming.readByte();
                        this.inSourceAddress = incoming.readString();
                        this.inDestTon = incoming.readByte();
                        this.inDestNpi = incoming.readByte();
                        this.inDestAddress = incoming.readString();
                        this.inEsmClass = incoming.readByte();
                        this.inProtocolId = incoming.readByte();
                        this.inPriority = incoming.readByte();
                        this.inScheduledDelivery = incoming.readString();
                        this.inValidityPeriod = incoming.readString();
                        this.inRegisteredDelivery = incoming.readByte();
                        this.inReplaceIfPresent = incoming.readBoolean();
                        this.inDataCoding = incoming.readByte();
                        this.inSmDefaultMsgId = incoming.readByte();
                        this.inMessage = incoming.readShortMessage();

                        // Each TLV is tag, length, value. Tag 1060 supplies the text only when the
                        // short message was empty, tag 30 sets receiptedMessageId, and any other
                        // tag is skipped by its length.
                        while(incoming.hasRemaining()) {
                           short tag = incoming.readShort();
                           short tagLength = incoming.readShort();
                           if (this.inMessage.length() == 0 && tag == 1060) {
                              this.inMessage = ByteUtils.bytesToString(incoming.readBytes(tagLength));
                           } else if (tag == 30) {
                              this.receiptedMessageId = ByteUtils.bytesToString(incoming.readBytes(tagLength));
                           } else {
                              incoming.skip(tagLength);
                           }
                        }

                        this.unpackEsmClass(this.inEsmClass);
                        // notifyMessage runs before the acknowledgement, so a MessageInError set
                        // during it decides the status sent back.
                        this.notifyMessage(this.inSourceAddress, this.inScheduledDelivery, this.inValidityPeriod, this.inMessage);
                        this.outgoingPdu = new PduBuffer();
                        this.outgoingPdu.writeOctet(0);
                        // The acknowledgement command is 0x80000005, the Deliver SM id with the
                        // response bit. Its status is 0 unless an error is pending or
                        // MessageInError is set; a pending error with MessageInError at 0 answers
                        // 254, which errorDescription names delivery failure.
                        if (lastError == null && this.messageInError == 0) {
                           this.sendPacket(-2147483643, sequence, 0, this.outgoingPdu);
                        } else {
                           int errorStatus = this.messageInError;
                           this.messageInError = 0;
                           if (errorStatus == 0) {
                              errorStatus = 254;
                           }

                           this.sendPacket(-2147483643, sequence, errorStatus, this.outgoingPdu);
                        }

                        // Clears the error state for this PDU once it has been acknowledged.
                        this.handleError((Exception)null);
                     } finally {
                        this.unpackEsmClass(savedEsmClass);
                     }
                  } else if (this.commandId == 21) {
                     // Enquire Link is answered with 0x80000015, its id with the response bit, and
                     // an empty body carrying the same sequence.
                     this.sendPacket(-2147483627, sequence, 0, (PduBuffer)null);
                  } else {
                     // Any other PDU is kept in responseBytes and responseSeq. sendAndWait's loop
                     // compares only the sequence, so such a PDU carrying the awaited sequence
                     // also ends the wait.
                     this.responseSeq = sequence;
                     this.responseBytes = packet;
                  }
               }
            } catch (MessageException e) {
               // A MessageException while parsing skips the acknowledgement and is recorded
               // through handleError; the inner finally still restores the esm_class fields.
               this.handleError((Exception)e);
            }

            // Reset for the next PDU; the loop goes on with any bytes left in this chunk.
            this.readState = 0;
            this.headerFill = 0;
         }
      }

   }

   /**
    * Only the first three arguments reach the listener; extra is not passed on.
    */
   public void notifyBound(String source, int value, String text, String extra) {
      if (this.listener != null) {
         this.listener.onBound(source, value, text);
      }

   }

   public void notifyResponse(int code, String text) {
      // Only reported while bound; sendBindRequest sets connected just before calling this, so a
      // successful bind is reported.
      if (this.listener != null && this.connected) {
         this.listener.onResponse(code, text);
      }

   }

   public void notifyDisconnected(int code, String text) {
      // Cleared even when no listener is set, so the next submit binds again.
      this.connected = false;
      if (this.listener != null) {
         this.listener.onDisconnected(code, text);
      }

   }

   public void notifyError(int code, String text) {
      if (this.listener != null) {
         this.listener.onError(code, text);
      }

   }

   public void notifyPacket(int direction, byte[] packet, int length, int command, String commandText, String statusText, int sequence) {
      if (this.listener != null) {
         this.listener.onPacket(direction, packet, length, command, commandText, statusText, sequence);
      }

   }

   public void notifyMessage(String source, String scheduled, String validity, String text) {
      if (this.listener != null) {
         this.listener.onMessage(source, scheduled, validity, text);
      }

   }

   public void notifyDeliveryReceipt(String id, int state, int errorCode, String finalDate) {
      if (this.listener != null) {
         this.listener.onDeliveryReceipt(id, state, errorCode, finalDate);
      }

   }

   // Packs message mode, message type and network specific features into the esm_class value.
   private int packEsmClass() {
      // Example: mode 1, type 1 (flag 4), ANSI 0, GSM 1 gives 1 | 4 | 0 | 64 = 69.
      return this.messageMode | messageTypeFlags[this.messageType] | this.ansiFeatures << 3 | this.gsmFeatures << 6;
   }

   /**
    * Reverses packEsmClass: 69 gives GSM 1, ANSI 0, type bits 4 (index 1) and mode 1. If both type
    * bits are set (36), no flag matches and messageType keeps its current value.
    */
   private void unpackEsmClass(int esmClass) {
      this.gsmFeatures = (esmClass & 192) >>> 6;
      this.ansiFeatures = (esmClass & 24) >>> 3;
      int typeBits = esmClass & 36;

      for(int index = 0; index < messageTypeFlags.length; ++index) {
         if (typeBits == messageTypeFlags[index]) {
            this.messageType = index;
            break;
         }
      }

      this.messageMode = esmClass & 3;
   }

   /**
    * Bits 0-1 hold mcReceipt, bits 2-3 smeAcknowledgement, bit 4 intermediate notification.
    * Example: 1, 2 and true give 1 | 8 | 16 = 25.
    */
   private byte packRegisteredDelivery() {
      byte flags = (byte)(this.mcReceipt & 3);
      flags |= (byte)((this.smeAcknowledgement & 3) << 2);
      flags |= (byte)((this.intermediateNotification ? 1 : 0) << 4);
      return flags;
   }

   /**
    * Turns a command status into text for packet events, error messages and Submit Multi failures;
    * any code not listed gets the fallback text.
    */
   private String errorDescription(int status) {
      String description;
      switch(status) {
      case 0:
         description = "no error";
         break;
      case 1:
         description = "message length is invalid";
         break;
      case 2:
         description = "command length is invalid";
         break;
      case 3:
         description = "command id is invalid";
         break;
      case 4:
         description = "invalid bind status";
         break;
      case 5:
         description = "already bound";
         break;
      case 6:
         description = "invalid priority value";
         break;
      case 7:
         description = "invalid registered delivery value";
         break;
      case 8:
         description = "MC error (system unavailable)";
         break;
      case 10:
         description = "invalid source address";
         break;
      case 11:
         description = "invalid destination address";
         break;
      case 12:
         description = "invalid message id";
         break;
      case 13:
         description = "bind operation failed";
         break;
      case 14:
         description = "invalid password";
         break;
      case 15:
         description = "invalid user id";
         break;
      case 17:
         description = "cancel operation failed";
         break;
      case 19:
         description = "replace operation failed";
         break;
      case 20:
         description = "message queue full";
         break;
      case 21:
         description = "invalid service type";
         break;
      case 51:
         description = "invalid number of recipients";
         break;
      case 52:
         description = "invalid distribution list name";
         break;
      case 64:
         description = "invalid recipient type";
         break;
      case 66:
         description = "submit with replace option invalid";
         break;
      case 67:
         description = "invalid esm class";
         break;
      case 68:
         description = "cannot submit to distribution list";
         break;
      case 69:
         description = "submit operation failed";
         break;
      case 72:
         description = "invalid source TON (Type Of Number)";
         break;
      case 73:
         description = "invalid source NPI (Numbering Plan Indicator)";
         break;
      case 80:
         description = "invalid destination TON (Type Of Number)";
         break;
      case 81:
         description = "invalid destination NPI (Numbering Plan Indicator)";
         break;
      case 83:
         description = "invalid system type";
         break;
      case 84:
         description = "invalid replace if present value";
         break;
      case 85:
         description = "invalid number of messages";
         break;
      case 88:
         description = "message throttled (exceeded message limit)";
         break;
      case 97:
         description = "invalid scheduled delivery value";
         break;
      case 98:
         description = "invalid expiration date";
         break;
      case 99:
         description = "invalid message id";
         break;
      case 100:
         description = "receiver temporary application error (retry message)";
         break;
      case 101:
         description = "receiver permanent application error (do not retry message)";
         break;
      case 102:
         description = "receiver reject errpr (message rejected)";
         break;
      case 103:
         description = "query operation failed";
         break;
      case 192:
         description = "error in TLV options";
         break;
      case 193:
         description = "TLV not allowed for this PDU";
         break;
      case 194:
         description = "invalid TLV length";
         break;
      case 195:
         description = "missing an expected TLV";
         break;
      case 196:
         description = "invalid TLV value";
         break;
      case 254:
         description = "delivery failure";
         break;
      case 255:
         description = "unknown error";
         break;
      case 256:
         description = "unauthorized use of service type";
         break;
      case 257:
         description = "operation prohibited due to use";
         break;
      case 258:
         description = "service type unavailable";
         break;
      case 259:
         description = "service type denied due to use";
         break;
      case 260:
         description = "invalid data coding scheme";
         break;
      case 261:
         description = "invalid source address sub unit";
         break;
      case 262:
         description = "invalid destination address sub unit";
         break;
      case 263:
         description = "invalid broadcast frequency interval";
         break;
      case 264:
         description = "invalid broadcast alias name";
         break;
      case 265:
         description = "invalid broadcast area format";
         break;
      case 266:
         description = "invalid number of broadcast areas";
         break;
      case 267:
         description = "invalid broadcast content type";
         break;
      case 268:
         description = "invalid broadcast message class";
         break;
      case 269:
         description = "broadcast operation failed";
         break;
      case 270:
         description = "query broadcast operation failed";
         break;
      case 271:
         description = "cancel broadcast operation failed";
         break;
      default:
         description = "no error description available";
      }

      return description;
   }

   /**
    * The high bit marks a response: it is stripped for the lookup and " Response" is appended. For
    * example, 0x80000004 gives Submit SM Response, and unknown ids give Unrecognized command.
    */
   private String commandName(int command) {
      String name = "";
      boolean isResponse = (command & Integer.MIN_VALUE) == Integer.MIN_VALUE;
      if (isResponse) {
         command &= Integer.MAX_VALUE;
      }

      switch(command) {
      case 0:
         name = "No Operation";
         break;
      case 1:
         name = "Bind As Receiver";
         break;
      case 2:
         name = "Bind As Transmitter";
         break;
      case 3:
         name = "Query SM";
         break;
      case 4:
         name = "Submit SM";
         break;
      case 5:
         name = "Deliver SM";
         break;
      case 6:
         name = "Unbind";
         break;
      case 7:
         name = "Replace SM";
         break;
      case 8:
         name = "Cancel SM";
         break;
      case 9:
         name = "Bind As Transceiver";
         break;
      case 21:
         name = "Enquire Link";
         break;
      case 33:
         name = "Submit Multi";
         break;
      case 259:
         name = "Data SM";
         break;
      default:
         name = "Unrecognized command";
      }

      if (isResponse) {
         name = String.valueOf(name).concat(" Response");
      }

      return name;
   }

   /**
    * A MessageException from initialize is ignored, so construction always completes with whatever
    * defaults were set before it. The listener is taken from the sink in the same way as in
    * setEventSink.
    */
   public SmppSession(Object sink, Object owner) {
      super(sink, owner);

      try {
         this.initialize();
      } catch (MessageException e) {
         ;
      }

      if (sink instanceof SmppListener) {
         this.listener = (SmppListener)sink;
      }

   }

   static {
      emptyHeader = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};
   }
}
