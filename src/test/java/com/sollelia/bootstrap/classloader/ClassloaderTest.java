/*
 * Builds a web-app layout in a temporary folder, with one real class file under classes and a jar
 * under lib. It then wires a Classloader to it and checks child-first loading, resource lookup, a
 * missing class, the log file and the system-class override.
 */
package com.sollelia.bootstrap.classloader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassloaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsWebInfFirstAndSystemClassesFromParent() throws Exception {
		String name = SimpleSystemClassFilter.class.getName();
		String path = name.replace('.', '/') + ".class";
		File classFile = new File(folder.getRoot(), "classes/" + path);
		classFile.getParentFile().mkdirs();
		// Copies the compiled bytes of SimpleSystemClassFilter from the test classpath, so the
		// same class exists both in the folder and in the parent.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
			Files.copy(in, classFile.toPath());
		}
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(folder.newFolder("lib") + "/res.jar"))) {
			jar.putNextEntry(new JarEntry("res.txt"));
		}
		File log = folder.newFile("classloader.log");
		ClassloaderFileLogger logger = new ClassloaderFileLogger(log);
		Classloader classloader = new Classloader(getClass().getClassLoader());
		classloader.setClassloaderLogger(logger);
		classloader.setSystemClassFilter(new SimpleSystemClassFilter(new String[0], new String[] { "java." }));
		classloader.setResourceLocator(new DefaultResourceLocator(new File(folder.getRoot(), "classes/"), new File(folder.getRoot(), "lib/"), logger));

		// The same loader means the bytes came from the folder, even though the parent could load
		// this class too.
		assertSame(classloader, classloader.loadClass(name).getClassLoader());
		// Neither the locator nor the parent has this class, so the parent's
		// ClassNotFoundException reaches the caller.
		assertThrows(ClassNotFoundException.class, () -> classloader.loadClass("no.such.Missing"));
		assertNotNull(classloader.getResource("res.txt"));
		// The JDK's classes, which JSP compilation reads, come from the parent.
		assertNotNull(classloader.getResource("java/lang/Object.class"));
		String text = Files.readString(log.toPath());
		assertTrue(text.contains("res.jar") && text.contains(name));

		// Naming the class exactly makes it a system class, so the parent's copy is returned
		// instead of the one already defined here.
		classloader.setSystemClassFilter(new SimpleSystemClassFilter(new String[] { name }, new String[0]));
		assertSame(SimpleSystemClassFilter.class, classloader.loadClass(name));
	}

}
