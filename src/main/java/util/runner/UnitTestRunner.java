package util.runner;

import org.junit.runner.JUnitCore;

/**
 * Runs the JUnit 4 test class named by the argument in the test JVM; exits
 * with 1 when a test fails.
 */
public class UnitTestRunner {

    public static void main(String[] args) {
        // JUnitCore.main calls System.exit, so this JVM ends here.
        JUnitCore.main(args);
    }
}
