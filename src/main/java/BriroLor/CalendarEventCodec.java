/*
 * Encodes and decodes a calendar event as one element with tag 48. The element holds the header,
 * time and recurrence sections in that order, followed by an alarm set with tag 160 only when that
 * set is present. Decoding reads the parts in the same order and marks the alarm set present
 * exactly when the next tag is 160.
 */
package BriroLor;

class CalendarEventCodec extends EncodableBase {

    HeaderSection propsPart = new HeaderSection();
    TimeSection timePart = new TimeSection();
    RecurrenceSection recurPart = new RecurrenceSection();
    SetOfAttributes alarmPart = new SetOfAttributes();

    public CalendarEventCodec() {
        tag = 48;

        // The alarm set starts absent, so encode leaves it out until it is marked present.
        alarmPart.setPresent(false);
        alarmPart.tag = 160;
    }

    @Override
    public void encode(BerBuffer buf) throws MessageException {
        BerBuffer tempBuf = new BerBuffer();

        propsPart.writeTo(tempBuf);
        timePart.writeTo(tempBuf);
        recurPart.writeTo(tempBuf);

        if (alarmPart.isPresent() == true) {
            alarmPart.setTag(160);
            alarmPart.writeTo(tempBuf);
        }

        tempBuf.wrap(tag);
        buf.append(tempBuf.getBuffer(), tempBuf.getOffset(), tempBuf.getLength(), tempBuf.getLimit());
    }

    @Override
    public void decode(BerBuffer buf) throws MessageException {
        BerBuffer inner = buf.openNested();
        readHeader(inner);

        propsPart.readFrom(inner);
        timePart.readFrom(inner);
        recurPart.readFrom(inner);

        int nextTag = inner.peekTag();
        if (nextTag == 160) {
            alarmPart.setPresent(true);
            alarmPart.readFrom(inner);
        } else {
            alarmPart.setPresent(false);
        }

        inner.finish();
    }
}
