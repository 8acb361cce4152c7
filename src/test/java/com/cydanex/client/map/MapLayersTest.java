package com.cydanex.client.map;

import static org.junit.Assert.assertEquals;

import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.gui.MTTimer;
import com.cydanex.client.map.tiles.TileManager;
import com.cydanex.client.map.tiles.TiledMapLayer;
import com.cydanex.map.IMapProj;
import com.cydanex.map.MapProjEqRectM;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Test;

public class MapLayersTest {

	private static MTMapCanvas canvas(MTTimer timer, int w, int h, double lon, double lat, double metersPerPixel) {
		// The projection is built around the view's own latitude.
		MTMapCanvas canvas = new MTMapCanvas(new MapProjEqRectM(Math.toRadians(lat)), timer);
		canvas.setSize(w, h);
		canvas.setViewMetersPerPixel(metersPerPixel);
		// The centre is given in radians.
		canvas.setViewGPSCenter(IMapProj.toRadians(new Point2D.Double(lon, lat)));
		return canvas;
	}

	/** Draws the layer until it draws something (or covers the view, if whole) or the tries run out. */
	private static BufferedImage draw(IMapLayer layer, MTMapCanvas canvas, boolean whole, int tries) throws InterruptedException {
		for (;;) {
			// A new ARGB image is fully transparent, so alpha 0 marks pixels the layer left
			// undrawn.
			BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_ARGB);
			layer.drawMapLayer(image.createGraphics(), canvas);
			int blank = 0;
			for (int x = 0; x < image.getWidth(); x++)
				for (int y = 0; y < image.getHeight(); y++)
					if (image.getRGB(x, y) >>> 24 == 0) blank++;
			// tries = 1 draws once. Layers that load in the background draw nothing at first, so
			// poll every 50 ms.
			if (--tries == 0 || blank == 0 || !whole && blank < image.getWidth() * image.getHeight())
				return image;
			Thread.sleep(50);
		}
	}

	/** The colour of the most opaque pixel within rounding of rgb, or 0 for nothing drawn. */
	private static int colour(BufferedImage image, int rgb) {
		int argb = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) >>> 24 > argb >>> 24)
					argb = image.getRGB(x, y);
		// Each RGB channel must lie within 2 of the expected one. On a mismatch the actual colour
		// is returned, so the assertion shows it.
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((argb >> shift & 0xff) - (rgb >> shift & 0xff)) > 2)
				return argb & 0xffffff;
		// A close match returns rgb exactly, so callers can compare with assertEquals. When
		// nothing is opaque the result is 0.
		return argb == 0 ? 0 : rgb;
	}

	/**
	 * One arrow at view pixel (0, 0), next to the sample file's point 10.5 E 60.0 N (k = 5). At 12Z the
	 * wind is U 9, V -1 (17.6 knots, the 15-20 colour); 6 hours later U 13, V 3 (25.9 knots, 25-30).
	 */
	@Test(timeout = 20000)
	public void weatherLayerDrawsTheSampleWindAtTheViewAndForecastTime() throws Exception {
		MTTimer timer = new MTTimer();
		MTMapCanvas canvas = canvas(timer, 40, 40, 10.5, 60.0, 1);
		MapLayerWeather layer = new MapLayerWeather(new File("data/grib/sample.grb").toURI().toURL());
		long t12 = 1717243200000L, hour = 3600000L;
		canvas.setTimemode(MTTimer.TIMER_REPLAY_CLOCKTIME);
		canvas.setTimevalms(t12);
		assertEquals(0x00cc4a, colour(draw(layer, canvas, false, 200), 0x00cc4a));
		canvas.setTimemode(MTTimer.TIMER_LIVE);
		// The file is already loaded by the first draw, so a single try is enough from here on.
		timer.setWeatherTime(6 * hour);
		assertEquals(0xf5820f, colour(draw(layer, canvas, false, 1), 0xf5820f));
		// At this view time the layer has no forecast slice and draws nothing.
		canvas.setTimevalms(t12 + 7 * hour);
		assertEquals(0, colour(draw(layer, canvas, false, 1), 0xf5820f));
	}

	/** 600 x 400 pixels of 15 m over the sample race area take zoom 12 tiles from data/sample/viewer/tiles. */
	@Test(timeout = 20000)
	public void tileLayerFetchesTheTilesOfTheViewFromAFileBase() throws Exception {
		MTMapCanvas canvas = canvas(null, 600, 400, 10.7, 59.885, 15);
		TiledMapLayer layer = new TiledMapLayer(new TileManager("file:data/sample/viewer/tiles"));
		BufferedImage image = draw(layer, canvas, true, 200);
		assertEquals(0xc8dceb, colour(image, 0xc8dceb));
		// The & of the two alphas is 0xff only if both corners are opaque, that is, the tiles
		// cover the whole view.
		assertEquals(0xff, image.getRGB(0, 0) >>> 24 & image.getRGB(599, 399) >>> 24);
	}
}
