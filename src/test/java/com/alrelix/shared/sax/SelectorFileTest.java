/*
 * Reads the selector XML file into an INode tree with ParserTools and checks lookup, listing,
 * editing and writing of that tree. FindXMLElement searches by element name and, optionally,
 * attribute name and value; SaveMapSelector lists names and attribute values but not text; SelNode
 * edits attributes, children and values and writes indented, escaped XML. A DOCTYPE naming an
 * absent DTD is skipped without errors, while malformed XML raises SAXException.
 */
package com.alrelix.shared.sax;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

class SelectorFileTest {
    static final String SELECTOR = "examples/selector.xml";

    /**
     * Serializes a node with toStream and returns the text in the platform charset.
     */
    private static String stream(INode n) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        n.toStream(out);
        return out.toString();
    }

    @Test
    void readsAndFindsElements() throws Exception {
        INode root = ParserTools.InitializeXML(SELECTOR);
        assertEquals("Item", root.GetNameNode());
        INode receiver = ParserTools.FindXMLElement(root, "Group", "name", "Receiver");
        assertEquals("Receiver", receiver.GetAttrValbyName("name"));
        // GetParent of the Receiver group returns the root object itself.
        assertSame(root, receiver.GetParent());
        // With empty element and attribute names, the value alone finds the Sender group; all
        // three empty finds nothing.
        assertEquals("Sender", ParserTools.FindXMLElement(root, "", "", "Sender").GetAttrValue(0));
        // With only an element name, the first Group, Sender, is returned.
        assertEquals("Sender", ParserTools.FindXMLElement(root, "Group").GetAttrValue(0));
        assertNull(ParserTools.FindXMLElement(root, "Group", "name", "Nobody"));
        assertNull(ParserTools.FindXMLElement(root, "", "", ""));

        INode sender = ParserTools.FindXMLElement(root, "Group", "name", "Sender");
        // An element name plus an attribute name, with no value, finds the lookup element.
        INode lookup = ParserTools.FindXMLElement(sender, "lookup", "linkName");
        // The &amp; in the file is decoded to a plain &.
        assertEquals("a & b", lookup.GetValue().trim());
        INode property = ParserTools.FindXMLElement(sender, "property", "ResolvePath", "Received/ISA");
        assertEquals("ISA06", property.GetAttrValbyName("type"));
    }

    @Test
    void listsNodesAttributesAndValues() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ParserTools.SaveMapSelector(ParserTools.InitializeXML(SELECTOR), out);
        String listing = out.toString();
        // The listing gives each element as Nodename, then a_name per attribute after a tab and
        // a_value one tab deeper.
        assertTrue(listing.contains("Nodename :Group\n\t a_name :name\n"), listing);
        assertTrue(listing.contains("\t\t a_value :Sender") && listing.contains("\t\t a_value :Receiver"), listing);
        assertTrue(listing.contains("Nodename :property") && listing.contains("\t\t a_value :Received/ISA"), listing);
        // Element text is left out of the listing.
        assertFalse(listing.contains("a & b"), listing);
    }

    @Test
    void editsAndWritesNodes() throws Exception {
        SelNode root = (SelNode) ParserTools.InitializeXML(SELECTOR);
        SelNode sender = (SelNode) ParserTools.FindXMLElement(root, "Group", "name", "Sender");
        // toStream escapes & back to &amp;.
        assertTrue(stream(sender).contains("<lookup linkName=\"L1\">a &amp; b</lookup>"), stream(sender));

        // The name attribute is overwritten, so the group now writes as From.
        sender.SetNodeAtributes(Map.of("name", "From"));
        SelNode added = new SelNode("lookup");
        added.SetNodeAtributes(Map.of("linkName", "L\"3"));
        added.SetNodeValue("x");
        added.SetParent(sender);
        added.AddNode(added);
        // The new lookup is written after the existing children, its quote escaped as &quot;, with
        // children indented three spaces.
        assertEquals("<Group name=\"From\">\n   <lookup linkName=\"L1\">a &amp; b</lookup>\n"
            + "   <property type=\"ISA06\" ResolvePath=\"Received/ISA\">Interchange Sen</property>\n"
            + "   <lookup linkName=\"L&quot;3\">x</lookup>\n</Group>\n", stream(sender));

        ((SelNode) ParserTools.FindXMLElement(root, "Group", "name", "Receiver")).Delete();
        // Delete removes the Receiver group from the root, leaving one child.
        assertEquals(1, root.GetChildrenNodes().Size());
        sender.DeleteAllChild();
        // After DeleteAllChild the group writes as an open and a close tag with nothing between.
        assertEquals("<Item name=\"Partners\">\n   <Group name=\"From\"></Group>\n</Item>\n", stream(root));
    }

    @Test
    void knowsAccessibleNamesAndValues() throws Exception {
        INode root = ParserTools.InitializeXML(SELECTOR);
        SelNode lookup = (SelNode) ParserTools.FindXMLElement(ParserTools.FindXMLElement(root, "Group"), "lookup");
        // A lookup reports lookup and property as accessible names, a Group only Group; HaveValue
        // is true for lookup and false for Group and for the name Unknown.
        assertArrayEquals(new String[] {"lookup", "property"}, lookup.GetAccessibleNames());
        SelNode group = (SelNode) ParserTools.FindXMLElement(root, "Group");
        assertArrayEquals(new String[] {"Group"}, group.GetAccessibleNames());
        assertTrue(lookup.HaveValue());
        assertFalse(group.HaveValue());
        assertFalse(SelNode.HaveValue("Unknown"));
    }

    @Test
    void skipsAnExternalDtd(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("dtd.xml");
        // The DOCTYPE points at a DTD file that does not exist, yet parsing succeeds.
        Files.writeString(file, "<!DOCTYPE Item SYSTEM \"absent.dtd\"><Item name=\"P\"/>");
        assertEquals("P", ParserTools.InitializeXML(file.toString()).GetAttrValbyName("name"));
        PrintStream old = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        try {
            System.setErr(new PrintStream(err, true));
            // XESaxParser.main on the same file must print nothing to standard error.
            XESaxParser.main(new String[] {file.toString()});
        } finally {
            System.setErr(old);
        }
        assertEquals("", err.toString());
    }

    @Test
    void malformedFileThrows(@TempDir Path dir) throws Exception {
        Path bad = dir.resolve("bad.xml");
        Files.writeString(bad, "<Item><Group></Item>");
        // The Group left open makes the parse fail with SAXException.
        assertThrows(SAXException.class, () -> ParserTools.InitializeXML(bad.toString()));
    }
}
