/*
 * Checks that JavaStream writes single bytes and an offset-and-length slice of an array to the
 * named file, which holds them once closed.
 */
package com.alrelix.shared.jni.xdata;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaStreamTest {
    @Test
    void writesWhatItIsGivenToItsFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("out.bin");
        JavaStream s = new JavaStream(file.toString());
        s.write('A');
        // Offset 1 and length 2 pick BC out of xBCx.
        s.write("xBCx".getBytes(), 1, 2);
        s.close();
        assertEquals("ABC", Files.readString(file));
    }
}
