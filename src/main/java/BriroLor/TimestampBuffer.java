/*
 * Eight-byte digit buffer filled by StampCodec, together with time values, prefix, suffix, label
 * and a dirty flag.
 */
package BriroLor;

class
TimestampBuffer {
    public TimestampBuffer () {
        timestamp = new byte[8];
        byte[] tsCopy = new byte[3];
        tsCopy[0] = 0x36;
        tsCopy[1] = 0x34;
        tsCopy[2] = 0x34;

        // The buffer is filled from three fixed bytes when the object is built.
        loadBytes (tsCopy);
    }


    void loadBytes (byte[] stamp) {
        StampCodec.fill (stamp, timestamp);
    }

    /**
     * At positions 4 to 6, a digit above '0' has its low bit set, which makes it odd. For example,
     * '4' becomes '5' and '7' stays '7'. A '0', or any byte below '0', is left unchanged.
     */
    void roundDigits () {
        if (((timestamp[4] - '0') > 0)) timestamp[4] = (byte)('0' + ((timestamp[4] - '0') | 1));
        if (((timestamp[5] - '0') > 0)) timestamp[5] = (byte)('0' + ((timestamp[5] - '0') | 1));
        if (((timestamp[6] - '0') > 0)) timestamp[6] = (byte)('0' + ((timestamp[6] - '0') | 1));
    }


    public byte[] timestamp;
    public long expiry;
    public long accessTime;
    public long lastTime;
    public long createdTime;
    public String prefix = "";
    public String suffix = "";
    public String label;
    public boolean dirty = false;
}
