package com.sollelia.bootstrap.classloader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;

public class ClassloaderFileLogger {

	protected File file;

	public ClassloaderFileLogger(File file) {
		this.file = file;
	}

	/** Appends one line; several loggers may share the file, so it is never truncated. */
	public synchronized void info(String message) {
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(LocalDateTime.now() + " INFO " + message + System.lineSeparator());
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

}
