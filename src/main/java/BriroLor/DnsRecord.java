package BriroLor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Vector;

/**
 * One resource record of a DNS response, its RDATA split into named fields by record type.
 * Names inside the data are read against the whole message, since they may point back into it.
 */
public class DnsRecord {

  private final String domain;
  private final int ttl;
  private final int type;
  private final Vector names = new Vector();
  private final Vector values = new Vector();
  private int field = 0;

  private final byte[] message;
  private int position;

  public DnsRecord(byte[] message, int start, int length, String domain, int ttl, int type) {
    this.message = message;
    this.domain = domain;
    this.ttl = ttl;
    this.type = type;
    this.position = start;
    int end = Math.min(start + length, message.length);
    switch (type) {
      case 1 :
      case 28 :
        add("ip", address(start, length));
        break;
      case 2 :
      case 3 :
      case 4 :
      case 5 :
      case 7 :
      case 8 :
      case 9 :
      case 12 :
      case 39 :
        add("name", readName());
        break;
      case 6 :
        add("primary name server", readName());
        add("responsible mailbox", readName());
        add("serial", "" + readInt());
        add("refresh", "" + readInt());
        add("retry", "" + readInt());
        add("expire", "" + readInt());
        add("minimum", "" + readInt());
        break;
      case 13 :
        add("cpu", readString());
        add("os", readString());
        break;
      case 14 :
        add("responsible mailbox", readName());
        add("error mailbox", readName());
        break;
      case 15 :
        add("preference", "" + readShort());
        add("mail exchanger", readName());
        break;
      case 16 :
        while (position < end)
          add("text", readString());
        break;
      case 17 :
        add("mailbox", readName());
        add("text domain", readName());
        break;
      case 18 :
      case 21 :
        add("preference", "" + readShort());
        add("host", readName());
        break;
      case 33 :
        add("priority", "" + readShort());
        add("weight", "" + readShort());
        add("port", "" + readShort());
        add("target", readName());
        break;
      case 35 :
        add("order", "" + readShort());
        add("preference", "" + readShort());
        add("flags", readString());
        add("services", readString());
        add("regexp", readString());
        add("replacement", readName());
        break;
      default :
        add("data", StringUtil.toText(Arrays.copyOfRange(message, start, end)));
    }
  }

  private void add(String name, String value) {
    names.addElement(name);
    values.addElement(value);
  }

  private String address(int start, int length) {
    try {
      return InetAddress.getByAddress(Arrays.copyOfRange(message, start, start + length)).getHostAddress();
    } catch (UnknownHostException e) {
      return "";
    }
  }

  private int readShort() {
    int value = (message[position] & 0xFF) << 8 | (message[position + 1] & 0xFF);
    position += 2;
    return value;
  }

  private long readInt() {
    return ((long) readShort() << 16) | readShort();
  }

  private String readString() {
    int length = message[position++] & 0xFF;
    String text = StringUtil.toText(Arrays.copyOfRange(message, position, position + length));
    position += length;
    return text;
  }

  /** Reads a name at the current position, following compression pointers. */
  private String readName() {
    StringBuffer name = new StringBuffer();
    int ptr = position;
    int end = -1;
    for (int jumps = 0; ptr < message.length && message[ptr] != 0; ) {
      int length = message[ptr] & 0xFF;
      if ((length & 0xC0) != 0) {
        if (end < 0)
          end = ptr + 2;
        if (++jumps > message.length / 2)
          break;
        ptr = (length & 0x3F) << 8 | (message[ptr + 1] & 0xFF);
        continue;
      }
      if (name.length() > 0)
        name.append('.');
      name.append(StringUtil.toText(Arrays.copyOfRange(message, ptr + 1, Math.min(ptr + 1 + length, message.length))));
      ptr += 1 + length;
    }
    position = end >= 0 ? end : ptr + 1;
    return name.toString();
  }

  public String getDomain() {
    return domain;
  }

  public int getTtl() {
    return ttl;
  }

  public int getType() {
    return type;
  }

  public int getFieldCount() {
    return names.size();
  }

  public void selectField(int index) {
    if (index < 0 || index >= names.size())
      throw new CryptoException(221, "Invalid field index (out of range).");
    field = index;
  }

  public String getFieldName() {
    return (String) names.elementAt(field);
  }

  public byte[] getFieldValue() {
    return StringUtil.toBytes((String) values.elementAt(field));
  }

  /** The value of the named field; several fields of one name (TXT) are joined by spaces. */
  public byte[] getData(String fieldName) {
    StringBuffer data = new StringBuffer();
    for (int i = 0; i < names.size(); i++) {
      if (((String) names.elementAt(i)).equalsIgnoreCase(fieldName)) {
        if (data.length() > 0)
          data.append(' ');
        data.append((String) values.elementAt(i));
      }
    }
    return StringUtil.toBytes(data.toString());
  }
}
