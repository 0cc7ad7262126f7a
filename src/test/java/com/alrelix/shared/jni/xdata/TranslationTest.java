/*
 * Covers the stages after parsing: turning XData back into X12, building acknowledgements from an
 * audit, clients registered on a parse, selectors that receive the committed XData map,
 * per-document encodings in a batch, and logical-data helpers that split a run into clean data and
 * a status report. sample() reads the input as ISO-8859-1 so comparisons are byte-exact.
 */
package com.alrelix.shared.jni.xdata;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alrelix.shared.jni.JNIException;

/** Part 2 of the engine: XData to X12, acknowledgements, clients, selectors and logical data. */
class TranslationTest {
    static final String SAMPLE = EngineTest.SAMPLE;

    static String sample() throws Exception { return Files.readString(Path.of(SAMPLE), StandardCharsets.ISO_8859_1); }

    /**
     * A null client skips registration; otherwise the client is attached before Execute so it
     * takes part in the run.
     */
    static INativeToXData parse(IXEUnknown client) throws Exception {
        INativeToXData n = new INativeToXData(false);
        if (client != null) n.RegisterClient(client);
        n.SetDataFile(SAMPLE);
        n.Execute();
        return n;
    }

    @Test
    void turnsXDataBackIntoX12() throws Exception {
        String xdata = (String) parse(null).GetXData().get("000024588");
        IXDataToNative x = new IXDataToNative(false);
        x.SetXData(xdata.getBytes(StandardCharsets.UTF_8));
        // A second SetXData adds a document instead of replacing the first: the valid one gives
        // back the sample, and the bare Interchange gives no output but one audit finding.
        x.SetXData("<Interchange/>".getBytes());
        x.Execute();
        assertArrayEquals(new String[] {sample()}, x.GetNative());
        IAudit audit = x.GetAudit();
        assertEquals(1, audit.GetErrorCount());
        assertEquals("Not an XData document", audit.GetErrorObj(0).GetDescription());
    }

    @Test
    void acknowledgesSampleAndBrokenData() throws Exception {
        IAckCreator ack = new IAckCreator(false);
        // Parameters set on the creator appear as attributes of the acknowledgement root.
        ack.SetParam("Sender", "ME");
        ack.SetAudit(EngineTest.validate(SAMPLE).GetAudit());
        ack.Execute();
        assertTrue(ack.GetAckXData()[0].contains("Status=\"Accepted\" ErrorCount=\"0\" Sender=\"ME\">\n</Acknowledgment>"), ack.GetAckXData()[0]);
        // The same creator is reused with a new audit, and index 0 then holds the rejected
        // acknowledgement.
        ack.SetAudit(EngineTest.validate(EngineTest.BROKEN).GetAudit());
        ack.Execute();
        String doc = ack.GetAckXData()[0];
        assertTrue(doc.contains("Status=\"Rejected\" ErrorCount=\"2\""), doc);
        // The missing BGN is reported at position 0 with its brief description.
        assertTrue(doc.contains("<Error Segment=\"BGN\" Position=\"0\" Severity=\"Error\">Missing mandatory segment</Error>"), doc);
        // Execute with no audit set fails with code 5.
        assertEquals(5, assertThrows(JNIException.class, () -> new IAckCreator(false).Execute()).getErrorCode());
    }

    @Test
    void xdataCreatorReceivesTheDocuments() throws Exception {
        IXDataCreator creator = new IXDataCreator();
        // With envelope handling suppressed, the captured document starts at ST and holds no ISA
        // or IEA.
        creator.SuppressEnvelopeHandling();
        parse(creator);
        assertEquals(1, creator.GetXDataCount());
        assertEquals("000024588", creator.GetKey(0));
        String doc = creator.PopFrontXData();
        assertTrue(doc.contains("\n<ST><ST01>101</ST01>") && !doc.contains("<ISA>") && !doc.contains("<IEA>"), doc);
        // PopFrontXData removes documents from the front and returns null once none are left.
        assertNull(creator.PopFrontXData());
    }

    @Test
    void jniSelectorCommitsAndLooksUp() throws Exception {
        JniSelector s = new JniSelector();
        // doLookup returns false for null, for an empty criteria map and when no committed record
        // matches.
        assertFalse(s.doLookup(null));
        s.doCommit(new HashMap());
        assertFalse(s.doLookup(new HashMap()));
        s.doCommit(Map.of("Partner", "A", "Id", "1"));
        s.doCommit(Map.of("Partner", "B", "Id", "2"));
        // A lookup selects a committed record holding the given pair and makes it current for
        // getValue: Partner B selects the record with Id 2.
        assertTrue(s.doLookup(Map.of("Partner", "B")));
        assertEquals("2", s.getValue("Id"));
        assertFalse(s.doLookup(Map.of("Partner", "C")));
        // Bytes written to getStream become the current record's value for that name.
        s.getStream("Id").write("streamed".getBytes());
        assertEquals("streamed", s.getValue("Id"));
        // 12a is refused and 000000999 stays; getNextControlNumber adds one and keeps nine digits,
        // so 999 + 1 gives 000001000.
        assertTrue(s.setControlNumber("ISA", "000000999"));
        assertFalse(s.setControlNumber("ISA", "12a"));
        assertEquals("000001000", s.getNextControlNumber("ISA"));
        // The clone carries the committed records, so it can look up Id 1 and read Partner A.
        ISelector copy = s.cloneSelector();
        assertTrue(copy.doLookup(Map.of("Id", "1")));
        assertEquals("A", copy.getValue("Partner"));
    }

    /** A caller's own selector: keeps what is committed. */
    static class Recorder implements ISelector {
        /**
         * doCommit appends each map in call order; the other methods only return false, null or
         * the selector itself.
         */
        final List<Map> commits = new ArrayList<>();
        public boolean doLookup(Map m) { return false; }
        public String getValue(String n) { return null; }
        public byte[] getValueBlob(String n) { return null; }
        public void doCommit(Map m) { commits.add(m); }
        public void reset() {}
        public ISelector cloneSelector() { return this; }
        public OutputStream getStream(String n) { return null; }
        public boolean setControlNumber(String n, String v) { return false; }
        public String getNextControlNumber(String n) { return null; }
    }

    @Test
    void selectorsReceiveTheCommit() throws Exception {
        Recorder mine = new Recorder();
        INativeToXData n = new INativeToXData();
        n.SetSelector(mine);
        // ACTION_XD_COMMIT, OR-ed into the mode, hands the run's XData map to the selector, so the
        // one recorded commit equals GetXData.
        n.SetMode(XEMode.ACTIONS_PLVX | XEMode.ACTION_XD_COMMIT);
        n.SetDataFile(SAMPLE);
        n.Execute();
        assertEquals(List.of(n.GetXData()), mine.commits);

        Recorder other = new Recorder();
        IXDataToNative x = new IXDataToNative(true);
        x.SetXData(((String) n.GetXData().get("000024588")).getBytes(StandardCharsets.UTF_8));
        // Created with true and given no selector, this engine refuses Execute with
        // NullPointerException.
        assertThrows(NullPointerException.class, x::Execute);
        // SetSelectors adds rather than replaces: both selectors receive the same commit, giving
        // mine its second map.
        x.SetSelectors(mine);
        x.SetSelectors(other);
        x.SetMode(XEMode.ACTIONS_PLVN | XEMode.ACTION_XD_COMMIT);
        x.Execute();
        assertEquals(2, mine.commits.size());
        assertEquals(mine.commits.get(1), other.commits.get(0));
    }

    @Test
    void batchDocumentsAreEncodedByTheirDeclaration() throws Exception {
        String xdata = ((String) parse(null).GetXData().get("000024588")).replace("<N102>Name</N102>", "<N102>N\u00e9e</N102>");
        String latin = xdata.replace("encoding=\"UTF-8\"", "encoding=\"ISO-8859-1\"");
        // Only the declared encoding differs; both batch documents must come out as the same X12
        // with é intact.
        String utf16 = xdata.replace("encoding=\"UTF-8\"", "encoding=\"UTF-16\"");
        IXDataToNative x = new IXDataToNative(false);
        x.SetXDataBatch(new String[] {latin, utf16});
        x.Execute();
        String expected = sample().replace("N1~01~Name", "N1~01~N\u00e9e");
        assertArrayEquals(new String[] {expected, expected}, x.GetNative());
    }

    @Test
    void logicalDataHelperModes() throws Exception {
        String status = "<LogicalData Segments=\"15\">\n<Node Path=\"Received/ISA\" Status=\"Valid\"/>";
        // SPLITDATA_REPORT keeps the input as clean data, UTF-16 with the one-argument
        // constructor, plus a per-node status report.
        LogicalDataHelper ld = new LogicalDataHelper(LogicalDataHelper.LDRM_SPLITDATA_REPORT);
        parse(ld.getListener());
        assertEquals(sample(), new String(ld.getCleanData(), "UTF-16"));
        assertTrue(ld.getReport().startsWith(status));  // the second stream, kept from getCleanData

        // The ANSI charset makes both the report and the clean data single-byte ISO-8859-1.
        ld = new LogicalDataHelper(LogicalDataHelper.LDRM_SPLITDATA_REPORT, LogicalDataHelper.ANSI);
        parse(ld.getListener());
        assertTrue(ld.getReport().startsWith(status));
        assertEquals(sample(), new String(ld.getCleanData(), StandardCharsets.ISO_8859_1));

        // REPORT_NOSTATUS_NODATA drops the Status attributes and leaves the clean data empty.
        ld = new LogicalDataHelper(LogicalDataHelper.LDRM_REPORT_NOSTATUS_NODATA, LogicalDataHelper.ANSI);
        parse(ld.getListener());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ld.getReport(out);
        assertTrue(out.toString("ISO8859_1").startsWith("<LogicalData Segments=\"15\">\n<Node Path=\"Received/ISA\"/>"), out.toString());
        assertEquals(0, ld.getCleanData().length);

        // SPLITDATA_NOREPORT keeps the clean data and gives an empty report.
        ld = new LogicalDataHelper(LogicalDataHelper.LDRM_SPLITDATA_NOREPORT);
        parse(ld.getListener());
        assertEquals("", ld.getReport());
        assertEquals(sample(), new String(ld.getCleanData(), "UTF-16"));
        // A mode value of 6 is refused with JNIException.
        assertThrows(JNIException.class, () -> new LogicalDataHelper(6));
    }

    @Test
    void logicalDataHelper2SplitsSegments() throws Exception {
        LogicalDataHelper2 ld = new LogicalDataHelper2(LogicalDataHelper2.ANSI);
        INativeToXData n = parse(ld.getListener());
        IECXEngine e = EngineTest.validate(EngineTest.BROKEN);
        // The listener, already on the sample parse, is added to a rerun of the broken file, so
        // its report marks N9 invalid; it is then detached from the first engine.
        e.RegisterClient(ld.getListener());
        e.Execute();
        n.UnregisterClient(ld.getListener());
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        // execute writes the node report and fills results indexed 0 to 14; getResult by index
        // returns the node path and writes its segment, and by path returns whether it was found.
        ld.execute(report);
        assertTrue(report.toString("ISO8859_1").contains("<Node Path=\"Received/N9\" Status=\"Invalid\"/>"), report.toString());
        assertEquals(15, ld.getResultCount());
        ByteArrayOutputStream seg = new ByteArrayOutputStream();
        assertEquals("Received/N9", ld.getResult(4, seg));
        assertEquals("N9~01~Reference", seg.toString("ISO8859_1"));
        seg.reset();
        assertTrue(ld.getResult("Received/DTM", seg));
        assertEquals("DTM~002~20000717", seg.toString("ISO8859_1"));
        assertFalse(ld.getComplexResult("Received/DTM", 1, seg));
        // Index 15 is past the last of the 15 results.
        assertThrows(JNIException.class, () -> ld.getResult(15, seg));
    }
}
