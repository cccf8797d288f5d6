/*
 * Starts an embedded Tomcat that serves each subdirectory of ./webapp as its own web application.
 * Logging is configured first, and an in-memory monitoring appender is attached to it. The port
 * comes from the "port" system property. Each context gets a class loader that reads
 * WEB-INF/classes and WEB-INF/lib and treats the listed package prefixes as system classes. main
 * then blocks until the server shuts down.
 */
package com.sollelia.bootstrap.tomcat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.sollelia.bootstrap.classloader.Classloader;
import com.sollelia.bootstrap.classloader.ClassloaderFileLogger;
import com.sollelia.bootstrap.classloader.DefaultResourceLocator;
import com.sollelia.bootstrap.classloader.SimpleSystemClassFilter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TomcatLauncher {

	private static final Logger log = LoggerFactory.getLogger(TomcatLauncher.class);

	/** Package prefixes passed to the system class filter. */
	protected static String[] postFixMatchList = new String[] {
		"java.",
		"javax.",
		"sun.",
		"com.sun.",
		"org.xml.",
		"org.w3c.",
		"org.apache.tomcat.",
		"org.apache.catalina.",
		"org.slf4j."
	};

	/** Class names passed to the system class filter. */
	protected static String[] classMatchList = new String[] {
	};

	public static void main(String[] args) throws Exception {
		LoggerContext context = SLF4JLogbackInitializer.configure("conf/logback.xml");

		// Must follow configure, since configure resets the context and would remove this
		// appender.
		CachingSLF4JAppender appender = CachingSLF4JAppender.getInstance("MONITOR", context, Level.INFO);
		SLF4JLogbackInitializer.addAppender(context, appender);

		System.setProperty("org.apache.catalina.startup.EXIT_ON_INIT_FAILURE", "true");

		log.info("Application root directory: {}", System.getProperty("user.dir"));
		File appDirFile = new File(System.getProperty("user.dir"));
		File webappDirFile = new File(appDirFile, "webapp");

		// Tomcat's working files go in a fresh temporary directory, so nothing is written under
		// the app directory.
		Path tempPath = Files.createTempDirectory("tomcat-base-dir");

		int port = 18080;
		String portStr = System.getProperty("port");
		// A missing or empty property keeps 18080, "9090" selects 9090, and "abc" exits with
		// status 1.
		if ((portStr != null) && (portStr.length() > 0)) {
			try {
				port = Integer.parseInt(portStr);
			} catch (NumberFormatException e) {
				System.out.println("Invalid port number!");
				System.exit(1);
			}
		}
		log.info("Tomcat port: {}", port);

		if (!webappDirFile.exists()) {
			System.out.println("Excepted webapp directory missing!");
			System.exit(1);
		}

		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(tempPath.toString());
		tomcat.setPort(port);

		StandardContext ctx;
		ClassloaderFileLogger logger;
		Classloader classloader;
		// Plain files in webapp are skipped, and the order of contexts follows whatever listFiles
		// returns.
		File[] contextDirs = webappDirFile.listFiles();
		for (int i=0; i<contextDirs.length; ++i) {
			File contextDir = contextDirs[i];
			if (contextDir.isDirectory()) {
				String dirName = contextDir.getName();
				log.info("Adding context: {}", dirName);
				// webapp/ROOT maps to the root path "", while webapp/shop maps to "/shop".
				if ("ROOT".compareTo(dirName) == 0) {
					ctx = (StandardContext) tomcat.addWebapp("", contextDir.getAbsolutePath());
				}
				else {
					ctx = (StandardContext) tomcat.addWebapp("/" + dirName, contextDir.getAbsolutePath());
				}
				// Every context gets its own logger instance, but all of them append to the same
				// classloader.log in the working directory.
				logger = new ClassloaderFileLogger( new File("classloader.log") );
				classloader = new Classloader(TomcatLauncher.class.getClassLoader());
				classloader.setClassloaderLogger(logger);
				classloader.setSystemClassFilter(new SimpleSystemClassFilter(classMatchList, postFixMatchList));
				classloader.setResourceLocator(new DefaultResourceLocator(new File(contextDir, "WEB-INF/classes/"), new File(contextDir, "WEB-INF/lib/"), logger));
				logger.info(classloader.getClass().getName() + " classloader initialized.");
				// Tomcat builds each webapp's loader on top of this one, so its filtering and
				// resource lookup apply to every class the webapp loads.
				ctx.setParentClassLoader(classloader);
			}
		}

		tomcat.start();
		// Blocks the main thread until the server receives a shutdown command.
		tomcat.getServer().await();
	}

}
