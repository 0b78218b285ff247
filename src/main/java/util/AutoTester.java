package util;

import data.Constants;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

public class AutoTester {

    /**
     * Compiles the source of the target class into outputDir/n, with the
     * subject's libs on the class path. The compiler's errors go to stderr.
     */
    public static boolean compile(String source, int n) {
        // For example, package demo and class Grade give demo.Grade, and the URI path becomes
        // demo/Grade.java.
        String name = Constants.packageName + "." + Constants.targetClassName;
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///"
                + name.replace(".", "/") + ".java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        // Each n gets its own directory, so compiled versions never overwrite each other.
        File output = new File(Constants.outputDir + File.separator + n);
        output.mkdirs();
        // Null writer and diagnostic listener send errors to stderr. Returns false when
        // compilation fails.
        return ToolProvider.getSystemJavaCompiler().getTask(null, null, null,
                Arrays.asList("-d", output.getPath(), "-classpath", Constants.libs),
                null, Collections.singletonList(file)).call();
    }
}
