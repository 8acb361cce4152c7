package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.net.URL;

import javax.swing.ImageIcon;

// ----------------------------------------------------------------------

/**
 * A factory for creating colored markers out of a template image. The red
 * channel of the template is scaled by the target color, the green channel
 * by its complement.
 */
public class ColorMarkerFactory {
	private static final Logger logger = Logger
			.getLogger(ColorMarkerFactory.class);
	/**
	 * Null until readParams loads an image; createColorIcon then returns null.
	 */
	private BufferedImage sourceImage = null;
	private boolean sourceHasAlpha;
	private MarkerRasterImage baseMarker;

	public MarkerRasterImage createColorMarker(Color color) {
		// The base color gives back the shared base marker itself, not a copy, so changes to the
		// result affect every user of the base.
		if (color.equals(baseMarker.getColor()))
			return baseMarker;

		ImageIcon icon = createColorIcon(color);

		MarkerRasterImage marker = baseMarker.clone();
		marker.setMarkerIcon(icon);
		marker.setColor(color);

		return marker;
	}

	public ImageIcon createColorIcon(Color color) {
		if (sourceImage == null)
			return null;

		int imgType = BufferedImage.TYPE_INT_RGB;

		if (sourceHasAlpha) {
			imgType = BufferedImage.TYPE_INT_ARGB;
		}

		int width = sourceImage.getWidth();
		int height = sourceImage.getHeight();

		final BufferedImage resultBufferedImage = new BufferedImage(width,
				height, imgType);

		ColorModel colorModel = sourceImage.getColorModel();

		double redFactor = color.getRed() / 255.0;
		double greenFactor = color.getGreen() / 255.0;
		double blueFactor = color.getBlue() / 255.0;
		double alphaFactor = color.getAlpha() / 255.0;

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// The red channel of the template is used as the marker tone and the green channel
				// as the background tone.
				Color pixelColor = new Color(
						sourceImage.getRGB(x, y), sourceHasAlpha);

				int alpha = pixelColor.getAlpha();
				int value = pixelColor.getRed();
				// Each output channel mixes the two. With a red factor of 1.0, outr equals the
				// template red; with 0.0 it equals the template green. A target of (255,0,0) on a
				// pixel with red 200 and green 50 gives (200,50,50).
				int outr = (int) (redFactor * value + (1 - redFactor)
						* pixelColor.getGreen());
				int outg = (int) (greenFactor * value + (1 - greenFactor)
						* pixelColor.getGreen());
				int outb = (int) (blueFactor * value + (1 - blueFactor)
						* pixelColor.getGreen());
				// A half-transparent target color (alpha 128) roughly halves every pixel's alpha.
				int outalpha = (int) (alphaFactor * alpha);

				Color resColor = new Color(outr, outg, outb, outalpha);

				resultBufferedImage.setRGB(x, y, resColor.getRGB());
			}
		}

		return new ImageIcon(resultBufferedImage);
	}

	private static boolean imageHasAlpha(Image img) {
		// If buffered image, the color model is readable
		if (img instanceof BufferedImage) {

			BufferedImage bimage = (BufferedImage) img;

			return bimage.getColorModel().hasAlpha();
		}

		// Use a pixel grabber to retrieve the image's color model;
		// grabbing a single pixel is usually sufficient
		PixelGrabber pg = new PixelGrabber(img, 0, 0, 1, 1, false);
		// An interrupt is ignored; the color model is read from whatever the grabber holds.
		try {

			pg.grabPixels();
		} catch (InterruptedException e) {

		}

		ColorModel cm = pg.getColorModel();

		return cm.hasAlpha();
	}

	public void readParams(ClientParameters params, String id) {
		readParams(params, id, false);
	}

	public void readParams(ClientParameters params, String id, boolean large) {
		logger.debug("ColorMarkerFactory reading: " + id);
		params.getParameterUUID(id + "uuid");

		URL imageurl = params.getParameterURL(id + "image");

		// The large image replaces the normal one, but only after the normal URL has been read.
		if (large)
			imageurl = params.getParameterURL(id + "imagetv");

		// The base marker is replaced before loading, so if loading fails it stays a fresh marker
		// with no icon.
		baseMarker = new MarkerRasterImage();
		ImageIcon icon;
		icon = MapLayerRasterMap.loadImage(imageurl, null);

		if (icon == null) {

			logger.error("Could not load marker image");

			return;
		}

		Image image = icon.getImage();
		if (image instanceof BufferedImage) {
			sourceImage = (BufferedImage) (image);
		} else {
			// This code ensures that all the pixels in the image are loaded
			image = new ImageIcon(image).getImage();

			boolean hasAlpha = imageHasAlpha(image);

			// Create a buffered image using the default color model
			int type = BufferedImage.TYPE_INT_RGB;
			// The buffered copy keeps an alpha channel only when the loaded image has one, so
			// transparency survives the copy.
			if (hasAlpha) {
				type = BufferedImage.TYPE_INT_ARGB;
			}
			BufferedImage bimage = new BufferedImage(image.getWidth(null), image
					.getHeight(null), type);

			// Copy image to buffered image
			Graphics g = bimage.createGraphics();

			// Paint the image onto the buffered image
			g.drawImage(image, 0, 0, null);
			g.dispose();

			sourceImage = bimage;
		}

		sourceHasAlpha = sourceImage.getColorModel().hasAlpha();

		baseMarker.setMarkerIcon(icon);
		baseMarker.setColorMarkerFactory(this);
		baseMarker.readParams(params, id);

	}

	// Returns a copy of the icon scaled down to fit within width x height,
	// keeping its aspect ratio

	public static ImageIcon createScaledIcon(ImageIcon icon, int width,
			int height) {

		double scaleHeight = 1.0;
		double scaleWidth = 1.0;
		double scale = 0.0;
		// The scale factors only shrink; an icon smaller than the box keeps scale 1.0. A 100x50
		// icon in a 40x40 box gives scale 0.4, so the result is 40x20.
		if (icon.getIconHeight() > height)
			scaleHeight = height / (double) icon.getIconHeight();

		if (icon.getIconWidth() > width)
			scaleWidth = width / (double) icon.getIconWidth();

		if (scaleWidth < scaleHeight)
			scale = scaleWidth;
		else
			scale = scaleHeight;

		int destWidth = (int) (icon.getIconWidth() * scale);
		int destHeight = (int) (icon.getIconHeight() * scale);

		// Create a buffered image using the default color model
		int type = BufferedImage.TYPE_INT_ARGB;

		// Copy image to buffered image
		ImageIcon newicon = new ImageIcon(new BufferedImage(destWidth,
				destHeight, type));

		Graphics2D g = (Graphics2D) newicon.getImage().getGraphics();
		// ----------------------------
		// Antialiase it !!!
		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY);

		g.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);

		g.drawImage(icon.getImage(), 0, 0, destWidth, destHeight, null);

		return newicon;
	}

}
// ----------------------------------------------------------------------
