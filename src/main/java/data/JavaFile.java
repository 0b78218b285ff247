/*
 * Reads a whole file once, at construction, into a string in the platform's default charset.
 */
package data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class JavaFile {

    private String source;

    public JavaFile(String path) throws IOException {
        source = new String(Files.readAllBytes(Paths.get(path)));
    }

    public String getSource() {
        return source;
    }
}
