/*
 * Runs Main on a source that cannot compile and checks that the run reports it on stderr and
 * writes nothing to the output file. The settings point the source and output directories at a
 * temporary folder, with libs set to the current directory.
 */
package edu.zendeto.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Its own class, so its own JVM: the run it stops leaves port 6301 listening.
public class MainCompileErrorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sourceThatDoesNotCompileEndsTheRun() throws Exception {
        String dir = folder.getRoot().getPath();
        // The missing initialiser makes the compile fail.
        Files.write(folder.newFile("Grade.java").toPath(), "package demo;\nclass Grade { int x = ; }\n".getBytes());
        File settings = folder.newFile("setting.properties");
        Files.write(settings.toPath(), ("sourceDir=" + dir + "\ntargetClassName=Grade\npackageName=demo\noutputDir="
                + dir + "\nlibs=.\njavaVM=java\ntestClass=demo.GradeTest\n").getBytes());
        File output = folder.newFile();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // Stderr goes to a buffer so the message can be checked; the finally puts it back even if
        // main throws.
        System.setErr(new PrintStream(err, true));
        try {
            Main.main(new String[] {settings.getPath(), output.getPath()});
        } finally {
            System.setErr(stderr);
        }

        assertTrue(err.toString().contains("Compilation failed..."));
        // newFile creates the output empty, so zero length means main wrote nothing.
        assertEquals(0, output.length());
    }
}
