/*
 * Checks how JNIException reports a native failure: printStackTrace writes a one-line summary to
 * standard output, and the wrapping constructor names the nested exception in its message.
 */
package com.alrelix.shared.jni;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class JNIExceptionTest {
    @Test
    void printStackTracePrintsCodeAndNativeText() {
        JNIException e = new JNIException(2, "Execute failed: RESULT[1a] [cannot read x.dat]", null);
        PrintStream old = System.out, oldErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(out, true));
            // Standard error is swallowed so only what reaches standard output is checked.
            System.setErr(new PrintStream(new ByteArrayOutputStream()));
            e.printStackTrace();
        } finally {
            System.setOut(old);
            System.setErr(oldErr);
        }
        // Code 26 is RESULT[1a] read as hex, not the constructor's 2, which getErrorCode still
        // returns; the text is the bracketed part after it.
        assertEquals("Exception : 26, cannot read x.dat", out.toString().trim());
        assertEquals(2, e.getErrorCode());
    }

    @Test
    void messageNamesNestedException() {
        JNIException e = new JNIException(new IllegalStateException("inner"));
        assertTrue(e.getMessage().endsWith("nested exception is: \n\tjava.lang.IllegalStateException: inner"), e.getMessage());
    }
}
