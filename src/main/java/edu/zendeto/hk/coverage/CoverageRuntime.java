/*
 * Collects the lines of one target class that a test run executed. The constructor starts a
 * CoverageDataServer thread tied to this object. obtainCoverageData waits for that thread, closes
 * it and analyses the class bytes against its execution data with JaCoCo. setTargetClassName must
 * come first, since its name selects the class among the results.
 */
package edu.zendeto.hk.coverage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.TreeSet;

import org.jacoco.core.analysis.Analyzer;
import org.jacoco.core.analysis.CoverageBuilder;
import org.jacoco.core.analysis.IClassCoverage;
import org.jacoco.core.analysis.ICounter;

import edu.zendeto.hk.executor.CoverageDataServer;

public class CoverageRuntime {

    // How long to wait for the test JVM's data once the test has run.
    private static final long TIMEOUT = 10000;

    private String targetClassName;
    private CoverageDataServer server;

    public CoverageRuntime() {
        server = new CoverageDataServer(this);
        // A daemon thread, so a server still waiting does not keep the JVM alive.
        server.setDaemon(true);
        server.start();
    }

    public void setTargetClassName(String className) {
        targetClassName = className;
    }

    /**
     * Analyses the target class's bytes against the execution data received
     * and gives its covered lines, fully or partly, in ascending order.
     */
    public Set<Integer> obtainCoverageData(InputStream is)
            throws IOException, ClassNotFoundException, InterruptedException {
        // Waits at most TIMEOUT ms; if the thread has not ended, the call goes on with whatever
        // data the server holds.
        server.join(TIMEOUT);
        server.close();
        CoverageBuilder builder = new CoverageBuilder();
        new Analyzer(server.getExecutionData(), builder).analyzeClass(is, targetClassName);
        for (IClassCoverage coverage : builder.getClasses()) {
            // JaCoCo names classes in slash form, so demo.Grade is matched as demo/Grade.
            if (coverage.getName().equals(targetClassName.replace(".", "/"))) {
                Set<Integer> lines = new TreeSet<>();
                // Lines without code have an empty status, neither covered value, so they are left
                // out.
                for (int l = coverage.getFirstLine(); l <= coverage.getLastLine(); l++) {
                    int status = coverage.getLine(l).getStatus();
                    if (status == ICounter.FULLY_COVERED || status == ICounter.PARTLY_COVERED) {
                        lines.add(l);
                    }
                }
                return lines;
            }
        }
        // Reached when no analysed class has the target's name, for example when the bytes belong
        // to another class.
        throw new ClassNotFoundException(targetClassName);
    }
}
