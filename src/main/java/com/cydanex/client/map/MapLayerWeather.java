package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.gui.WeatherWindArrow;
import com.cydanex.data.grib.GeoDataTimeSlices;
import com.cydanex.data.grib.GribReader;
import com.cydanex.data.grib.IGeoDataAt;
import com.cydanex.map.IMapProj;
import com.cydanex.utils.TimeUtils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import ucar.grib.NoValidGribException;
import ucar.grib.NotSupportedException;

public class MapLayerWeather implements IMapLayer {

	/**
	 * Asynchronous job for fetching weather.
	 */
	private final class GribFetcher implements GribReader.DataCallback, Runnable {

		/**
		 * Reference to enclosing map layer
		 */
		private MapLayerWeather owner = MapLayerWeather.this;
		/**
		 * Lists for saving freshly downloaded records for the U and V wind components
		 */
		private List<IGeoDataAt> uRecords = new LinkedList<IGeoDataAt>();
		private List<IGeoDataAt> vRecords = new LinkedList<IGeoDataAt>();

		public final void run() {

			// ..Don't do anything at all if the array of GRIB URLs is null or empty
			if (this.owner.urls == null || this.owner.urls.length == 0) {
				return;
			}

			this.fetchAll();

			long next00Z = 0L;
			// ..Schedule a new fetch every 00Z, 06Z, 12Z and 18Z, with some minutes delay
			for (;;) {
				final long now = TimeUtils.getUTCTime();
				// ..00Z
				final String todayStr00Z = TimeUtils.formatDate(now).substring(0, 11) + "00:00:00";
				try {
					// If parsing fails, next00Z keeps its previous value, which is 0 on the first
					// pass.
					next00Z = TimeUtils.parseDate(todayStr00Z).getTime();
				} catch (Exception noop) {
				}
				// ..and then calculate a start time for the thread based on what 6-hour period
				// we're currently within
				final long SIX_HOURS = 6 * 60 * 60 * 1000L;
				final int TWENTY_MINS = 20 * 60 * 1000;
				// Rounds up to the next multiple of six hours after 00Z today, then adds twenty
				// minutes. At 07:10 UTC, for example, the start is 12:20 UTC.
				final long startTime = next00Z + ((now - next00Z) / SIX_HOURS + 1) * SIX_HOURS + TWENTY_MINS;
				// ..Sleep until the calculated time
				long sleepTime = startTime - now;
				try {
					Thread.sleep(sleepTime);
					// ..Time to update the GRIB data
					this.fetchAll();
				} catch (InterruptedException e) {
				}
			}
		}

		private void fetchAll() {
			// Records are appended after each URL, so a failure on one URL does not discard data
			// from the others.
			for (URL url : this.owner.urls) {
				final GribFetcher cb = this;
				// ..Download a *new* list of GeoDatas
				logger.info("Fetching weather from " + url);
				try {
					GribReader.get(url, cb);
					appendRecords(cb.owner.windUSlices, cb.uRecords, "Wind U");
					appendRecords(cb.owner.windVSlices, cb.vRecords, "Wind V");
				} catch (NotSupportedException e) {
					logger.error("Grib not supported" + e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					logger.error("IO error: " + e.getMessage());
					e.printStackTrace();
				} catch (NoValidGribException e) {
					logger.error("No valid grib: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}

		private static void appendRecords(final GeoDataTimeSlices timeSlices, final List<IGeoDataAt> records, String name) {
			// ..Add the fresh records to the current data. Lock the data while updating to ensure
			// any currently running renders don't finish with an incomplete data set
			synchronized (timeSlices) {
				logger.debug(name + " records: " + records.size());
				// ..Update the maplayer data with the freshly received data
				timeSlices.addAll(records);

				// ..Empty the temp list so we can reuse it next time
				records.clear();
			}

		}

		public final void gotData(int productType, IGeoDataAt data) {
			logger.debug("Time: " + TimeUtils.formatDate(data.getTime()));
			logger.debug("Parameter number: " + productType);
			// Only GRIB parameters 33 and 34 are kept, as the U and V wind components; all others
			// are dropped.
			switch (productType) {
				// ..U component of wind
				case 33:
					this.uRecords.add(data);
					break;
				// ..V component of wind
				case 34:
					this.vRecords.add(data);
					break;
			}
		}
	}
	private static final Logger logger = Logger.getLogger(MapLayerWeather.class);
	/**
	 * Temporal and geographical data for wind vectors
	 */
	private final GeoDataTimeSlices windUSlices = new GeoDataTimeSlices();
	private final GeoDataTimeSlices windVSlices = new GeoDataTimeSlices();
	/**
	 * Array of URLs for GRIB files for wind vectors
	 */
	private final URL[] urls;
	/**
	 * The layer Z-order
	 */
	private int zOrder = 10;
	/**
	 * The size of the wind arrow
	 */
	private int arrowSize = 30;
	/**
	 * The spacing between the wind arrows
	 */
	private int spacing = 10;
	/**
	 * Reference to component used to render the wind arrows
	 */
	private WeatherWindArrow arrow;
	private java.awt.geom.AffineTransform inverseTransform;

	public MapLayerWeather(URL... windZonalWindMeridionalUrls) {
		// ..Create the component rendering the wind arrows
		arrow = new WeatherWindArrow();
		arrow.setArrowSize(arrowSize);
		// ..Save URLs to GRIB files
		this.urls = windZonalWindMeridionalUrls;
		// ..Retrieve all data from the GRIB URL asynchronously
		new Thread (new GribFetcher(), "GRIB").start();
	}

	//Get the zorder
	public int getZOrder() {
		return zOrder;
	}

	//Draw method
	public void drawMapLayer(Graphics2D g, MTMapCanvas canvas) {
		// ..Don't *ever* draw anything, if no weather *should* be drawn at all ;-)
		if (canvas.isNoWeather()) {
			return;
		}
		// ..get inverse transform
		try {
			// If the view transform cannot be inverted the previous inverse is kept; on a first
			// draw that could leave it null.
			inverseTransform = canvas.getProjToViewTransform().createInverse();
		} catch (Exception e) {
			// ..Keep the previous inverse transform
		}

		IGeoDataAt windUData;
		IGeoDataAt windVData;

		// ..Adjust starting point depending on the size of the canvas (y-size not really
		// ..necessary, but it is more symmetrical like this :-))
		final int xSize = canvas.getWidth();
		final int ySize = canvas.getHeight();
		// Centres the arrow grid. With a 1000 px width and a 40 px step, 1000 % 40 = 0, so startX
		// is 0.
		final int startX = (xSize % (arrowSize + spacing)) / 2;
		final int startY = (ySize % (arrowSize + spacing)) / 2;

		// ..Delegate to the internal caches which will do any interpolation necessary for
		// ..the time window we request
		final long currentTime = canvas.getTimevalms();
		long tTime = currentTime;
		// ..In weather time mode, offset by the selected weather time
		if (canvas.getTimemode() == 1) {
			tTime = currentTime + canvas.getWeatherTime();
		}
		// ..Then grab the regional data for rendering.
		synchronized (windUSlices) {
			windUData = windUSlices.getDataAt(tTime);
		}
		synchronized (windVSlices) {
			windVData = windVSlices.getDataAt(tTime);
		}

		// ..Traverse the entire canvas (sorry about no oversampling up front here ;-)
		// ..Make sure we have a wind speed and wind direction in the geographical data
		if (windUData == null || windVData == null) {
			return;
		}
		for (int x = startX; x < canvas.getWidth(); x += arrowSize + spacing) {
			for (int y = startY; y < canvas.getHeight(); y += arrowSize + spacing) {
				// ..Transform from screen to geographical position
				final Point2D.Double viewPos = new Point2D.Double(x, y);
				final Point2D mapProjPos = inverseTransform.transform(viewPos, null);
				final Point2D mapGeoPos = IMapProj.toDegrees(canvas.getMapProj().projToGeo(mapProjPos));


				// ..The value is a Float, or NaN if the position is off the data grid.
				float w = windUData.getData(mapGeoPos.getX(), mapGeoPos.getY());

				float ww = windVData.getData(mapGeoPos.getX(), mapGeoPos.getY());
				if (Float.isNaN(w)||Float.isNaN(ww))
				{
					continue;
				}
				// atan2 gives the angle of the (U, V) vector; adding a quarter turn sets it in the
				// arrow's angle frame.
				arrow.setWindDirection(Math.atan2(ww, w) + Math.PI / 2);
				arrow.setWindSpeed(Math.sqrt((w * w + ww * ww)));

				// ..draw the wind vector
				arrow.setStartX(x);
				arrow.setStartY(y);
				// Width and height are passed swapped into Dimension here, as height then width.
				arrow.setMinimumSize(new Dimension(canvas.getHeight(), canvas.getWidth()));
				arrow.setPreferredSize(new Dimension(canvas.getHeight(), canvas.getWidth()));
				arrow.setSize(new Dimension(canvas.getHeight(), canvas.getWidth()));
				arrow.paint(g);
			}
		}

	}

	@Override
	public boolean isVisible() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setVisible(boolean bln) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public boolean isStatic() {
		return false;
	}
}
