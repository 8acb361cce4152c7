/*
 * Severity levels ordered by a numeric value, where a higher value is more severe; comparisons use
 * only the value, never the label.
 */
package com.cydanex.autolog;

public class Level  {
	// In decreasing order of importance
	public static final Level OFF   = new Level(1000, "OFF");
        public static final Level FATAL = new Level(600,  "FATAL");
        public static final Level ERROR = new Level(500,  "ERROR");
	public static final Level WARN  = new Level(400,  "WARN");
	public static final Level INFO  = new Level(300,  "INFO");
	public static final Level DEBUG = new Level(200,  "DEBUG");
	public static final Level TRACE = new Level(100,  "TRACE");
	public static final Level ALL   = new Level(0,    "ALL");

	private final int value;
	private final String label;

	public Level(final int value, final String label) {
		this.value = value;
		this.label = label;
	}

	/**
	 * True when this value is at least the other's. For example, against an INFO threshold (300),
	 * WARN (400) passes and DEBUG (200) fails. With OFF (1000) as the threshold, FATAL (600) and
	 * every lower level fail.
	 */
	public boolean isGreaterOrEqual(final Level other) {
		return value >= other.value;
	}

	@Override
	public String toString() {
		return label;
	}
}
