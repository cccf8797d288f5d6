/*
 * Routes java.util.logging output into SLF4J and Logback, loads a Logback configuration file into
 * the shared logger context, and lets callers add an appender to the root logger. Call configure
 * before addAppender, because configure resets the context and would remove appenders added
 * earlier.
 */
package com.sollelia.bootstrap.tomcat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

public class SLF4JLogbackInitializer {

	public static LoggerContext configure(String configFName) {
		// Removing existing handlers first stops JUL records from being printed twice.
		SLF4JBridgeHandler.removeHandlersForRootLogger();
		SLF4JBridgeHandler.install();
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		try {
			JoranConfigurator configurator = new JoranConfigurator();
			configurator.setContext(context);
			context.reset();
			configurator.doConfigure(configFName);
		}
		catch (JoranException je) {
		}
		// Prints status messages only when errors or warnings were recorded, such as from an
		// unreadable config file.
		StatusPrinter.printInCaseOfErrorsOrWarnings(context);
		return context;
	}

	public static void addAppender(LoggerContext context, AppenderBase<ILoggingEvent> appender) {
		Logger root = context.getLogger(Logger.ROOT_LOGGER_NAME);
		// Forces the root level to INFO, overriding whatever the file set.
		root.setLevel(Level.INFO);
		root.addAppender(appender);
	}

}
