/*
 * Starts the launcher on a daemon thread, polls the root page until it answers, then reads the
 * shared MONITOR appender to check that logs were captured.
 */
package com.sollelia.bootstrap.tomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class TomcatLauncherTest {

	@Test
	public void servesRootPageAndMonitorsLogs() throws Exception {
		int port;
		// Binding port 0 makes the OS pick a free port, which is closed again and set as the port
		// property before the launcher starts.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("port", String.valueOf(port));
		Thread thread = new Thread(new FutureTask<Void>(() -> {
			TomcatLauncher.main(new String[0]);
			return null;
		}));
		thread.setDaemon(true);
		thread.start();
		String page = null;
		// Up to 150 attempts 200 ms apart, about 30 seconds, while the server starts; a failed
		// connection just waits and retries.
		for (int i=0; i<150 && page == null; ++i) {
			try (InputStream in = new URL("http://localhost:" + port + "/").openStream()) {
				page = new String(in.readAllBytes());
			}
			catch (IOException e) {
				Thread.sleep(200);
			}
		}
		assertEquals(Files.readString(Path.of("webapp/ROOT/index.html")), page);

		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		// Returns the appender already registered under MONITOR, so the level given here has no
		// effect if the launcher made it first.
		String events = CachingSLF4JAppender.getInstance("MONITOR", context, Level.INFO).getEvents().toString();
		assertTrue(events.contains("Tomcat port: " + port));
		// Tomcat logs through java.util.logging: this came over the bridge.
		assertTrue(events.contains("Starting ProtocolHandler"));
	}

}
