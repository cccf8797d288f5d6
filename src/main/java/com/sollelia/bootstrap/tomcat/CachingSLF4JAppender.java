/*
 * Logback appender that holds events in a bounded queue for later reading. A static registry
 * shares one appender per name, so later lookups reach the same buffer, and the context and level
 * they pass are ignored.
 */
package com.sollelia.bootstrap.tomcat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps the most recent events at or above its level in memory. */
public class CachingSLF4JAppender extends AppenderBase<ILoggingEvent> {

	protected static final int MAX_EVENTS = 1000;

	private static final Map<String, CachingSLF4JAppender> instances = new HashMap<>();

	protected final ArrayDeque<ILoggingEvent> events = new ArrayDeque<>();

	protected Level level;

	/** The first call with a name makes and starts its appender; later calls return it. */
	public static synchronized CachingSLF4JAppender getInstance(String name, LoggerContext context, Level level) {
		CachingSLF4JAppender appender = instances.get(name);
		if (appender == null) {
			appender = new CachingSLF4JAppender();
			appender.setName(name);
			appender.setContext(context);
			appender.level = level;
			appender.start();
			instances.put(name, appender);
		}
		return appender;
	}

	@Override
	protected void append(ILoggingEvent event) {
		if (event.getLevel().isGreaterOrEqual(level)) {
			// Captures the formatted message, thread name and MDC now, because the event is read
			// long after this call returns.
			event.prepareForDeferredProcessing();
			// At 1000 held events the oldest is dropped, so the queue never grows past MAX_EVENTS.
			if (events.size() == MAX_EVENTS) {
				events.removeFirst();
			}
			events.addLast(event);
		}
	}

	/**
	 * Synchronized on the appender, the same lock AppenderBase.doAppend holds around append, so
	 * the copy never sees the queue mid-change.
	 */
	public synchronized List<ILoggingEvent> getEvents() {
		return new ArrayList<>(events);
	}

}
