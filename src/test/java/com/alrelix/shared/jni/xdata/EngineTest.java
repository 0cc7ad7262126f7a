/*
 * Drives the native engine over a sample interchange, a broken copy and a guideline: parsing X12
 * into XData and a node tree, validation and its audit findings, guideline sources and .tgl
 * conversion, the ways data can be supplied, parameter lookup across engine, system and registry
 * levels, raw-data and parser cursors, and failures. Engines are configured before Execute, and
 * GetXData, GetDataStructure and GetAudit are read afterwards. The static validate helper is
 * reused by TranslationTest.
 */
package com.alrelix.shared.jni.xdata;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.StringHolder;

import com.alrelix.shared.jni.JNIException;

/** Part 1 of the engine: data, guidelines, parsing, validation, audits and the data tree. */
class EngineTest {
    /**
     * The paths resolve against the working directory, which must hold examples/.
     */
    static final String SAMPLE = "examples/101.dat", BROKEN = "examples/101-broken.dat", GDL = "examples/101.ecs";

    /**
     * Sets guideline, then data, on a fresh engine and runs it; returning the engine lets callers
     * read its audit or register clients and run it again.
     */
    static IECXEngine validate(String data) throws Exception {
        IECXEngine e = new IECXEngine(false);
        e.SetGuideline(GuidelineHelper.CreateFileGdlSrc(GDL));
        e.SetData(DataHelper.CreateFileDataCase(data));
        e.Execute();
        return e;
    }

    @Test
    void parsesX12IntoTreeAndXData() throws Exception {
        INativeToXData n = new INativeToXData(false);
        n.SetDataFile(SAMPLE);
        // The node tree exists only after Execute; before it GetDataStructure returns null.
        assertNull(n.GetDataStructure());
        n.Execute();
        Map xdata = n.GetXData();
        assertEquals(1, xdata.size());
        // Documents are keyed by interchange control number; the sample holds one interchange,
        // 000024588.
        String doc = (String) xdata.get("000024588");
        // The Interchange element records the input's delimiters as attributes, with the
        // apostrophe terminator escaped as &apos;.
        assertTrue(doc.contains("<Interchange ElementSeparator=\"~\" ComponentSeparator=\"+\" SegmentTerminator=\"&apos;\">"), doc);
        assertTrue(doc.contains("\n<DTM><DTM01>002</DTM01><DTM02>20000717</DTM02></DTM>\n"), doc);
        IDataNode root = n.GetDataStructure();
        assertEquals("Received", root.get_Name());
        // The Received root holds one child per segment, 15 in the sample, indexed from 0: child 3
        // is BGN, child 4 is DTM and child 13 is GE.
        assertEquals(15, root.get_ChildrenCount());
        IDataNode bgn = root.get_Child(3);
        assertEquals("BGN", bgn.get_Name());
        StringHolder v = new StringHolder();
        // get_Property fills the StringHolder and returns whether the element was found.
        assertTrue(bgn.get_Property("BGN02", v));
        assertEquals("123A", v.value);
        assertEquals(0, n.GetAudit().GetErrorCount());
    }

    @Test
    void validatesAgainstGuidelineAndReportsFindings() throws Exception {
        IAudit audit = validate(BROKEN).GetAudit();
        // The broken file yields two findings in this order: the unrecognized N9 segment, then the
        // missing BGN.
        assertEquals(2, audit.GetErrorCount());
        IECActionError unknown = audit.GetErrorObj(0);
        assertEquals("Unrecognized segment N9 at position 5 (guideline 101.ecs)", unknown.GetDescription());
        assertEquals("Syntax", unknown.GetSeverityCategoryName());
        assertEquals("N9~01~Reference", unknown.GetData());
        assertEquals("Guideline", unknown.GetGdlNode().GetClassName());

        // GetDataObj gives the offending segment's raw data; its parent is the whole input, whose
        // own parent is null, and the segment's offset is its index in that input.
        ISimpleRawData seg = unknown.GetDataObj();
        assertEquals("N9~01~Reference", seg.GetData());
        ISimpleRawData whole = seg.GetParent();
        assertEquals(Files.readString(Path.of(BROKEN)), whole.GetData());
        assertEquals(whole.GetData().indexOf("N9~"), seg.GetOffset());
        assertNull(whole.GetParent());

        IECActionError missing = audit.GetErrorObj(1);
        assertEquals("Missing mandatory segment", missing.GetBriefDescription());
        assertEquals(2, missing.GetSeverityCategory());
        IGdlBase bgn = missing.GetGdlNode();
        assertEquals("101.ecs/BGN", bgn.GetUniqueName());
        assertEquals("101.ecs", bgn.Getparent().GetID());
        GdlNodeProperties props = bgn.GetProperties();
        assertEquals("4", props.GetSequence());
        assertTrue(props.IsMandatory());
        // With gdl_context, GetErrObjStr returns the guideline line behind finding 1 instead of
        // data text.
        assertEquals("BGN M 1", audit.GetErrObjStr(1, IAudit.gdl_context));

        String report = audit.GetReport();
        // A report with findings has a DataReport root carrying the audit GUID, data path and
        // count; one without findings is a single self-closed Report element ending in a newline.
        assertTrue(report.startsWith("<DataReport GUID=\"" + audit.GetGUID() + "\" Data=\"" + BROKEN + "\" ErrorCount=\"2\">"), report);
        assertTrue(report.contains("Segment=\"N9\" Position=\"5\" Severity=\"Error\" SnipType=\"1\" Category=\"Syntax\">"), report);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        audit.GetReport(out);
        // The stream overload writes the same report encoded as UTF-16.
        assertEquals(report, out.toString("UTF-16"));
        IAudit good = validate(SAMPLE).GetAudit();
        assertEquals("<Report GUID=\"" + good.GetGUID() + "\" Data=\"" + SAMPLE + "\" ErrorCount=\"0\"/>\n", good.GetReport());
    }

    @Test
    void guidelineSourcesAndTgl(@TempDir Path dir) throws Exception {
        IECXEngine e = new IECXEngine(false);
        // A blob guideline is given a name and its bytes, and that name appears in descriptions
        // where a file name would; this two-line guideline makes the sample's GS at position 2 a
        // finding.
        e.SetGuideline(GuidelineHelper.CreateBlobGdlSrc("mini", "ISA M 1\nGS O 1 X\n".getBytes()));
        e.SetData(DataHelper.CreateFileDataCase(SAMPLE));
        e.Execute();
        assertEquals("Excluded segment GS at position 2 (guideline mini)", e.GetAudit().GetErrorObj(0).GetDescription());

        Path ecs = dir.resolve("101.ecs");
        Files.copy(Path.of(GDL), ecs);
        // createTgl writes a .tgl with the same base name beside the .ecs and returns true; it
        // returns false for a missing file and for a data file.
        assertTrue(new Ecs2Tgl().createTgl(ecs.toString()));
        assertTrue(Files.readString(dir.resolve("101.tgl")).startsWith("1 ISA 1 1 1\n2 GS 1 1 1\n"));
        assertFalse(new Ecs2Tgl().createTgl(dir.resolve("none.ecs").toString()));
        assertFalse(new Ecs2Tgl().createTgl(SAMPLE));
    }

    @Test
    void dataCasesCarryTheSameData() throws Exception {
        byte[] bytes = Files.readAllBytes(Path.of(SAMPLE));
        // File, byte blob, ISO-8859-1 string and input stream cases are all built from the same
        // bytes, so each parse must give a root whose raw data has the full byte length.
        IXEUnknown[] cases = {
            DataHelper.CreateFileDataCase(SAMPLE),
            DataHelper.CreateBlobDataCase("b", bytes),
            DataHelper.CreateCBlobDataCase("c", new String(bytes, "ISO-8859-1")),
            DataHelper.CreateStreamDataCase("s", new ByteArrayInputStream(bytes)),
        };
        for (IXEUnknown c : cases) {
            INativeToXData n = new INativeToXData(false);
            n.SetData(c);
            n.Execute();
            assertEquals(bytes.length, n.GetDataStructure().get_NodeData().get_Size());
        }
    }

    @Test
    void nodesSeeEngineSystemAndRegistrySettings(@TempDir Path dir) throws Exception {
        Path reg = dir.resolve("reg.txt");
        Files.writeString(reg, "Partner=registry\nRegOnly=r\n");
        XESystem.SetRegistryPath(reg.toString());
        XESystem.SetParam("Partner", "system");
        INativeToXData n = new INativeToXData(false);
        n.SetDataFile(SAMPLE);
        n.Execute();
        IDataNode node = n.GetDataStructure().get_Child(0);
        // The engine value is set after Execute yet the node sees it, so parameters are read at
        // lookup time, and the engine level wins over system and registry values of the same name.
        n.SetParam("Partner", "engine");
        StringHolder v = new StringHolder();
        assertTrue(node.get_GlobalProperty("Partner", v));
        assertEquals("engine", v.value);
        // A name only the registry file defines still resolves; an undefined name returns false.
        assertTrue(node.get_GlobalProperty("RegOnly", v));
        assertEquals("r", v.value);
        assertFalse(node.get_GlobalProperty("Nothing", v));
    }

    @Test
    void walksNodesRawDataAndParserData() throws Exception {
        INativeToXData n = new INativeToXData(false);
        n.SetDataFile(SAMPLE);
        n.Execute();
        IDataNode root = n.GetDataStructure();
        IDataNode dtm = root.get_Child(4);
        assertEquals("Received", dtm.get_ParentNode().get_Name());
        assertNull(root.get_ParentNode());
        CRawData raw = dtm.get_NodeData();
        assertEquals("DTM~002~20000717".length(), raw.get_Size());
        assertEquals(raw.get_StartPos(), raw.get_Offset());
        assertEquals('D', raw.charAt(0));
        // The segment's parent is the whole 635-character input, which has no parent.
        assertEquals(635, raw.get_Parent().get_Size());
        assertNull(raw.get_Parent().get_Parent());
        assertEquals("ISA", new String(new char[] {root.get_HeaderData().charAt(0), 'S', 'A'}));
        // CRawData.add joins two raw ranges, here DTM and GE, into one whose characters are the
        // two segments back to back.
        assertEquals("DTM~002~20000717GE~1~1005", charsOf(CRawData.add(raw, root.get_Child(13).get_NodeData())));

        CParserData p = raw.get_ParserData();
        assertEquals("DTM", p.get_Name());
        assertTrue(p.is_Initialized());
        assertEquals('D', p.get());
        assertEquals('T', p.get_Next());
        // Moving to the last character returns 1; from there get_NextPos is -1 and get_Next
        // throws.
        assertEquals(1, p.set_CurPos(p.get_Size() - 1));
        assertTrue(p.is_Last());
        assertEquals(-1, p.get_NextPos());
        assertThrows(JNIException.class, p::get_Next);
        // Index 15 is one past the last of the 15 children.
        assertThrows(JNIException.class, () -> root.get_Child(15));
    }

    /**
     * Copies a raw range into a char array sized by get_Size; get_Data must report success.
     */
    private static String charsOf(CRawData r) throws Exception {
        char[] c = new char[r.get_Size()];
        assertTrue(r.get_Data(c, c.length));
        return new String(c);
    }

    @Test
    void xdataPairsEachKeyWithItsDocument() throws Exception {
        String one = Files.readString(Path.of(SAMPLE), java.nio.charset.StandardCharsets.ISO_8859_1);
        INativeToXData n = new INativeToXData(false);
        // Two interchanges in one string, the second with its control number changed, give two
        // documents keyed by their own numbers.
        n.SetData(one + one.replace("000024588", "000000777"));
        n.Execute();
        Map xdata = n.GetXData();
        assertEquals(2, xdata.size());
        assertTrue(((String) xdata.get("000000777")).contains("<IEA02>000000777</IEA02>"));
        assertTrue(((String) xdata.get("000024588")).contains("<IEA02>000024588</IEA02>"));
    }

    @Test
    void executeWithoutSelectorIsRefused() throws Exception {
        // Engines from the no-argument constructors have no selector, so Execute throws
        // NullPointerException, for INativeToXData with this message.
        assertEquals("Selector not set!", assertThrows(NullPointerException.class, () -> new INativeToXData().Execute()).getMessage());
        IECXEngine e = new IECXEngine();
        assertThrows(NullPointerException.class, e::Execute);
        assertThrows(NullPointerException.class, () -> e.Execute(null));
        assertThrows(NullPointerException.class, () -> new IAckCreator().Execute());
    }

    @Test
    void missingFileGivesItsCode() throws Exception {
        INativeToXData n = new INativeToXData(false);
        n.SetDataFile("examples/none.dat");
        JNIException e = assertThrows(JNIException.class, n::Execute);
        // A missing data file fails at Execute with code 2, which the message repeats in its
        // RESULT prefix; a missing guideline already fails at creation with code 2.
        assertEquals(2, e.getErrorCode());
        assertTrue(e.getMessage().startsWith("Execute failed: RESULT[2] ["), e.getMessage());
        assertEquals(2, assertThrows(JNIException.class, () -> GuidelineHelper.CreateFileGdlSrc("none.ecs")).getErrorCode());
    }

    @Test
    void destroyFreesOnceAndTerminateDestroysLiveObjects() throws Exception {
        INativeToXData n = new INativeToXData(false);
        n.Destroy();
        // A second Destroy is accepted; any later call on the object fails with code 1.
        n.Destroy();
        assertEquals(1, assertThrows(JNIException.class, () -> n.SetMode(1)).getErrorCode());

        IECXEngine e = new IECXEngine(false);
        IXEUnknown data = DataHelper.CreateFileDataCase(SAMPLE);
        XESystem.XEStart();
        // After XETerminate, the engine and data case created earlier can no longer be used.
        XESystem.XETerminate();
        assertThrows(JNIException.class, () -> e.SetData(data));
        assertThrows(JNIException.class, e::Execute);
    }
}
