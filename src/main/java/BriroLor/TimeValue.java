/*
 * Holds an ASN.1 time string and encodes it under tag 23 (UTCTime) or 0x18 (GeneralizedTime).
 * refreshValue takes the current UTC time and picks the tag from the string's length. decode keeps
 * whatever tag the input carried.
 */
package BriroLor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class TimeValue extends EncodableBase {
    String value = "";

    public TimeValue() {
        tag = 23;
    }

    public TimeValue(String value) {
        tag = 23;
        this.value = value;
    }

    public void refreshValue() {
        value = currentUtcTime();
        if (value.length() == 13) {
            tag = 23; // two-digit year form
        } else {
            tag = 0x18; // four-digit year form, used from 2050 on
        }
    }

    /**
     * Formats the current time twice in GMT. A year below 2050 gives the 13-character yyMMddHHmmss
     * form with Z, and a later year gives the 15-character form with a four-digit year.
     */
    private static String currentUtcTime() {
        DateFormat df2k = new SimpleDateFormat("yyMMddHHmmss");
        df2k.setTimeZone(TimeZone.getTimeZone("GMT"));

        String pre2k = df2k.format(new Date()) + "Z";

        DateFormat post2000 = new SimpleDateFormat("yyyyMMddHHmmss");
        post2000.setTimeZone(TimeZone.getTimeZone("GMT"));

        String post2k = post2000.format(new Date()) + "Z";

        if (post2k.substring(0, 4).compareTo("2050") < 0) {
            return pre2k;
        } else {

            return post2k;
        }
    }

    @Override
    public void encode(BerBuffer buf) throws CryptoException2 {
        buf.writeTagged(ByteUtils.toBytes(value), tag);
    }

    @Override
    public void decode(BerBuffer buf) throws CryptoException2 {
        value = ByteUtils.toText(buf.readValue());
        // The tag comes from the input, so a decoded value is encoded again under the same tag.
        tag = buf.lastTag();
    }
}
