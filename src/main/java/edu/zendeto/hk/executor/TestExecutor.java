/*
 * Launches the given test class in a separate JVM through Apache Commons Exec, using a JVM path
 * and class path kept in static fields, so setJVM and setClassPath must be called before
 * executeTest. The child JVM runs util.runner.UnitTestRunner with the test class name as its
 * argument, carries the JaCoCo agent set to send coverage over TCP port 6301, and is killed after
 * 60 seconds. A non-zero exit is reported with its captured output rather than thrown.
 */
package edu.zendeto.hk.executor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;

public class TestExecutor {

    private static String javaRuntime;
    private static String classPath;

    public static void setClassPath(String cp) {
        classPath = cp;
    }

    public static void setJVM(String jvm) {
        javaRuntime = jvm;
    }

    public static void executeTest(String testClass, String workingDir)
            throws IOException {

        CommandLine command = CommandLine.parse(javaRuntime);
        command.addArgument("-classpath");
        command.addArgument(classPath);
        command.addArgument("-Xmx1024m");

        // Attach the JaCoCo agent.
        command.addArgument("-javaagent:../lib/jacocoagent.jar=excludes=org.junit.*,append=false,output=tcpclient,port=6301");

        command.addArgument("util.runner.UnitTestRunner");
        command.addArgument(testClass);

        ExecuteWatchdog watchdog = new ExecuteWatchdog(60000);
        DefaultExecutor executor = new DefaultExecutor();
        executor.setWorkingDirectory(new File(workingDir));
        executor.setWatchdog(watchdog);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        executor.setExitValue(0);
        executor.setStreamHandler(new PumpStreamHandler(out));
        try {
            System.err.println("Test command: " + command.toString());
            executor.execute(command);
        } catch (ExecuteException exception) {
            int exitValue = exception.getExitValue();
            String output = out.toString();
            System.out.println(
                    "Process threw an exception and ended with " + exitValue);
            System.out.println("Output:\n" + output);
            System.out.println("Stack Trace:");
            exception.printStackTrace();
        }

    }
}
