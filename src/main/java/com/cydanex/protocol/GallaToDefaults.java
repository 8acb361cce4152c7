/*
 * Collects fixed durations, port numbers, queue limits, thread priorities and separators used
 * across the program, plus one startup helper. parseParameters builds a ProgramParameters with
 * "help" as its help key and parses the arguments. On any non-null result it prints the usage at
 * 78 columns to standard error and returns false.
 */
package com.cydanex.protocol;

import com.cydanex.utils.Duration;
import com.cydanex.utils.programparameters.Parameter;
import com.cydanex.utils.programparameters.ProgramParameters;

/**
 * A collection of default settings and static helper functions
 * 
 *
 */
public class GallaToDefaults {
	// application timeout
	public static final Duration DefaultTimeout = new Duration(20,
			Duration.Unit.SECONDS);
	// default time between keep alive signal
	public static final Duration DefaultKeepAlive = new Duration(10,
			Duration.Unit.SECONDS);
	/**
	 * Five seconds, as with DefaultListenRetry.
	 */
	public static final Duration DefaultReconnect = new Duration(5,
			Duration.Unit.SECONDS);
	public static final Duration DefaultListenRetry = new Duration(5,
			Duration.Unit.SECONDS);
	// lommy timeout (10 min)
	public static final Duration LommyTimeout = new Duration(10,
			Duration.Unit.MINUTES);
	public static final Duration WeatherStationTimeout = new Duration(2,
			Duration.Unit.MINUTES);

	// general port settings
	public static final int Broker_DeviceHandler_port = 1099;
	public static final int Broker_LiveDataServer_port = 1111;
	public static final int DataServer_live_port = 1112;
	public static final int DataServer_stored_port = 1113;
	public static final int MobileServer_port = 5100;

	// parameter settings
	public static final String parameterHelpString = "help";
	/**
	 * Column width passed to showUsage.
	 */
	public static final int ShowOptionsWidth = 78;

	// seperator
	public static final String event_race_seperator = ",";
	public static final String event_type_seperator = "|";

	// asio priorities
	public static final int StoredDataAsioPriority = -5;

	/**
	 * A larger limit for the broker than for the data server (1000 versus 200).
	 */
	public static final int LiveDataServerTCP_clientWriteQueueLimit_Broker = 1000;
	public static final int LiveDataServerTCP_clientWriteQueueLimit_DataServer = 200;

	// common
	public static final int ioThreadPriority = 5;
	public static final int storedDataThreadPriority = 4;

	// startup helper that verifies options
	public static boolean parseParameters(String[] args, Parameter... options) {
		ProgramParameters parameters = new ProgramParameters(parameterHelpString, options);
		// A null result means the arguments parsed; any other value is a message to show.
		String errorMessage = parameters.parse(args);
		if (errorMessage != null) {
			// When the result is the help key itself, help was requested, so no error line is
			// printed but the usage still is.
			if (!parameterHelpString.equals(errorMessage))
				System.err.println(errorMessage);
			System.err.println();
			parameters.showUsage(System.err, ShowOptionsWidth);
			System.err.println();
			// False covers both a parse error and a help request.
			return false;
		}
		return true;
	}
}
