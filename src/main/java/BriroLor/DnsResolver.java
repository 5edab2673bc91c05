package BriroLor;

import java.util.StringTokenizer;
import java.util.Vector;

public class DnsResolver extends UdpSocketBase {

  private String         host    = "";
  private int            qType   = 1,
                         rCode   = 0,
                         dnsStep = 1,
                         source  = 0;
  private boolean        rdBit   = true;
  private ByteUtils2     buffer  = new ByteUtils2();
  private Vector[]       records = new Vector[3];
  private String         message = "";
  private boolean        busy     = false,
                         logging  = false;
  private StringBuffer   log     = new StringBuffer();
  private DnsListener eventListener;
    
  public DnsResolver(Object listener, Object context) {
  	super(listener, context);
    eventListener = null;
    // Only a listener implementing DnsListener gets response and status callbacks.
    if (listener instanceof DnsListener)
      eventListener = (DnsListener) listener;
    for (int i = 0; i < records.length; i++)
      records[i] = new Vector();
    setRecursionDesired(true);
    reset();
    try {
      // 53 is the DNS port; errors from these setters are ignored.
      setRemotePort(53);
      setRebindAllowed(true);
    } catch (CryptoException ignore) {
    }
  }

  /** 
   *  Clears and resets the object.
   */
  private void reset() {
    rCode = 0;
    message = "";
    dnsStep = 1;
    for (int i = 0; i < records.length; i++)
      records[i].clear();
    // The log is cleared only while logging is on; otherwise earlier text stays.
    if (logging)
      log.setLength(0);
  }
  
  public void query(String host) throws CryptoException {
    // An open socket is closed before the base query runs.
    if (isActive())
      setActive(false);
    super.query(host);
  }
  
  /**
   *  Gets the records of the current record source.
   */
  public Vector currentSection() {
    return records[source];
  }
  
  /**
   *  Gets the data of a given record in the current source section.
   */
  public String getRecordData(int record, String section) {
    Vector r = currentSection();
    // Valid indexes are 0 to size - 1 of the current section only.
    if ((record >= 0) && (record < r.size()))
      return StringUtil.toText( 
        ((DnsRecord) r.elementAt(record)).getData(section) );
    throw new CryptoException(220, 
      "Invalid record index (out of range).");
  }
  
  /**
   *  Sets the query type (A, AAAA, MX, etc). Defaults to 1 (A).
   */
  public void setQueryType(int qType) {
    this.qType = qType;
  }
  
  /**
   *  Gets the query type.
   */
  public int getQueryType() {
    return qType;
  }
  
  public void setRecursionDesired(boolean rec) {
    rdBit = rec;
  }
  
  public boolean isRecursionDesired() {
    return rdBit;
  }
  
  /**
   *  Gets the Rcode error code from the last query.
   */
  public int getRcode() {
    return rCode;
  }
  
  /**
   *  Gets the status message from the last query.
   */
  public String getStatusMessage() {
    return message;
  }
  
  public int getSource() {
    return source;
  }
  
  /**
   *  Sets the source of which records to return via the record related methods
   *  of this class. Valid values are 0 (answers), 1 (authority) and
   *  2 (additional). Defaults to 0.  
   */
  public void setSource(int source) throws CryptoException {
    if ((source < 0) || (source > 2))
      throw new CryptoException(222,
        "Invalid record source."); 
    this.source = source;
  }
  
  /**
   *  Executes the object.
   */
  public void execute() throws CryptoException {
      doExecute();
  }
 
  /**
   *  Sends a query for the given name; waits for the reply when a timeout is
   *  set.
   */
  public void resolve(String name) throws CryptoException {
    // Held for the whole query so only one thread builds and sends a request at a time.
    synchronized (lock) {
        
      // make sure we are not already running queries
      while (busy)
        doEvents();
  
      // reset the object for an new query
      reset();
  
      // make sure a completely blank name does not get queried at all
      host = StringUtil.normalize(name);
      // A blank name closes the socket and returns without sending or notifying.
      if (host.length() == 0) {
        setActive(false);
        return;
      }
  
      // make sure there is a DNSServer
      if (getRemoteHost().length() == 0)
        throw new CryptoException( 
          224, 
          "Could not determine DNS Server address. " +
          "Please supply in DNSServer property.");
  
      // make sure we have opened the socket
      if (!isActive())
        setActive(true);
  
      // see if we need to convert the name to reverse dns ("d.c.b.a.in-addr.arpa")
      int type = qType;
      switch (qType) {
        case 100 :
          // 100 is never sent: it becomes a PTR (12) lookup of the reverse name built from an
          // address.
          host = toReverseName(host);
          type = 12;
          break;
      }
        
      // build the request buffer
      ByteUtils2 reqBuffer = new ByteUtils2();
  
      // Transaction ID (16 bits)
      reqBuffer.append((byte) ((0xFF00 & queryId) >> 8));
      // The increment comes after, so this request carries the current id.
      reqBuffer.append((byte) (0xFF & queryId));
  
      // QR (1 bit, 0=request, 1=response)
      // Opcode (4 bits, 0=standard request)
      // AA (1 bit, authoritive answer)
      // TC (1 bit, truncation)
      // RD (1 bit, recursion desired)
      // RA (1 bit, recursion available)
      // ZERO (3 bits)
      // RCODE (4 bits)
      reqBuffer.append((byte) (rdBit ? 1 : 0));
      // With the byte before it (1 only when recursion is desired) this leaves QR and opcode 0,
      // sets RD as requested and zeroes the second flag byte.
      reqBuffer.append((byte) 0);
  
      // QDCOUNT (16 bits)
      // ANCOUNT (16 bits)
      // NSCOUNT (16 bits)
      // ARCOUNT (16 bits)
      reqBuffer.append((byte) 0);
      // Only QDCOUNT is nonzero: one question and no answer, authority or additional records.
      reqBuffer.append((byte) 1);
      reqBuffer.append((byte) 0);
      reqBuffer.append((byte) 0);
      reqBuffer.append((byte) 0);
      reqBuffer.append((byte) 0);
      reqBuffer.append((byte) 0);
      reqBuffer.append((byte) 0);
  
      // QNAME (n bits)
      // QTYPE (16 bits)
      // QCLASS (16 bits)
      byte[] array = StringUtil.getBytes(host);
      for (int ii = 0; ii < array.length;) {
        int i = ii;
        for (;(ii < array.length) && (array[ii] != '.'); ii++);
        reqBuffer.append((byte) (ii - i));
        reqBuffer.appendRange(array, i, ii);
        // Skips the dot; a trailing dot ends the loop without adding an empty label.
        if (ii < array.length)
          ii++;
      }
      reqBuffer.append((byte) 0);
      // QTYPE is a zero byte plus the low byte of type, so only types 0 to 255 go out unchanged.
      reqBuffer.append((byte) 0);
      reqBuffer.append((byte) type);
      // QCLASS 1 is IN.
      reqBuffer.append((byte) 0);
      reqBuffer.append((byte) 1);
  
      // increment the id
      queryId++;
      // 0x7FFF plus one wraps to 0.
      queryId = (queryId & 0x7FFF);//keep the id within 15 bits
  
      // prepare and send the request
      prepareSend();
      // With no timeout the call returns right after sending, and the result only reaches the
      // listener.
      send(reqBuffer.getBuffer());
  
      // check to see if we are sync or async
      if (getTimeout() > 0) {
          
        // wait for the response
        while ((message.length() == 0) || busy)
          doEvents();
        return;
        
      }
      
    }              
  }

  /**
   *  Converts an IPv4 or IPv6 address into its reverse dns name under
   *  in-addr.arpa or ip6.arpa.
   */
  private String toReverseName(String name) throws CryptoException {

    // see if this is an IP
    StringTokenizer st = new StringTokenizer(name, ".");
    String rName = "";
    try {
      for (int i = 0; i < 4; i++) {
        String t = st.nextToken();
        int x = StringUtil.parseInt(t);
        rName = x + "." + rName;
      }
      rName = rName + "in-addr.arpa";
    } catch (Exception x) {
      // Fewer than four tokens or one that fails to parse lands here, and the name is then tried
      // as IPv6.
      rName = "";
    }

    // see if this is an IPv6
    if (rName.length() == 0) {
      String[] names = StringUtil.split(name, ":", true, true);
      try {
        // man counts the non-empty groups and sizes the zero run that an inner empty group stands
        // for.
        int man = 0;
        for (int i = 0; i < names.length; i++) 
          if (names[i].length() > 0)
            man++;
        for (int i = 0; i < names.length; i++) {
          String group = names[i];
          if (group.length() == 0) {
          	// Empty groups in the first or last position add nothing; an inner one adds 8 - man
          	// groups of four zero nibbles.
          	if (i != 0)
              if (i < names.length-1)
          		  for (int j = 0; j < (8 - man); j++) {
                  rName = "0.0.0.0." + 
                      rName;
                }
          } else {
          	// Each group is left-padded to four nibbles and its characters prepended, so the
          	// nibbles come out reversed: "db8" gives "8.b.d.0.".
          	for (int jj = 4 - group.length(); jj > 0; jj--)
          		rName = "0." + rName;
            for (int j = 0; j < group.length(); j++)
              rName = group.charAt(j) + 
                "." +
                rName;
          }
        }
        rName = rName + "ip6.arpa";
      } catch (Exception x) {
        rName = "";
      }
    }
    
    // see if we got anything
    if (rName.length() == 0)
      throw new CryptoException(225, 
        "Could not parse address <" + name + ">.");
    
    return rName;
  }

  /**
   *  Parses the socket response into visible data.
   */
  public void parseResponse (byte[] resArray, String ip, int port) {
      
    // variables
    boolean ra = false;
    int id, flags, questions, answers, auth, addl;

    // always release the waiting callers afterwards
    try {

      // parse it
      message = "OK";
      ByteUtils2 name = new ByteUtils2();
      int start = 0;

      // shorter than a dns header (12 bytes)
      if (resArray.length < 12)
        return;

      // header section
      appendLog ("Got answer:").appendLog ("\r\n");
      appendLog ("\tHEADER:").appendLog ("\r\n");
      // Header fields are big-endian; masking with 0xFF stops sign extension, so bytes 0x12 0x34
      // give 4660.
      id = (resArray[start++] & 0xFF) * 256 + (resArray[start++] & 0xFF);
      flags = (resArray[start++] & 0xFF) * 256 + (resArray[start++] & 0xFF);
      // RA is bit 7 and RCODE the low four bits; the opcode is bits 11 to 14.
      ra = (flags & 0x0080) != 0;
      rCode = flags & 0x000F;
      appendLog("\t\topcode = ").
          appendLog (opcodeName((flags & 0x7800) >> 11));
      appendLog(", id = ").
          appendLog ("" + id);
      appendLog(", rcode = ").
          appendLog (rcodeName (rCode)).appendLog ("\r\n");
      appendLog ("\t\theader flags: ").
          appendLog (headerFlagsText(flags)).appendLog ("\r\n");
      questions = (resArray[start++] & 0xFF) * 256 + (resArray[start++] & 0xFF);
      answers = (resArray[start++] & 0xFF) * 256 + (resArray[start++] & 0xFF);
      auth = (resArray[start++] & 0xFF) * 256 + (resArray[start++] & 0xFF);
      addl = (resArray[start++] & 0xFF) * 256 + (resArray[start++] & 0xFF);
      appendLog("\t\tquestions = ").
          appendLog ("" + questions);
      appendLog(", answers = ").
          appendLog ("" + answers);
      appendLog(", authority records = ").
          appendLog ("" + auth);
      appendLog(", additional = ").
          appendLog ("" + addl).appendLog ("\r\n");
      appendLog ("\r\n");
      int[] recCount = { answers, auth, addl };

      // question section
      buffer.set(resArray, resArray.length);
      // Names are looked up in the whole message because compression offsets count from its first
      // byte.
      for (int i = 0; i < questions; i++) {
        start = lookupName(buffer, start, name);
        // Fewer than four bytes left for type and class ends the question loop.
        if (start + 4 > resArray.length)
          break;
        int qType = (resArray[start++] & 0xFF) * 256 + 
          (resArray[start++] & 0xFF);
        int qClass = (resArray[start++] & 0xFF) * 256 + 
          (resArray[start++] & 0xFF);
        if (i == 0)
          appendLog ("\tQUESTIONS:").appendLog ("\r\n");
        appendLog ("\t\t").appendLog(name.toString());
        appendLog(", type = ").
            appendLog(typeName(qType));
        appendLog(", class = ").
            appendLog(className(qClass)).appendLog("\r\n");
      }
      
      // check rcode for problems
      if (rCode != 0)
        message = rcodeName(rCode);
      else if ((answers + auth) == 0) {
        // 100 is a local code, not a server RCODE: no error was reported but there are no answer
        // or authority records. Additional records alone count as none.
        rCode = 100;
        message = "No records were found.";
      }
      
      // answer/authority/additional sections.  Only parses up to 256 records
      // per response.
      int source = 0;
      // The local source shadows the field that currentSection reads, so the field stays as
      // setSource left it. Index i maps to a section by the header counts: with 2 answers and 1
      // authority record, i = 2 goes to section 1.
      for (int i = 0; i < answers + auth + addl; i++) {
        if (i >= 256)
          break;
          
        // extract more information
        ByteUtils2 data = new ByteUtils2();
        start = lookupName(buffer, start, data);
        // Ten fixed bytes follow the name: type 2, class 2, TTL 4 and data length 2.
        if (start + 10 > resArray.length)
          break;
        int qType = (resArray[start++] & 0xFF) * 256 + 
          (resArray[start++] & 0xFF);
        long qClass = (resArray[start++] & 0xFF) * 256 + 
          (resArray[start++] & 0xFF);
        // TTL is kept in an int, so a top byte of 0x80 or above gives a negative value.
        int qTTL = 
          (resArray[start++] & 0xFF) * 256 * 256 * 256 + 
          (resArray[start++] & 0xFF) * 256 * 256 + 
          (resArray[start++] & 0xFF) * 256 + 
          (resArray[start++] & 0xFF);
        int rdLength = (resArray[start++] & 0xFF) * 256 + 
          (resArray[start++] & 0xFF);
        // Record data must lie within the response; otherwise parsing stops and records already
        // stored are kept.
        if (start + rdLength > resArray.length)
          break;
        
        // setup end and create and store the record 
        if (i < answers)
          source = 0;
        else if (i < (answers + auth)) 
          source = 1;
        else if (i < (answers + auth + addl))
          source = 2;
        records[source].add(new DnsRecord(
          resArray, start, rdLength, data.toString(), qTTL, qType));
        start += rdLength;
      }
      
      // print out log stuff
      for (int j = 0; j < records.length; j++) {
        // Empty sections get no heading, and nothing is written unless logging is on.
        if ((records[j].size() <= 0) || (!logging))
          continue;
        if (j == 0)
          appendLog ("\tANSWERS:").appendLog("\r\n");
        else if (j == 1)
          appendLog ("\tAUTHORITY RECORDS:").appendLog ("\r\n");
        else if (j == 2)
          appendLog ("\tADDITIONAL RECORDS:").appendLog ("\r\n");
        for (int k = 0; k < records[j].size(); k++) 
          logRecord((DnsRecord) records[j].get(k));
      }
      
      // mark busy and notify of a response
      busy = true;
      // Busy is true while the listener runs, so a waiting resolve call neither returns nor starts
      // a new query until this call is done.
      notifyResult(id, name.toString(), rCode, message, ra);
          
    } finally {
        
      // close it if we need to
      if ((autoClose > 0) && (message.length() > 0))
        try { setActive(false); } catch (CryptoException ignore) {}
        
      // free up & notify
      busy = false;
      // Wakes threads waiting on lock once busy is cleared.
      SyncUtil.signal(lock);

    }
    
  }

  /**
   *  Looks up a name in the dns message.
   */
  private int lookupName(ByteUtils2 buffer, int ptr, ByteUtils2 name) {
    name.clear();
    return lookupName1(buffer, ptr, name);
  }

  /**
   *  Private function to lookup a name in a message.
   */
  private int lookupName1(ByteUtils2 buffer, int ptr, ByteUtils2 name) {
    int len = buffer.length();
    byte[] buf = buffer.getBuffer();
    int end = -1;
    int jumps = 0;
    while (true) {
      // An offset outside the buffer ends the name; without an earlier pointer it returns len, so
      // the caller's bounds checks stop parsing.
      if (ptr < 0 || ptr >= len)
        return end >= 0 ? end : len;
      if (buf[ptr] == 0)
        return end >= 0 ? end : ptr + 1;
      if ((buf[ptr] & 0xC0) != 0) {
        if (ptr + 1 >= len)
          return end >= 0 ? end : len;
        // Any length byte with either of its top two bits set is read as a 14-bit offset from the
        // message start; bytes C0 0C point to offset 12, just past the header.
        int offset = (buf[ptr] & 0x3F) * 256 + (buf[ptr + 1] & 0xFF);
        // The caller resumes two bytes after the first pointer, not after the name it points to.
        if (end < 0)
          end = ptr + 2;
        // each pointer in the message can be followed at most once
        if (++jumps > len / 2)
          return end;
        ptr = offset;
      } else {
        int labelLength = buf[ptr] & 0x3F;
        // A label running past the end is dropped and parsing ends the same way.
        if (ptr + 1 + labelLength > len)
          return end >= 0 ? end : len;
        if (name.length() > 0)
          name.append((byte) '.');
        name.appendRange(buf, ptr + 1, ptr + 1 + labelLength);
        ptr = ptr + 1 + labelLength;
      }
    }
  }
  
  /**
   *  Notifies handler of a dns response
   */
  public void notifyResult(int id, String host, int rCode, String message, 
      boolean ra) {
    if (eventListener != null)
      eventListener.onResponse(id, host, rCode, message, ra);
  }

  /**
   *  Notifies handler of a dns data
   */
  public void notifyStatus(int status, String message) {
    if (eventListener != null)
      eventListener.onStatus(status, message);
  }
  
  protected String processOption(ArchiveOption property) 
    throws CryptoException {
    if (property.matches("DNSProtocolLog")) {
      if (property.isQuery())
        return log.toString();
      // Setting the option switches logging; querying returns the collected text without changing
      // it.
      logging = property.getBoolean();
      return "";
    }
    return super.processOption(property);
  }
    
  /// ADDITIONAL LOGGING FUNCTIONALITY ////////////////////////////////////

  /**
   *  Append to the log
   */
  private DnsResolver appendLog(String message) {
    // With logging off this does nothing but still returns this for chaining.
    if (logging)
      log.append(message);
    return this;
  }
  
  /**
   *  Logs a record.
   */
  private DnsResolver logRecord(DnsRecord record) {
    appendLog("\t->\t").
        appendLog(record.getDomain()).appendLog("\r\n");
    appendLog("\t\ttype\t= ").
        appendLog("" + record.getType()).appendLog("\r\n");
    appendLog("\t\tttl\t= ").
        appendLog("" + record.getTtl()).appendLog("\r\n");
    for (int i = 0; i < record.getFieldCount(); i++) {
      record.selectField(i);
      appendLog("\t\t").
          appendLog(record.getFieldName()).appendLog("\t= ");
      appendLog(StringUtil.toText(record.getFieldValue())).appendLog("\r\n");
    }
    return this;
  }
  
  private static String opcodeName(int opcode) {
    switch (opcode) {
      case 0 :
        return "QUERY";
      case 1 :
        return "IQUERY";
      case 2 :
        return "STATUS";
      default :
        return "UNKNOWN";
    }
  }
  
  private static String rcodeName(int rcode) {
    switch (rcode) {
      case 0 :
        return "No error";
      case 1 :
        return "Format error";
      case 2 :
        return "Server failure";
      case 3 :
        return "Name error";
      case 4 :
        return "Not implemented";
      case 5 :
        return "Refused";
      default :
        return "Unknown Error";
    }
  }
  
  private static String headerFlagsText(int flags) {
    // Masks: 0x8000 QR, 0x0400 AA, 0x0200 TC, 0x0100 RD, 0x0080 RA.
    String output = (flags & 0x8000) != 0 ? "response" : "query";
    if ((flags & 0x0400) != 0)
      output += ", authoritative answer";
    if ((flags & 0x0200) != 0)
      output += ", truncated cation";
    if ((flags & 0x0100) != 0)
      output += ", recursion desired";
    if ((flags & 0x0080) != 0)
      output += ", recursion available";
    output += ".";    
    return output;
  }
  
  private static String typeName(int type) {
    switch (type) {
      case 1 :
        return "A";
      case 2 :
        return "NS";
      case 3 :
        return "MD";
      case 4 :
        return "MF";
      case 5 :
        return "CNAME";
      case 6 :
        return "SOA";
      case 7 :
        return "MB";
      case 8 :
        return "MG";
      case 9 :
        return "MR";
      case 10 :
        return "NULL";
      case 11 :
        return "WKS";
      case 12 :
        return "PTR";
      case 13 :
        return "HINFO";
      case 14 :
        return "MINFO";
      case 15 :
        return "MX";
      case 16 :
        return "TXT";
      case 17 :
        return "RP";
      case 18 :
        return "AFSDB";
      case 19 :
        return "X25";
      case 20 :
        return "ISDN";
      case 21 :
        return "RT";
      case 28 :
        return "AAAA";
      case 33 :
        return "SRV";
      case 35 :
        return "NAPTR";
      case 38 :
        return "A6";
      case 39 :
        return "DNAME";

      case 252 :
        return "AXFR";
      case 253 :
        return "MAILB";
      case 254 :
        return "MAILA";
      case 255 :
        return "*";
      default :
        return "UNKNOWN";
    }
  }
  
  private static String className(int clazz) {
    switch (clazz) {
      case 1 :
        return "IN";
      case 2 :
        return "CS";
      case 3 :
        return "CH";
      case 4 :
        return "HS";
      case 255 :
        return "*";
      default :
        return "UNKNOWN";
    }
  }
  
}
