/*
 * Checks that StreamUnicodeToAnsi turns a UTF-16 XML stream into single-byte text without the
 * encoding declaration, whether bytes arrive one at a time or in chunks.
 */
package com.alrelix.shared.jni.XETools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;

class StreamUnicodeToAnsiTest {
    @Test
    void convertsUtf16ToAnsiByteByByteAndInOddChunks() throws Exception {
        String body = "<r>" + "caf\u00e9 ".repeat(700) + "</r>";
        byte[] in = ("<?xml version=\"1.0\" encoding=\"UTF-16\"?>" + body).getBytes("UTF-16");
        String expected = "<?xml version=\"1.0\" ?>" + body;

        ByteArrayOutputStream one = new ByteArrayOutputStream();
        OutputStream out = new StreamUnicodeToAnsi(one);
        for (byte b : in) out.write(b);
        out.flush();
        assertEquals(expected, one.toString("ISO8859_1"));

        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        out = new StreamUnicodeToAnsi(chunks);
        // Three-byte chunks split two-byte UTF-16 units, and the byte-order mark, across write
        // calls.
        for (int i = 0; i < in.length; i += 3) out.write(in, i, Math.min(3, in.length - i));
        out.close();
        // The é must come through as its single ISO-8859-1 byte.
        assertArrayEquals(expected.getBytes("ISO8859_1"), chunks.toByteArray());
    }
}
