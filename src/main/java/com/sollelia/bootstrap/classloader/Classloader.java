/*
 * Child-first class loader: the three setters must all be called before loadClass or getResource,
 * since both use the filter, locator and logger without null checks. Class bytes found by the
 * locator are defined by this loader, and anything else goes to the parent.
 */
package com.sollelia.bootstrap.classloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Classloader extends ClassLoader {

	protected ClassloaderFileLogger classloaderLogger;

	protected SimpleSystemClassFilter systemClassFilter;

	protected DefaultResourceLocator resourceLocator;

	public Classloader(ClassLoader parent) {
		super(parent);
	}

	public void setClassloaderLogger(ClassloaderFileLogger classloaderLogger) {
		this.classloaderLogger = classloaderLogger;
	}

	public void setSystemClassFilter(SimpleSystemClassFilter systemClassFilter) {
		this.systemClassFilter = systemClassFilter;
	}

	public void setResourceLocator(DefaultResourceLocator resourceLocator) {
		this.resourceLocator = resourceLocator;
	}

	/** System classes come from the parent only; others from the locator first, else the parent. */
	@Override
	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (systemClassFilter.isSystemClass(name)) {
			return getParent().loadClass(name);
		}
		// Checked before the locator, so a class this loader already defined is returned rather
		// than defined again, which defineClass would reject with a LinkageError.
		Class<?> clazz = findLoadedClass(name);
		if (clazz != null) {
			return clazz;
		}
		// Turns a binary name into a resource path, e.g. com.x.Foo becomes com/x/Foo.class.
		URL url = resourceLocator.getResource(name.replace('.', '/') + ".class");
		if (url == null) {
			return getParent().loadClass(name);
		}
		try (InputStream in = url.openStream()) {
			byte[] bytes = in.readAllBytes();
			clazz = defineClass(name, bytes, 0, bytes.length);
		}
		catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
		classloaderLogger.info("Class defined: " + name + " from " + url);
		return clazz;
	}

	@Override
	public URL getResource(String name) {
		URL url = resourceLocator.getResource(name);
		if (url == null) {
			url = getParent().getResource(name);
		}
		return url;
	}

}
