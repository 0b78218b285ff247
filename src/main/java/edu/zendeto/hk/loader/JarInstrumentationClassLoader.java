package edu.zendeto.hk.loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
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
	private String targetClass;

	private final Instrumenter instr; 

	public JarInstrumentationClassLoader(IRuntime runtime) {
		instr = new Instrumenter(runtime);
	}
	/**
	 * Instruments the bytes of the target class.
	 * @param origin Bytes of target Java class.
	 */
	private byte[] doInstrumentationTargetClass(byte[] origin) throws IOException {
		return instr.instrument(origin, targetClass);
	}

	public void setTargetClass(String className) {
		targetClass = className;
	}

	public void loadJarWithInstrumentation(String jar)
			throws ClassNotFoundException, IOException {
		ZipFile jarFile = new ZipFile(jar);
		Enumeration<? extends ZipEntry> entries = jarFile.entries();

		while (entries.hasMoreElements()) {
			ZipEntry zipEntry = entries.nextElement();
			if(zipEntry.getName().endsWith(".class")) {
				try {
					byte buffer[] = new byte[1024];
					InputStream in = jarFile.getInputStream(zipEntry);
					ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
	
					for( int length = in.read(buffer) ; length > 0 ; length = in.read(buffer) )
						out.write(buffer, 0, length);
	
					String classSignature = zipEntry.getName().replace(".class", "").replace("/", ".");
	
					if(classSignature.equals(targetClass)) {
						byte origin[] = out.toByteArray();
						byte instrumented[] = doInstrumentationTargetClass(origin);
						defineClass(classSignature, instrumented,
								0, instrumented.length);
					} else {
						defineClass(classSignature, out.toByteArray(), 0, out.size());
					}
	
				} catch (IOException exception) {
					throw new ClassNotFoundException(zipEntry.getName(), exception);
				}
			}
		} // End of elements loop
	}
}
