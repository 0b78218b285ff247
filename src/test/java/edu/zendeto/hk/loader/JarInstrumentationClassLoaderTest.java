/*
 * Checks that JarInstrumentationClassLoader defines classes from a jar, instrumenting only the
 * target. The first test writes the nested Target and Other classes into a jar and starts a JaCoCo
 * runtime. It loads through the loader, calls Target.sign, then analyses the recorded hits per
 * line. The second test stores a subclass before its superclass and checks that both still come
 * from the jar.
 */
package edu.zendeto.hk.loader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.jacoco.core.analysis.Analyzer;
import org.jacoco.core.analysis.CoverageBuilder;
import org.jacoco.core.analysis.IClassCoverage;
import org.jacoco.core.analysis.ICounter;
import org.jacoco.core.data.ExecutionDataStore;
import org.jacoco.core.data.SessionInfoStore;
import org.jacoco.core.runtime.LoggerRuntime;
import org.jacoco.core.runtime.RuntimeData;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarInstrumentationClassLoaderTest {

    /**
     * One branch, so a call with 5 runs the if and return 1 but not return -1.
     */
    public static class Target {
        public static int sign(int x) {
            if (x < 0) {
                return -1;
            }
            return 1;
        }
    }

    /**
     * No declared methods, so any method found after loading would show instrumentation was added.
     */
    public static class Other {
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void instrumentsTheTargetClassAndLoadsTheOtherAsItIs() throws Exception {
        File jar = folder.newFile("subject.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (Class<?> c : new Class<?>[] {Target.class, Other.class}) {
                out.putNextEntry(new ZipEntry(path(c)));
                out.write(bytes(c));
            }
        }
        // startup binds the runtime to data, where the probes of the instrumented Target record
        // their hits.
        LoggerRuntime runtime = new LoggerRuntime();
        RuntimeData data = new RuntimeData();
        runtime.startup(data);
        JarInstrumentationClassLoader loader = new JarInstrumentationClassLoader(runtime);
        // Only this class is instrumented; Other should stay as it is in the jar.
        loader.setTargetClass(Target.class.getName());
        loader.loadJarWithInstrumentation(jar.getPath());

        loader.loadClass(Target.class.getName()).getMethod("sign", int.class).invoke(null, 5);

        ExecutionDataStore store = new ExecutionDataStore();
        // Copies the probe hits into store; false keeps them in data rather than resetting them.
        data.collect(store, new SessionInfoStore(), false);
        CoverageBuilder builder = new CoverageBuilder();
        // Analyses the same bytes that went into the jar, so JaCoCo's class id matches the
        // recorded hits.
        new Analyzer(store, builder).analyzeClass(bytes(Target.class), Target.class.getName());
        IClassCoverage coverage = builder.getClasses().iterator().next();
        // These are this file's own lines of the if, return -1 and return 1, so any edit above
        // Target moves them; 5 takes one branch of the if, leaving it partly covered.
        assertEquals(ICounter.PARTLY_COVERED, coverage.getLine(31).getStatus());
        assertEquals(ICounter.NOT_COVERED, coverage.getLine(32).getStatus());
        assertEquals(ICounter.FULLY_COVERED, coverage.getLine(34).getStatus());
        Class<?> other = loader.loadClass(Other.class.getName());
        // Other must come from the jar through this loader, not from a parent loader.
        assertEquals(loader, other.getClassLoader());
        assertEquals(0, other.getDeclaredMethods().length);
        runtime.shutdown();
    }

    @Test
    public void definesASubclassThatComesBeforeItsSuperclass() throws Exception {
        File source = folder.newFile("Sub.java");
        Files.write(source.toPath(), "class Sub extends Base {}\nclass Base {}\n".getBytes());
        // Compiles both classes outside the class path, so only the jar can supply them.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", folder.getRoot().getPath(), source.getPath());
        File jar = folder.newFile("subject.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (String name : new String[] {"Sub.class", "Base.class"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(Files.readAllBytes(new File(folder.getRoot(), name).toPath()));
            }
        }
        // No target is set and the runtime is never started; this test needs only loading.
        JarInstrumentationClassLoader loader = new JarInstrumentationClassLoader(new LoggerRuntime());
        loader.loadJarWithInstrumentation(jar.getPath());

        // Sub is stored first, so Base must be resolved while Sub is defined, and it too must come
        // from this loader.
        assertEquals(loader, loader.loadClass("Sub").getSuperclass().getClassLoader());
    }

    private static String path(Class<?> c) {
        return c.getName().replace(".", "/") + ".class";
    }

    private static byte[] bytes(Class<?> c) throws IOException {
        // The leading slash makes the name absolute from the class path root.
        try (InputStream in = c.getResourceAsStream("/" + path(c))) {
            return in.readAllBytes();
        }
    }
}
