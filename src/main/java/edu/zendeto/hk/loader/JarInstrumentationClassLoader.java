package edu.zendeto.hk.loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jacoco.core.instr.Instrumenter;
import org.jacoco.core.runtime.IRuntime;

/**
 * This class loader implements a process that does on-the-fly instrumentation
 * of Java classes. Instrumentation is done using code coverage offered by
 * JaCoCo. 
 */
public class JarInstrumentationClassLoader extends ClassLoader {
	/**
	 * Dotted name of the one class to instrument. It must be set before loading a jar; while it is
	 * null, no class is instrumented.
	 */
	private String targetClass;

	private final Instrumenter instr; 

	/**
	 * Class bytes read from the jar and waiting to be defined, keyed by dotted name.
	 */
	private final Map<String, byte[]> classes = new HashMap<>();

	public JarInstrumentationClassLoader(IRuntime runtime) {
		instr = new Instrumenter(runtime);
	}
	/**
	 * Instruments the bytes of the target class.
	 * @param origin Bytes of target Java class.
	 */
	private byte[] doInstrumentationTargetClass(byte[] origin) throws IOException {
		// The class name passed here is the name JaCoCo records for the instrumented class.
		return instr.instrument(origin, targetClass);
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		// Removing the bytes means each class is defined at most once; a later lookup of the same
		// name here throws ClassNotFoundException.
		byte bytes[] = classes.remove(name);
		if (bytes == null)
			throw new ClassNotFoundException(name);
		return defineClass(name, bytes, 0, bytes.length);
	}

	public void setTargetClass(String className) {
		targetClass = className;
	}

	public void loadJarWithInstrumentation(String jar)
			throws ClassNotFoundException, IOException {
		try (ZipFile jarFile = new ZipFile(jar)) {
			Enumeration<? extends ZipEntry> entries = jarFile.entries();

			while (entries.hasMoreElements()) {
				ZipEntry zipEntry = entries.nextElement();
				if(zipEntry.getName().endsWith(".class")) {
					try {
						byte buffer[] = new byte[1024];
						InputStream in = jarFile.getInputStream(zipEntry);
						ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
		
						// Copies the entry in 1024-byte chunks until read returns -1 at the end.
						for( int length = in.read(buffer) ; length > 0 ; length = in.read(buffer) )
							out.write(buffer, 0, length);
						in.close();
		
						// Turns an entry such as a/b/C.class into a.b.C.
						String classSignature = zipEntry.getName().replace(".class", "").replace("/", ".");
		
						if(classSignature.equals(targetClass)) {
							byte origin[] = out.toByteArray();
							byte instrumented[] = doInstrumentationTargetClass(origin);
							classes.put(classSignature, instrumented);
						} else {
							classes.put(classSignature, out.toByteArray());
						}
		
					} catch (IOException exception) {
						// Read and instrumentation errors are reported as ClassNotFoundException
						// naming the entry.
						throw new ClassNotFoundException(zipEntry.getName(), exception);
					}
				}
			} // End of elements loop
		}
		// Define the classes once all are read, so that one whose superclass or
		// interface comes later in the jar still finds it here.
		while (!classes.isEmpty())
			findClass(classes.keySet().iterator().next());
	}
}
