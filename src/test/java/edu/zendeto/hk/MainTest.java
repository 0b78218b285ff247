/*
 * Runs Main end to end on the example settings and checks the covered Grade lines it writes. It
 * first compiles GradeTest into test-classes, with -implicit:none so that Grade is not compiled as
 * a side effect.
 */
package edu.zendeto.hk;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheLinesTheExampleTestExecutes() throws Exception {
        // Runs in example/, as the README's start command does.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", "test-classes",
                "-cp", "../lib/junit.jar", "-sourcepath", "src", "-implicit:none", "test/demo/GradeTest.java"));
        // An empty file for Main to write the lines into.
        File output = folder.newFile();

        Main.main(new String[] {"setting.properties", output.getPath()});

        // 95 runs the first if and return A; 20 runs both ifs and return fail. Return pass and the
        // default constructor never run.
        assertEquals(Arrays.asList("6", "7", "9", "12"), Files.readAllLines(output.toPath()));
    }
}
