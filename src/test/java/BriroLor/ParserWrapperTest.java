package BriroLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParserWrapperTest {
    static final String MAIN = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";

    /** Records the events as Worksheet receives them, reading attributes while an element starts. */
    static class Recorder implements ContentHandler {
        final List<String> events = new ArrayList<>();
        ParserWrapper wrapper;

        public void onStartElement(String uri, String name, String qualifiedName, boolean empty) {
            StringBuilder e = new StringBuilder("start " + name + " " + uri);
            for (int i = 0; i < wrapper.getFieldCount(); i++) {
                String prefix = wrapper.getFieldFormat(i);
                e.append(' ').append(prefix.length() > 0 ? prefix + ":" : "").append(wrapper.getFieldName(i))
                        .append('=').append(wrapper.getFieldAlias(i));
            }
            if (name.equals("c"))
                e.append(" r=").append(wrapper.lookupValue("r")).append(" t=").append(wrapper.lookupValue("t"))
                        .append(" s=").append(wrapper.lookupValue("s"));
            events.add(e.toString());
        }
        public void onEndElement(String uri, String name, String qualifiedName, boolean empty) { events.add("end " + name); }
        public void onCharacters(byte[] text) { events.add("text " + new String(text, StandardCharsets.UTF_8)); }
        public void onStartPrefixMapping(String prefix, String uri) { events.add("ns " + prefix + "=" + uri); }
        public void onEndPrefixMapping(String uri) { events.add("end ns " + uri); }
        public void onError(int code, String message) { events.add("error " + code); }
        public void onComment(String text) { }
        public void onEvalEntity(String name, String[] value) { }
        public void onIgnorableWhitespace(String text) { }
        public void onDeclaration(String text) { }
        public void onProcessingInstruction(String text) { events.add("pi " + text); }
        public void onSpecialSection(String sectionId, String text) { }
    }

    static Recorder parse(String xml, int chunk) {
        Recorder recorder = new Recorder();
        ParserWrapper wrapper = new ParserWrapper(recorder);
        recorder.wrapper = wrapper;
        wrapper.formatValue("CacheContent=false");
        wrapper.setOpen(false);
        for (int i = 0; i < xml.length(); i += chunk)
            wrapper.addField(xml.substring(i, Math.min(xml.length(), i + chunk)));
        wrapper.finish();
        return recorder;
    }

    @Test
    void worksheetPartIsReadThroughParserWrapper() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<worksheet xmlns=\"" + MAIN
                + "\" xmlns:x14ac=\"urn:ac\"><sheetData><row r=\"1\" x14ac:dyDescent=\"0.25\">"
                + "<c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\"/></row></sheetData></worksheet>";
        // Chunks of five characters split names, attributes and values, as XmlChunkReader may.
        assertEquals(List.of("pi xml version=\"1.0\" encoding=\"UTF-8\"",
                "ns =" + MAIN, "ns x14ac=urn:ac",
                "start worksheet " + MAIN, "start sheetData " + MAIN,
                "start row " + MAIN + " r=1 x14ac:dyDescent=0.25",
                "start c " + MAIN + " r=A1 t=s r=A1 t=s s=", "start v " + MAIN, "text 0", "end v", "end c",
                "start c " + MAIN + " r=B1 r=B1 t= s=", "end c",
                "end row", "end sheetData", "end worksheet", "end ns " + MAIN, "end ns urn:ac"),
                parse(xml, 5).events);
    }

    @Test
    void textReachesTheHandlerInTheDocumentEncoding() {
        Recorder recorder = parse("<si xmlns=\"" + MAIN + "\"><t>Grüße</t></si>", 3);
        assertEquals("text Grüße", recorder.events.get(3));
    }

    @Test
    void unbalancedEndTagAndUnknownOptionAreErrors() {
        AgentRuntimeException e = assertThrows(AgentRuntimeException.class, () -> parse("<a xmlns=\"u\"><b></a>", 50));
        assertEquals(201, ((DecodeException) e.getCause()).getCode());
        ParserWrapper wrapper = new ParserWrapper();
        assertInstanceOf(DecodeException.class, assertThrows(AgentRuntimeException.class, () -> wrapper.formatValue("NoSuchOption=1")).getCause());
        wrapper.formatValue("CacheContent=false");
        assertEquals("false", wrapper.formatValue("CacheContent"));
    }

    @Test
    void domIsNavigatedByXPath() {
        XmlParser parser = new XmlParser(null, null);
        parser.setBuildDom(true);
        parser.parse("<Relationships xmlns=\"urn:r\"><Relationship Id=\"rId1\"/><Relationship Id=\"rId2\">x<b>y</b></Relationship></Relationships>", true);
        assertEquals("/Relationships", parser.getXPath());
        parser.setXPath("Relationship[2]");
        assertEquals("rId2", parser.getAttribute("Id"));
        assertEquals("x", parser.getNodeContent());
        assertEquals("xy", parser.getNodeValue());
        assertEquals("<Relationship Id=\"rId2\">x<b>y</b></Relationship>", parser.getSelectedValue());
        parser.setXPath("../[1]");
        assertEquals("rId1", parser.getAttribute("Id"));
        assertEquals(false, parser.hasXPath("/Relationships/Other"));
        assertThrows(DecodeException.class, () -> parser.setXPath("/Other"));
    }
}
