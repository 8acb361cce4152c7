/*
 * Checks that Configurator.init picks a backend from the list it is given, passing over a null
 * entry, and that the Logger it then hands out filters by level and prints level, class name and
 * message along with the cause's stack trace, while the null backend drops everything. Each test
 * swaps System.out for an in-memory buffer first, and afterwards puts back both System.out and
 * Configurator's current factory, so one test's backend does not leak into the next.
 */
package com.cydanex.autolog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoggingTest {
	/**
	 * JUnit 4 creates a new instance for each test, so this holds the stream in force just before
	 * that test replaced it.
	 */
	private final PrintStream stdout = System.out;
	/**
	 * Saved because init replaces Configurator.currentFactory, which restore must undo.
	 */
	private final ILoggerFactory factory = Configurator.currentFactory;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void capture() {
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void restore() {
		System.setOut(stdout);
		Configurator.currentFactory = factory;
	}

	@Test
	public void printStreamAndNullBackends() {
		// a missing backend is passed over
		Configurator.init(Level.INFO, null, PrintStreamLogger.STDOUT);
		assertEquals("STDOUT", Configurator.getBackendIdentifier());
		final Logger log = Logger.getLogger(LoggingTest.class);
		assertFalse(log.isDebugEnabled());
		log.debug("hidden");
		log.warn("shown", new IllegalStateException("cause"));
		final String text = printed.toString();
		// (?s) lets .* span lines and \R matches any line break, so the WARN line must end right
		// after "shown" whatever the platform separator is, with any number of spaces between the
		// fields.
		assertTrue(text, text.matches("(?s).*WARN +LoggingTest +shown\\R.*"));
		assertTrue(text, text.contains("IllegalStateException: cause"));
		assertFalse(text, text.contains("hidden"));

		Configurator.init(Level.ALL, NullLogger.NULL);
		assertEquals("NULL", Configurator.getBackendIdentifier());
		Logger.getLogger(LoggingTest.class).fatal("dropped");
		// The buffer is unchanged, which proves the fatal message went nowhere even at Level.ALL.
		assertEquals(text, printed.toString());
	}

	@Test
	public void log4jBackend() {
		// LOG4J comes first and is chosen; the regex below expects its output in the captured
		// System.out with the same field layout.
		Configurator.init(Level.INFO, Log4jLogger.LOG4J, PrintStreamLogger.STDOUT);
		assertEquals("LOG4J", Configurator.getBackendIdentifier());
		final Logger log = Logger.getLogger(LoggingTest.class);
		assertFalse(log.isDebugEnabled());
		assertTrue(log.isInfoEnabled());
		log.debug("hidden");
		log.warn("shown");
		final String text = printed.toString();
		assertTrue(text, text.matches("(?s).*WARN +LoggingTest +shown\\R.*"));
		assertFalse(text, text.contains("hidden"));
	}
}
