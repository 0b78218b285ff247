/*
 * Reads settings, compiles the configured target class, runs the configured test class in a
 * separate JVM with the JaCoCo agent attached, then writes the line numbers that the
 * CoverageRuntime reports for the compiled class to an output file, one per line. Settings come
 * from the first argument or setting.properties, and the output path from the second argument or
 * coverage.data. Errors are printed rather than rethrown, and a failed compile ends the run before
 * any test is executed.
 */
package edu.zendeto.hk;

import data.Constants;
import data.JavaFile;

import edu.zendeto.hk.coverage.CoverageRuntime;
import edu.zendeto.hk.executor.TestExecutor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

import util.AutoTester;

public class Main {

    private static String PROPERTIES_FILE = "setting.properties";

    public static void main(String[] args) {

        String output = "coverage.data";
        if (args.length > 0) {
            Constants.setProperties(args[0]);
        } else {
            Constants.setProperties(PROPERTIES_FILE);
        }

        if (args.length > 1) {
            output = args[1];
        }
        // FileWriter creates or truncates the output file before compilation, so the file is left
        // empty if compilation fails.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(new
                File(output)))) {

            CoverageRuntime runtime = new CoverageRuntime();

            JavaFile javaFile = new JavaFile(Constants.sourceDir + File
                    .separator + Constants.targetClassName + ".java");

            // Compile the target program.
            if (!AutoTester.compile(javaFile.getSource(), 0)) {
                System.err.println("Compilation failed...");
                return;
            }
            System.err.println("Compilation succeded.");

            runtime.setTargetClassName(Constants.packageName + "." + Constants
                    .targetClassName);

            // Init TestExecutor.
            TestExecutor.setClassPath(Constants
                    .outputDir + File.separator + 0 +
                    System.getProperty("path.separator") + Constants.libs);
            TestExecutor.setJVM(Constants.javaVM);

            // Opens the compiled class under the same output subdirectory 0 that heads the test
            // class path, so the bytes read here are the ones the test ran against.
            FileInputStream is = new FileInputStream(new File(Constants
                    .outputDir + File.separator + 0 + File.separator + Constants
                    .packageName.replace(".", "/") + File.separator + Constants.targetClassName + ".class"));

            // Execute the given test case.
            TestExecutor.executeTest(Constants.testClass, ".");
            System.err.println("Test executed.");
            // Analyze the coverage data.
            Set<Integer> lines = runtime.obtainCoverageData(is);
            System.err.println("Coverage data analyzed.");
            // Each covered line is written as a decimal number on its own line, in the Set's
            // iteration order.
            for (Integer line : lines) {
                bw.write(line + "\n");
            }
            bw.flush();
            bw.close();
            System.err.println("Coverage data exported.");

        } catch (IOException | ClassNotFoundException | InterruptedException e) {
            e.printStackTrace();
        }
    }

}
