/*
 * Holds run settings in static fields that setProperties fills from a properties file. Until that
 * call runs, every field is null, so code that reads them needs it done first.
 */
package data;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

public class Constants {

    public static String sourceDir;
    public static String targetClassName;
    public static String packageName;
    public static String outputDir;
    public static String libs;
    public static String javaVM;
    public static String testClass;

    public static void setProperties(String file) {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            // A missing or unreadable file ends the call unchecked and leaves the fields as they
            // were.
            throw new UncheckedIOException(e);
        }
        // A key absent from the file sets its field to null.
        sourceDir = properties.getProperty("sourceDir");
        targetClassName = properties.getProperty("targetClassName");
        packageName = properties.getProperty("packageName");
        outputDir = properties.getProperty("outputDir");
        libs = properties.getProperty("libs");
        javaVM = properties.getProperty("javaVM");
        testClass = properties.getProperty("testClass");
    }
}
