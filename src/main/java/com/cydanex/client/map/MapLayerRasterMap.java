/*
 * Draws one georeferenced raster image as a map layer. The image is loaded from a URL through
 * ImageIO, three calibration point pairs are collected either directly or from a twelve-line text
 * file, and calibrate solves an affine transform from those pairs. drawMapLayer puts that
 * transform ahead of the canvas projection-to-view transform, so image pixels land on their
 * projected positions. readParams runs the image load, the calibration-file read and calibrate in
 * that order. It reports success only when both the image and the transform were produced, and
 * calibrate must have succeeded before drawMapLayer is called.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.map.IMapProj;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;

public class MapLayerRasterMap implements IMapLayer {

	private static final Logger logger = Logger.getLogger(MapLayerRasterMap.class);
	public String name;
	public ImageIcon rasterImage = null;
	private URL mapUrl = null;
	private int zOrder;
	/**
	 * Set only by a successful calibrate; it maps image pixel coordinates to projection
	 * coordinates and stays null until then.
	 */
	private AffineTransform transform;

	//Calibration point pairs
	private Vector<Point2D.Double> sourcePoints = new Vector<Point2D.Double>(3);
	/**
	 * Each calibration pair adds one entry to both vectors at the same index; calibrate reads only
	 * indexes 0 to 2, so pairs added after the third have no effect.
	 */
	private Vector<Point2D.Double> targetPoints = new Vector<Point2D.Double>(3);
	private boolean visible = true;

	/**
	 * Leaves zOrder at 0 and loads nothing; readParams supplies the image and the calibration
	 * later.
	 */
	public MapLayerRasterMap(String name) {
		this.name = name;
	}

	/**
	 * Create from URL
	 * @param name
	 * @param url
	 */
	public MapLayerRasterMap(String name, URL url) {
		this.name = name;
		zOrder = 1;
		mapUrl = url;
		if (url == null) {
			return;
		}
        // Loads at construction; a failed read leaves rasterImage null, and the layer still needs
        // calibrating before it can be drawn.
        rasterImage = loadImage(mapUrl, null);
	}


	//Create from URL with a given z-order
	public MapLayerRasterMap(String name, URL filename, int zOrder) {
		this.name = name;
		this.zOrder = zOrder;
		mapUrl = filename;
		if (filename == null) {
			return;
		}
        rasterImage = loadImage(mapUrl, null);

	}

	//Draw the map maplayer
	public void drawMapLayer(Graphics2D g, MTMapCanvas canvas) {
		//AT the canvas coordinates
		AffineTransform t;
		// Copied so that concatenating does not change the canvas's own transform; the result
		// applies the calibration first, taking image pixels to projection coordinates, and then
		// the canvas maps those to view pixels.
		t = new AffineTransform(canvas.getProjToViewTransform());

		//Add the map proj transform
		t.concatenate(transform);
		g.drawImage(rasterImage.getImage(), t, null);
	}

	//Get the zorder
	public int getZOrder() {
		return zOrder;
	}


	//Add a calibration point
	public void addCalibrationPoint(Point2D.Double pixpos, Point2D.Double geopos) {
		sourcePoints.add(pixpos);
		targetPoints.add(geopos);
	}

	//Calibrate map
	public boolean calibrate(IMapProj mapProj) {
		// Needs three pairs; with more than three, only the first three are used.
		if (sourcePoints.size() < 3) {
			return false;
		}
		if (targetPoints.size() < 3) {
			return false;
		}

		//Convert the source points to projection coordinates
		Point2D input_0;
		Point2D input_1;
		Point2D input_2;
		// With a projection, the first point of each pair is treated as degrees and projected;
		// without one it is used as it is.
		if (mapProj != null) {
			input_0 = mapProj.geoToProj(IMapProj.toRadians(this.sourcePoints.get(0)));
			input_1 = mapProj.geoToProj(IMapProj.toRadians(this.sourcePoints.get(1)));
			input_2 = mapProj.geoToProj(IMapProj.toRadians(this.sourcePoints.get(2)));
		} else {
			input_0 = this.sourcePoints.get(0);
			input_1 = this.sourcePoints.get(1);
			input_2 = this.sourcePoints.get(2);
		}
		//Solve the affine transforms parameters, from the 2D vector point get to a point
		double p1 = input_0.getX();
		double q1 = input_1.getX();
		double r1 = input_2.getX();

		double p2 = input_0.getY();
		double q2 = input_1.getY();
		double r2 = input_2.getY();

		double P1 = this.targetPoints.get(0).x;
		double Q1 = this.targetPoints.get(1).x;
		double R1 = this.targetPoints.get(2).x;

		double P2 = this.targetPoints.get(0).y;
		double Q2 = this.targetPoints.get(1).y;
		double R2 = this.targetPoints.get(2).y;

		//Calibration matrix
		double det = q1 * r2 - r1 * q2 + (r1 * p2 - p1 * r2) + (p1 * q2 - q1 * p2);

		if (Math.abs(det) <.0000000001) {
			logger.warn("MapLayerRasterMap: Calibration failed, determinant close to zero - pick a triangle!!! (Det=" + det + ")");
			return false;
		}

		//Find the inverse
		double invdet = 1. / det;


		//Parameters of the forward transform
		double Pa = invdet * (Q1 * r2 - R1 * q2 + (R1 * p2 - P1 * r2) + (P1 * q2 - Q1 * p2));
		double Pb = invdet * (q1 * R1 - r1 * Q1 + (r1 * P1 - p1 * R1) + (p1 * Q1 - q1 * P1));
		double Ptx = invdet * (
				P1 * (q1 * r2 - r1 * q2) + Q1 * (r1 * p2 - p1 * r2) + R1 * (p1 * q2 - q1 * p2));

		double Pya = invdet * (Q2 * r2 - R2 * q2 + (R2 * p2 - P2 * r2) + (P2 * q2 - Q2 * p2));
		double Pyb = invdet * (q1 * R2 - r1 * Q2 + (r1 * P2 - p1 * R2) + (p1 * Q2 - q1 * P2));
		double Pty = invdet * (
				P2 * (q1 * r2 - r1 * q2) + Q2 * (r1 * p2 - p1 * r2) + R2 * (p1 * q2 - q1 * p2));


		//Find invers of transform   
		double invLinearDet = 1 / (Pa * Pyb - Pb * Pya);
		double inv00 = Pyb * invLinearDet;
		double inv01 = -Pb * invLinearDet;
		double inv10 = -Pya * invLinearDet;
		double inv11 = Pa * invLinearDet;
		//Build the inverse affine transform
		transform = new AffineTransform(inv00, inv10, inv01, inv11, -(inv00 * Ptx + inv01 * Pty), -(inv10 * Ptx + inv11 * Pty));
		return true;
	}

	public void setMapURL(URL mapUrl) {
		this.mapUrl = mapUrl;
	}

	//Map load
	public static ImageIcon loadImage(URL url, IIOReadProgressListener l) {
		logger.info("loadImage: "+url);
		// Any exception, including one from a null URL, ends in a null return instead of
		// propagating.
		InputStream is;
		ImageReader reader;

		//Get image file name
		try {
			is = url.openStream();
			ImageInputStream iis = ImageIO.createImageInputStream(is);
			if (iis == null) {
				return null;
			}

			//Find readers
			Iterator readers = ImageIO.getImageReaders(iis);
			if (!readers.hasNext()) {
				return null;
			}

			//Read the image
			reader = (ImageReader) readers.next();
			reader.setInput(iis, true, true);
			if (l != null) {
				reader.addIIOReadProgressListener(l);
			}
			BufferedImage img = reader.read(0);
			ImageIcon icon = new ImageIcon(img);
			return icon;
		} catch (Exception ex) {
			return null;
		}
	}

	//Reads three calibration point pairs, one value per line (four lines per pair)
	public void readCalibrationFile(URL calibration_file) {
		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(calibration_file.openStream()));
			// Expects twelve numeric lines: for each of three pairs, the first point's x and y,
			// then the second point's x and y.
			double a_x = Double.parseDouble(br.readLine());
			double a_y = Double.parseDouble(br.readLine());
			double aC_x = Double.parseDouble(br.readLine());
			double aC_y = Double.parseDouble(br.readLine());
			Point2D.Double a = new Point2D.Double(a_x, a_y);
			Point2D.Double aC = new Point2D.Double(aC_x, aC_y);
			double b_x = Double.parseDouble(br.readLine());
			double b_y = Double.parseDouble(br.readLine());
			double bD_x = Double.parseDouble(br.readLine());
			double bD_y = Double.parseDouble(br.readLine());
			Point2D.Double b = new Point2D.Double(b_x, b_y);
			Point2D.Double bD = new Point2D.Double(bD_x, bD_y);
			double c_x = Double.parseDouble(br.readLine());
			double c_y = Double.parseDouble(br.readLine());
			double cE_x = Double.parseDouble(br.readLine());
			double cE_y = Double.parseDouble(br.readLine());

			Point2D.Double c = new Point2D.Double(c_x, c_y);
			Point2D.Double cE = new Point2D.Double(cE_x, cE_y);
			// Reached only after all twelve values have parsed, so a short or malformed file adds
			// no pairs at all.
			addCalibrationPoint(a, aC);
			addCalibrationPoint(b, bD);
			addCalibrationPoint(c, cE);
		} catch (Exception ex) {
			System.out.println("Could not calibrate map " + ex.getMessage() + "-" + ex.getStackTrace());
		}
	}

	//read: Read the data from parameters
	public boolean readParams(ClientParameters params, String path, IMapProj mapProj) {
		boolean result;
		logger.debug("MapLayerRasterMap reading: " + path);
		// The image URL is stored under the key path, and the calibration file under path + "cal".
		mapUrl = params.getParameterURL(path);
		rasterImage = loadImage(mapUrl, null);
		readCalibrationFile(params.getParameterURL(path + "cal"));
		// Calibration runs even when the image failed to load, but the result is true only if both
		// succeeded.
		result = calibrate(mapProj);
		result = (rasterImage != null && result);
		if (!result) {
			logger.debug("FAILED - MapLayerRasterMap: " + path);
		}
		return result;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean b) {
		visible = b;
	}

	public boolean isStatic() {
		return true;
	}
}
