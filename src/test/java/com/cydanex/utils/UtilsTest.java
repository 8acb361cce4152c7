/*
 * Tests the program parameter classes, the map projections, durations and integer and long
 * interval sets. The parameter tests share the nine parameter objects held in the fields. They
 * parse either through the defaults helper, which returns a boolean and prints help to standard
 * error, or through a ProgramParameters built over those objects, whose parse returns an error
 * string. The interval test checks union, intersection and subtraction against bit sets built from
 * the same random intervals.
 */
package com.cydanex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydanex.map.IMapProj;
import com.cydanex.map.MapProjEqRectM;
import com.cydanex.map.MapProjMercator;
import com.cydanex.protocol.GallaToDefaults;
import com.cydanex.utils.programparameters.ChoiceParameter;
import com.cydanex.utils.programparameters.DateTimeParameter;
import com.cydanex.utils.programparameters.DurationParameter;
import com.cydanex.utils.programparameters.HostPortParameter;
import com.cydanex.utils.programparameters.IntListParameter;
import com.cydanex.utils.programparameters.IntParameter;
import com.cydanex.utils.programparameters.Parameter;
import com.cydanex.utils.programparameters.ProgramParameters;
import com.cydanex.utils.programparameters.StringParameter;
import com.cydanex.utils.programparameters.URIParameter;
import com.cydanex.utils.programparameters.UUIDParameter;

import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Random;
import java.util.UUID;

import org.junit.Test;

public class UtilsTest {
	/**
	 * Choices match without regard to case, since "Replay" selects index 1 below.
	 */
	private final ChoiceParameter mode = new ChoiceParameter("mode", "Data source", "live", "replay");
	/**
	 * The true flag makes the option required, so help shows it with "(required)" and it is
	 * reported when missing.
	 */
	private final DateTimeParameter start = new DateTimeParameter("start", "Start time", true);
	/**
	 * The bounds run from zero to one minute, so "2m" is refused below; the help test expects a
	 * 10s default among these options.
	 */
	private final DurationParameter keepAlive = new DurationParameter("keep-alive", "Keep-alive interval",
			Duration.zero, new Duration(1, Duration.Unit.MINUTES), GallaToDefaults.DefaultKeepAlive);
	private final HostPortParameter live = new HostPortParameter("live", "Upstream live server");
	/**
	 * Values must lie from 0 to 100; commas and spaces both separate values, since "1,2 3" gives
	 * 1, 2, 3, and an empty list is refused below.
	 */
	private final IntListParameter types = new IntListParameter("types", "Data types", 0, 100, false, true);
	/**
	 * Ports must lie from 1024 to 65535, so "port=80" is refused below.
	 */
	private final IntParameter port = new IntParameter("port", "Listen port", 1024, 65535,
			GallaToDefaults.DataServer_live_port);
	/**
	 * An empty value is refused below, and only the first "=" splits the key from the value, so
	 * "name=a=b" yields "a=b".
	 */
	private final StringParameter name = new StringParameter("name", "Server name", false, "server");
	private final URIParameter stored = new URIParameter("stored-uri", "Upstream stored data", true);
	private final UUIDParameter event = new UUIDParameter("event", "Event id", false);
	private final Parameter[] parameters = { mode, start, keepAlive, live, types, port, name, stored, event };

	@Test
	public void programParametersTakeGoodValues() {
		final UUID id = UUID.randomUUID();
		assertTrue(GallaToDefaults.parseParameters(new String[] { "mode=Replay", "start=2024-05-01 12:30:00",
				"keep-alive=30s", "live=127.0.0.1:1112", "types=1,2 3", "port=2000", "name=a=b",
				"stored-uri=tcp://127.0.0.1:1113", "event=" + id }, parameters));
		assertEquals(1, mode.getChoice());
		// The date parameter gives its value back as text in the same format it was read.
		assertEquals("2024-05-01 12:30:00", start.valueAsString());
		assertEquals(30000, keepAlive.getDuration().inMillis());
		assertEquals("127.0.0.1", live.getHost());
		assertEquals(1112, live.getPort());
		assertEquals(Arrays.asList(1, 2, 3), types.getInts());
		assertEquals(2000, port.getInt());
		assertEquals("a=b", name.getString());
		assertEquals(URI.create("tcp://127.0.0.1:1113"), stored.getURI());
		assertEquals(id, event.getUUID());
	}

	@Test
	public void programParametersRefuseBadOrMissingValuesAndShowHelp() {
		final ProgramParameters options = new ProgramParameters(GallaToDefaults.parameterHelpString, parameters);
		// Each bad value must produce an error that names its key: for example "types=200" is
		// above 100, "keep-alive=5" has no unit and "port=abc" is not a number.
		for (String bad : new String[] { "mode=fast", "start=yesterday", "keep-alive=2m", "keep-alive=5",
				"live=localhost", "live=localhost:80", "types=", "types=1,x", "types=200", "port=abc", "port=80",
				"name=", "stored-uri=tcp://a b", "stored-uri=", "event=nope" }) {
			final String error = options.parse(new String[] { bad });
			// The key is the text before the first "=", so "keep-alive=2m" must report the option
			// "keep-alive".
			assertTrue(bad + ": " + error, error.startsWith("Error for option '" + bad.substring(0, bad.indexOf('='))));
		}
		assertTrue(options.parse(new String[] { "colour=red" }).startsWith("Unknown option"));
		assertTrue(options.parse(new String[] { "live" }).startsWith("Argument must have form key=value"));

		// With no arguments, every required option is listed in one error, not only the first one
		// found.
		final String missing = new ProgramParameters("help", new DateTimeParameter("start", "", true),
				new URIParameter("stored-uri", "", true), name).parse(new String[0]);
		assertTrue(missing, missing.startsWith("Required options: "));
		assertTrue(missing, missing.contains("start") && missing.contains("stored-uri"));

		final PrintStream stderr = System.err;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Help goes to standard error, which is captured here and restored in finally even when
		// the assertion fails.
		System.setErr(new PrintStream(printed, true));
		try {
			// A bare "help" makes the parse return false after printing help, even though
			// "port=2000" is valid.
			assertFalse(GallaToDefaults.parseParameters(new String[] { "port=2000", "help" }, parameters));
		} finally {
			System.setErr(stderr);
		}
		final String help = printed.toString();
		for (Parameter parameter : parameters)
			assertTrue(help, help.contains("  " + parameter.getKey() + " "));
		assertTrue(help, help.contains("(default: 10s)"));
		assertTrue(help, help.contains("Start time (required)"));
		// Every help line, split on any kind of line break, must fit within the configured width.
		for (String line : help.split("\\R"))
			assertTrue(line, line.length() <= GallaToDefaults.ShowOptionsWidth);
	}

	@Test
	public void projectionsRoundTripInMetres() {
		// equirectangular, in radians: a point across the date line lies just east of the origin
		final MapProjEqRectM eqRect = new MapProjEqRectM(Math.toRadians(179.5), Math.toRadians(60));
		final Point2D geo = new Point2D.Double(Math.toRadians(-179.5), Math.toRadians(60.1));
		Point2D proj = eqRect.geoToProj(geo);
		assertTrue(proj.getX() > 0);
		// The planar distance from the origin must match the great-circle distance within 300,
		// which shows the output is in metres.
		assertEquals(IMapProj.distanceMeters(179.5, 60, -179.5, 60.1), proj.distance(0, 0), 300);
		Point2D back = eqRect.projToGeo(proj);
		assertEquals(geo.getX(), back.getX(), 1e-12);
		assertEquals(geo.getY(), back.getY(), 1e-12);

		// Mercator, in degrees
		final MapProjMercator mercator = new MapProjMercator(10, 60);
		assertEquals(0, mercator.geoToProj(new Point2D.Double(10, 60)).distance(0, 0), 1e-6);
		proj = mercator.geoToProj(new Point2D.Double(10.1, 60.05));
		assertEquals(IMapProj.distanceMeters(10, 60, 10.1, 60.05), proj.distance(0, 0), 50);
		back = mercator.projToGeo(proj);
		assertEquals(10.1, back.getX(), 1e-9);
		assertEquals(60.05, back.getY(), 1e-9);
	}

	@Test
	public void durationsParseNormaliseAndCompare() {
		// toString picks the largest unit that divides the time exactly: 120 s becomes "2m" and
		// 86,400,000 ms becomes "1d", while 90 s stays "90s".
		assertEquals("90s", Duration.parse("90s").toString());
		assertEquals("2m", Duration.parse("120s").toString());
		assertEquals("1d", Duration.parse("86400000ms").toString());
		assertEquals(1500, Duration.parse("1500ms").inMillis());
		// Equality compares the amount of time, not the unit it was written in.
		assertEquals(Duration.parse("1m"), Duration.parse("60000000us"));
		assertTrue(Duration.parse("59s").compareTo(Duration.parse("1m")) < 0);
		// Scaling by 0.5 halves 90 s to 45 s.
		assertEquals(new Duration(45, Duration.Unit.SECONDS), Duration.parse("90s").scale(0.5f));
		// too long for a finer unit: the count saturates
		assertEquals(Long.MAX_VALUE, Duration.forever.inMillis());
		// Long.MAX_VALUE nanoseconds is about 106751.99 days, so 106752 days overflows and the
		// count clamps.
		assertEquals(Long.MAX_VALUE, Duration.parse("106752d").to(Duration.Unit.NANOSECONDS));
		// A unit is required, and negative and fractional counts are refused; each case must throw
		// NumberFormatException.
		for (String bad : new String[] { "5", "ms", "-5s", "1.5s" }) {
			try {
				Duration.parse(bad);
				fail(bad);
			} catch (NumberFormatException expected) {
			}
		}
	}

	@Test
	public void intervalSetsHoldTheirMembers() {
		// A fixed seed makes all 2000 rounds repeat the same way on every run.
		final Random random = new Random(3);
		for (int round = 0; round < 2000; round++) {
			IntIntervals a = IntIntervals.empty, b = IntIntervals.empty;
			LongIntervals la = LongIntervals.empty, lb = LongIntervals.empty;
			final BitSet ma = new BitSet(), mb = new BitSet();
			for (int i = random.nextInt(5); i > 0; i--) {
				// Intervals fall within 1 to 45, inside the 0 to 49 range that assertMembers
				// checks, and they may overlap or touch, so union has to merge them.
				final int first = 1 + random.nextInt(40), last = first + random.nextInt(6);
				a = IntIntervals.union(a, new IntIntervals(first, last));
				la = LongIntervals.union(la, new LongIntervals(first, last));
				// BitSet.set takes an exclusive end, hence last + 1.
				ma.set(first, last + 1);
			}
			for (int i = random.nextInt(5); i > 0; i--) {
				final int first = 1 + random.nextInt(40), last = first + random.nextInt(6);
				b = IntIntervals.union(b, new IntIntervals(first, last));
				lb = LongIntervals.union(lb, new LongIntervals(first, last));
				mb.set(first, last + 1);
			}
			// Cloning keeps ma intact as the starting point for each of the three reference
			// results.
			final BitSet union = (BitSet) ma.clone(), intersection = (BitSet) ma.clone(), difference = (BitSet) ma.clone();
			union.or(mb);
			intersection.and(mb);
			difference.andNot(mb);
			assertMembers(union, IntIntervals.union(a, b), LongIntervals.union(la, lb));
			assertMembers(intersection, IntIntervals.intersection(a, b), LongIntervals.intersection(la, lb));
			assertMembers(difference, IntIntervals.subtract(a, b), LongIntervals.subtract(la, lb));
		}

		// Removing 5 to 9 from the full range leaves two pieces that reach both int limits.
		final IntIntervals hole = IntIntervals.subtract(IntIntervals.all, new IntIntervals(5, 9));
		// A value inside the hole has no enclosing interval.
		assertNull(hole.enclosing(7));
		assertTrue(hole.contains(Integer.MIN_VALUE) && hole.contains(Integer.MAX_VALUE));
		// The union must join the pieces back into exactly the full range, with no gap or split
		// left.
		assertEquals(IntIntervals.all, IntIntervals.union(new IntIntervals(5, 9), hole));
		final LongIntervals longHole = LongIntervals.subtract(LongIntervals.all, new LongIntervals(5, 9));
		assertEquals(LongIntervals.all, LongIntervals.union(new LongIntervals(5, 9), longHole));
	}

	/**
	 * Checks every value from 0 to 49 against both the int and long sets, and names the set and
	 * the value when one fails.
	 */
	private static void assertMembers(BitSet expected, IntIntervals ints, LongIntervals longs) {
		for (int value = 0; value < 50; value++) {
			assertEquals(ints + " " + value, expected.get(value), ints.contains(value));
			assertEquals(longs + " " + value, expected.get(value), longs.contains(value));
		}
	}
}
