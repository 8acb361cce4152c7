/*
 * Command-line runner that decodes a GRIB source and files each received grid into one of three
 * time-slice collections by parameter number.
 */
package com.cydanex.data.grib;

import com.cydanex.autolog.Configurator;
import com.cydanex.autolog.Level;
import com.cydanex.autolog.Logger;
import com.cydanex.autolog.PrintStreamLogger;
import com.cydanex.utils.TimeUtils;

import java.io.File;
import java.net.URL;

public class Main implements GribReader.DataCallback {

	public static final Logger logger;

	static {
		// Logging is configured before the logger is fetched, so it writes at debug level to
		// standard output.
		Configurator.init(Level.DEBUG, PrintStreamLogger.STDOUT);
		logger = Logger.getLogger(Main.class);
	}

	private GeoDataTimeSlices pressureSlices = new GeoDataTimeSlices();
	private GeoDataTimeSlices windUSlices = new GeoDataTimeSlices();
	private GeoDataTimeSlices windVSlices = new GeoDataTimeSlices();

	public void gotData(int parameterNumber, IGeoDataAt data) {
		logger.info("Time: " + TimeUtils.formatDate(data.getTime()));
		logger.info("Parameter number: " + parameterNumber);

		// The numbers match GribReader's pressure and wind U/V constants, and any other parameter
		// is discarded.
		switch (parameterNumber) {
		case 2:
			pressureSlices.add(data);
			break;
		case 33:
			windUSlices.add(data);
			break;
		case 34:
			windVSlices.add(data);
			break;
		default:
			break;
		}
	}

	public static void main(String[] args) {
		Main main = new Main();
		try {
			URL url = new URL("http://grib.example/data/grib.grb");
			if (args.length > 0)
				url = new File(args[0]).exists() ? new File(args[0]).toURI().toURL() : new URL(args[0]);
			GribReader.get(url, main);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

}
