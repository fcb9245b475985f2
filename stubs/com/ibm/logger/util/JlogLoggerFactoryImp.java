/*
 * Stand-in for com.ibm.logger.util.JlogLoggerFactoryImp of IBM's jlog logging library,
 * which can't be had. It hands on to java.util.logging: each logger writes to the file
 * handlers named as its listeners (by default "programHandler.file" for the program
 * logger and "dataHandler.file" for the data logger). A handler's properties are
 * fileName, maxFiles, maxFileSize (in KB) and folderPath; its file, folderPath/fileName,
 * is opened (appending) at the first message written through it. Past maxFileSize the
 * file is renamed fileName.1 (fileName.1 to fileName.2, and so on, keeping maxFiles
 * files in all) and a new one is started. Listener names that are not file handlers
 * (such as jlog's filters) are ignored. By default a logger writes errors only (level 4).
 */
package com.ibm.logger.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import com.ibm.logger.Log;
import com.ibm.logger.LoggerFactory;

public class JlogLoggerFactoryImp implements LoggerFactory {

	private static final String PROGRAM_HANDLER = "programHandler.file";
	private static final String DATA_HANDLER = "dataHandler.file";

	private final Map handlerProperties = new HashMap();
	private final Map handlers = new HashMap();
	private final Map listeners = new HashMap();
	private final Map loggers = new HashMap();

	public void open() {
	}

	public synchronized Log getLogger(String name) {
		JlogLog log = (JlogLog) loggers.get(name);
		if (log == null) {
			log = new JlogLog(name);
			loggers.put(name, log);
		}
		return log;
	}

	public synchronized void close() {
		for (Iterator it = handlers.values().iterator(); it.hasNext();)
			((Handler) it.next()).close();
		handlers.clear();
	}

	/** Names the handlers, separated by blanks, that a logger writes to. */
	public synchronized void setListenersForLogger(String logger, String listenerNames) {
		List names = new ArrayList();
		for (StringTokenizer st = new StringTokenizer(listenerNames); st.hasMoreTokens();)
			names.add(st.nextToken());
		listeners.put(logger, names);
	}

	/** Sets those of the file handler's properties that are not null. */
	public synchronized void changeFileHandlerProperties(String handler, String fileName, String maxFiles, String maxFileSize, String folderPath) {
		Properties props = properties(handler);
		if (fileName != null) props.setProperty("fileName", fileName);
		if (maxFiles != null) props.setProperty("maxFiles", maxFiles);
		if (maxFileSize != null) props.setProperty("maxFileSize", maxFileSize);
		if (folderPath != null) props.setProperty("folderPath", folderPath);
		reopen(handler);
	}

	public synchronized void addPrefixToProperty(String handler, String property, String prefix) {
		Properties props = properties(handler);
		props.setProperty(property, prefix + props.getProperty(property, ""));
		reopen(handler);
	}

	public synchronized void addPostfixToProperty(String handler, String property, String postfix) {
		Properties props = properties(handler);
		props.setProperty(property, props.getProperty(property, "") + postfix);
		reopen(handler);
	}

	private Properties properties(String handler) {
		Properties props = (Properties) handlerProperties.get(handler);
		if (props == null) {
			props = new Properties();
			boolean program = handler.startsWith(PROGRAM_HANDLER);
			props.setProperty("fileName", program ? "AmitProgram.log" : "AmitData.log");
			props.setProperty("errorProtocolName", program ? "programErrors" : "dataErrors");
			props.setProperty("maxFiles", "1");
			props.setProperty("maxFileSize", "1024");
			props.setProperty("folderPath", ".");
			handlerProperties.put(handler, props);
		}
		return props;
	}

	private void reopen(String handler) {
		Handler h = (Handler) handlers.remove(handler);
		if (h != null)
			h.close();
	}

	private synchronized void publish(String logger, LogRecord record) {
		List names = (List) listeners.get(logger);
		if (names == null) {
			names = new ArrayList();
			names.add(logger.startsWith("com.ibm.amit.dataLogger") ? DATA_HANDLER : PROGRAM_HANDLER);
		}
		for (Iterator it = names.iterator(); it.hasNext();) {
			String name = (String) it.next();
			if (!name.startsWith(PROGRAM_HANDLER) && !name.startsWith(DATA_HANDLER))
				continue;
			Handler h = (Handler) handlers.get(name);
			if (h == null) {
				Properties props = properties(name);
				try {
					File folder = new File(props.getProperty("folderPath"));
					folder.mkdirs();
					h = new RotatingFileHandler(new File(folder, props.getProperty("fileName")), Integer.parseInt(props.getProperty("maxFileSize")) * 1024L,
							Math.max(1, Integer.parseInt(props.getProperty("maxFiles"))));
				} catch (IOException e) {
					System.err.println("Can't open log file of " + name + ": " + e.getMessage());
					continue;
				}
				h.setFormatter(new LineFormatter());
				handlers.put(name, h);
			}
			h.publish(record);
			h.flush();
		}
	}

	private static class RotatingFileHandler extends StreamHandler {
		private final File file;
		private final long limit;
		private final int count;

		RotatingFileHandler(File file, long limit, int count) throws IOException {
			this.file = file;
			this.limit = limit;
			this.count = count;
			setLevel(Level.ALL);
			setOutputStream(new FileOutputStream(file, true));
		}

		public synchronized void publish(LogRecord record) {
			super.publish(record);
			flush();
			if (limit <= 0 || file.length() < limit)
				return;
			close();
			for (int i = count - 1; i > 0; i--) {
				File from = new File(file.getPath() + (i > 1 ? "." + (i - 1) : ""));
				File to = new File(file.getPath() + "." + i);
				to.delete();
				from.renameTo(to);
			}
			try {
				setOutputStream(new FileOutputStream(file, count > 1));
			} catch (IOException e) {
				reportError(e.getMessage(), e, 0);
			}
		}
	}

	private static class LineFormatter extends Formatter {
		private final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss.SSS");

		public String format(LogRecord r) {
			StringBuffer sb = new StringBuffer(format.format(new Date(r.getMillis())));
			sb.append(' ').append(r.getLevel()).append(' ').append(r.getSourceClassName()).append('.')
					.append(r.getSourceMethodName()).append(": ").append(r.getMessage()).append(System.getProperty("line.separator"));
			if (r.getThrown() != null) {
				StringWriter sw = new StringWriter();
				r.getThrown().printStackTrace(new PrintWriter(sw));
				sb.append(sw);
			}
			return sb.toString();
		}
	}

	private class JlogLog implements Log {
		private final String name;
		private int level = 4;
		private boolean on = true;

		JlogLog(String name) {
			this.name = name;
		}

		public void log(int level, Object instance, String method, String msg) {
			log(level, instance, method, msg, null);
		}

		public void log(int level, Object instance, String method, String msg, Throwable throwable) {
			if (!isLevelLogging(level))
				return;
			LogRecord record = new LogRecord(level >= 4 ? Level.SEVERE : level == 3 ? Level.WARNING : level == 2 ? Level.INFO : Level.FINE, msg);
			record.setLoggerName(name);
			record.setSourceClassName(instance == null ? "" : instance instanceof Class ? ((Class) instance).getName() : instance.getClass().getName());
			record.setSourceMethodName(method);
			record.setThrown(throwable);
			publish(name, record);
		}

		public boolean isLevelLogging(int level) {
			return on && level >= this.level;
		}

		public void setLoggingLevel(int level) {
			this.level = level;
		}

		public void turnOff() {
			on = false;
		}

		public void turnOn() {
			on = true;
		}
	}
}
