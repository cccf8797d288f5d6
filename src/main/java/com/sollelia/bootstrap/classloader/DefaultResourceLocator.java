package com.sollelia.bootstrap.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class DefaultResourceLocator {

	/** No parent: it finds only what the folder and the jars hold. */
	protected URLClassLoader finder;

	public DefaultResourceLocator(File classesDir, File libDir, ClassloaderFileLogger logger) throws MalformedURLException {
		List<URL> urls = new ArrayList<>();
		urls.add(classesDir.toURI().toURL());
		File[] files = libDir.listFiles();
		if (files != null) {
			for (int i=0; i<files.length; ++i) {
				if (files[i].getName().endsWith(".jar")) {
					logger.info("Jar added: " + files[i].getAbsolutePath());
					urls.add(files[i].toURI().toURL());
				}
			}
		}
		finder = new URLClassLoader(urls.toArray(new URL[0]), null);
	}

	/** Returns the resource from classesDir, else from the jars, or null. */
	public URL getResource(String name) {
		return finder.findResource(name);
	}

}
