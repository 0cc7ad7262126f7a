/*
 * Exercises XmlToHtml.main, which takes a report path, an output path and either the word config
 * or an XSL file path, and the convert overloads that apply an XSL to a string or to streams. With
 * config the stylesheet is picked by the report's root: a Report with no errors or a DataReport
 * with Error rows, and a trailing /S adds SnipType and Severity columns.
 */
package com.alrelix.shared.jni.XETools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlToHtmlTest {
    static final String GOOD = "<Report GUID=\"G0\" Data=\"good.dat\" ErrorCount=\"0\"/>";
    static final String BAD = "<DataReport GUID=\"G1\" Data=\"bad.dat\" ErrorCount=\"1\">"
        + "<Error GUID=\"E1\" Segment=\"N9\" Position=\"5\" Severity=\"Error\" SnipType=\"1\" Category=\"Syntax\">Unrecognized segment</Error>"
        + "</DataReport>";
    static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:output method=\"text\"/><xsl:template match=\"/*\">data=<xsl:value-of select=\"@Data\"/></xsl:template></xsl:stylesheet>";

    @TempDir Path dir;

    /**
     * The snip/severity setting is static, so it is reset before every test; otherwise one test's
     * setting could change another's output.
     */
    @BeforeEach
    void noColumns() { XmlToHtml.SetSnipSeverity(false); }

    /**
     * Writes the report in the given charset, runs main with config and any extra flags after it,
     * and returns the produced HTML.
     */
    private String run(String report, String charset, String... extra) throws Exception {
        Path xml = dir.resolve("r.xml"), html = dir.resolve("r.html");
        Files.write(xml, report.getBytes(charset));
        String[] args = new String[3 + extra.length];
        args[0] = xml.toString(); args[1] = html.toString(); args[2] = "config";
        System.arraycopy(extra, 0, args, 3, extra.length);
        XmlToHtml.main(args);
        return Files.readString(html);
    }

    @Test
    void picksStylesheetByReportForm() throws Exception {
        String good = run(GOOD, "UTF-8");
        assertTrue(good.contains("good.dat") && good.contains("G0") && good.contains("no errors"), good);
        // Writing the DataReport as UTF-16 checks that the report is read by its own encoding.
        String bad = run(BAD, "UTF-16");
        assertTrue(bad.contains("<td>N9</td>") && bad.contains("<td>5</td>") && bad.contains("Unrecognized segment"), bad);
        // Without /S, SnipType stays out of the page even though the Error element carries it.
        assertFalse(bad.contains("SnipType"), bad);
    }

    @Test
    void slashSAddsSnipTypeAndSeverity() throws Exception {
        String html = run(BAD, "UTF-8", "/S");
        assertTrue(html.contains("<th>SnipType</th><th>Severity</th>"), html);
        assertTrue(html.contains("<td>1</td><td>Error</td>"), html);
    }

    @Test
    void convertsWithAnXslFile() throws Exception {
        Path xsl = dir.resolve("t.xsl"), xml = dir.resolve("r.xml"), out = dir.resolve("o.txt");
        Files.writeString(xsl, XSL);
        Files.writeString(xml, BAD);
        // With an XSL path as the third argument, main applies that stylesheet and writes its
        // plain-text output.
        XmlToHtml.main(new String[] {xml.toString(), out.toString(), xsl.toString()});
        assertEquals("data=bad.dat", Files.readString(out));
        // The string overload returns the transformed text; the stream overload writes it to the
        // given stream.
        assertEquals("data=good.dat", XmlToHtml.convert(GOOD, xsl.toString()));
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        XmlToHtml.convert(new ByteArrayInputStream(GOOD.getBytes(StandardCharsets.UTF_8)),
            new ByteArrayInputStream(XSL.getBytes(StandardCharsets.UTF_8)), html);
        assertEquals("data=good.dat", html.toString(StandardCharsets.UTF_8));
    }
}
