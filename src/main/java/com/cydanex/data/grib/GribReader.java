/*
 * Decodes GRIB edition 1 data from a URL and hands each record whose valid time can be resolved to
 * a callback, as a grid snapshot with its parameter number. A file URL is read in place, and any
 * other URL is first downloaded fully into memory. Other editions return without any callback. For
 * each record, the valid time comes from the product definition's base time, time-range indicator
 * and hour offset, and the grid geometry from its grid definition.
 */
package com.cydanex.data.grib;

import com.imagero.uio.RandomAccessInput;
import com.imagero.uio.UIOStreamBuilder;
import com.cydanex.autolog.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ucar.grib.GribChecker;
import ucar.grib.NoValidGribException;
import ucar.grib.NotSupportedException;
import ucar.grib.grib1.Grib1Data;
import ucar.grib.grib1.Grib1GridDefinitionSection;
import ucar.grib.grib1.Grib1Input;
import ucar.grib.grib1.Grib1ProductDefinitionSection;
import ucar.grib.grib1.Grib1Record;

public class GribReader {

	private static final Logger log = Logger.getLogger(GribReader.class);

	public static final int parameterPressure = 2;
	public static final int parameterWindU = 33;
	public static final int parameterWindV = 34;

	/**
	 * Offsets the base time by the given number of hours.
	 */
	private static Date offsetTime(Date baseTime, String unit, int p1) {
		// Only hour units are handled, and a null result makes the caller skip the record.
		// Example: base 00:00 with p1 6 gives 06:00.
		if (!"hour".equalsIgnoreCase(unit)) {
			log.warn("Time unit: '" + unit + "' not supported");
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(baseTime);
		cal.add(Calendar.HOUR, p1);
		return cal.getTime();
	}

	private static byte[] readAllBytes(URL url) throws IOException {
		InputStream is = url.openStream();
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		// Reads until the stream reports no more bytes, so the whole body is held in memory.
		while ((read = is.read(buffer)) > 0)
			bs.write(buffer, 0, read);
		is.close();
		return bs.toByteArray();
	}

	public static void get(URL url, DataCallback callback) throws IOException, NotSupportedException, NoValidGribException {
		UIOStreamBuilder isb;
		if ("file".equalsIgnoreCase(url.getProtocol()))
			isb = new UIOStreamBuilder(url);
		else
			isb = new UIOStreamBuilder(readAllBytes(url));
		// 0x4D4D: Motorola (big endian) byte order
		RandomAccessInput is = isb.setByteOrder(19789).create();
		int edition = GribChecker.getEdition(is);
		if (edition != 1)
			return;
		// Returns to the first byte so the record scan starts at the beginning after the edition
		// check.
		is.seek(0);
		Grib1Input g1i = new Grib1Input(is);
		g1i.scan(false, false);
		ArrayList<Grib1Record> records = (ArrayList<Grib1Record>)g1i.getRecords();

		for (Grib1Record record : records) {
			Grib1ProductDefinitionSection pds = record.getPDS();
			Grib1GridDefinitionSection gds = record.getGDS();

			int timeRange;
			Date contentTime;

			Date baseTime = pds.getBaseTime();
			timeRange = pds.getTimeRange();
			// Indicator 1 uses the base time itself, 0 and 10 offset it by P1, and 4 and 5 offset
			// it by P2. Any other value drops the record.
			switch (timeRange) {
			case 1:
				contentTime = baseTime;
				break;
			case 0:
			case 10:
				contentTime = offsetTime(baseTime, pds.getTimeUnit(), pds.getP1());
				break;
			case 4:
			case 5:
				contentTime = offsetTime(baseTime, pds.getTimeUnit(), pds.getP2());
				break;
			default:
				log.warn("Time range: " + pds.getTimeRangeString() + " not supported");
				contentTime = null;
				break;
			}

			if (contentTime != null) {
				Grib1Data g1d = new Grib1Data(is);
				log.info("Offset: " + record.getDataOffset());
				log.info("DecScale: " + pds.getDecimalScale());
				log.info("BMS: " + pds.bmsExists());

				float[] data = g1d.getData(record.getDataOffset() - gds.getLength(), pds.getDecimalScale(), pds.bmsExists());
				GeoDataAtSimple geoData = new GeoDataAtSimple(contentTime.getTime(), gds.getLo1(), gds.getLa1(), gds.getDx(), gds.getDy(), data, gds.getNx());
				callback.gotData(pds.getParameterNumber(), geoData);
			}
		}
	}

	/**
	 * Receives each decoded record synchronously, in record order, while get is running.
	 */
	public interface DataCallback {

		void gotData(int parameterNumber, IGeoDataAt data);
	}


}
