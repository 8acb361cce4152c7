package com.cydanex.client.gui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.ImageObserver;

/**
 * Paints an image into a rectangle of any size: the corners (sized by the image insets) are
 * copied to the corners of the rectangle (sized by the paint insets), and the edges and the
 * centre are stretched between them.
 */
public class StretchImagePainter
{
	private final boolean paintCenter;
	private final boolean paintBorder;
	private final ImageObserver observer;
	private final Insets imageInsets;
	private final Insets paintInsets;
	private final Image image;

	public StretchImagePainter(boolean paintCenter, boolean paintBorder, ImageObserver observer, Insets imageInsets, Insets paintInsets, Image image)
	{
		this.paintCenter = paintCenter;
		this.paintBorder = paintBorder;
		this.observer = observer;
		this.imageInsets = imageInsets;
		this.paintInsets = paintInsets;
		this.image = image;
	}

	public void paint(Graphics2D g, int x, int y, int w, int h)
	{
		// Both are -1 while the image is still loading; nothing is painted then, and the observer
		// hears when it is ready.
		int iw = image.getWidth(observer), ih = image.getHeight(observer);
		if (iw <= 0 || ih <= 0) return;
		// Four edges cut the image into 3x3 cells. With iw = 30 and insets of 10 on both sides: 0,
		// 10, 20, 30; painted at x = 0, w = 100 with paint insets of 10: 0, 10, 90, 100, so the
		// centre column is stretched from 10 to 80 pixels.
		int[] sx = {0, imageInsets.left, iw - imageInsets.right, iw};
		int[] sy = {0, imageInsets.top, ih - imageInsets.bottom, ih};
		int[] dx = {x, x + paintInsets.left, x + w - paintInsets.right, x + w};
		int[] dy = {y, y + paintInsets.top, y + h - paintInsets.bottom, y + h};
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				boolean center = row == 1 && col == 1;
				// The centre cell follows paintCenter, the eight edge and corner cells follow
				// paintBorder.
				if (center ? paintCenter : paintBorder) {
					g.drawImage(image, dx[col], dy[row], dx[col + 1], dy[row + 1],
							sx[col], sy[row], sx[col + 1], sy[row + 1], observer);
				}
			}
		}
	}
}
