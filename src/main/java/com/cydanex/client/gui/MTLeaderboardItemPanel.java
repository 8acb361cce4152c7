/*
 * Wraps one leaderboard item and paints a background image loaded from a classpath resource. The
 * image is loaded once in the constructor. It is drawn in paintComponent after JPanel's own
 * painting, so it sits behind the child components, stretched to the panel's full width.
 */
package com.cydanex.client.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class MTLeaderboardItemPanel extends JPanel {

    private ImageIcon backgroundIcon;

    public MTLeaderboardItemPanel() {
        URL imgURL = getClass().getResource("/com/cydanex/client/gui/res/leaderboardItemBack.png");
        backgroundIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(imgURL));
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (backgroundIcon != null) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
            // Bilinear interpolation smooths the image when it is stretched to the panel's width.
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            int x = 0;
            int y = 0;
            int width = getWidth();
            // The height is fixed at 19 pixels, so on a taller panel the image covers only the top
            // strip.
            int height = 19;

            g.drawImage(backgroundIcon.getImage(), x, y, width, height, null);
        }
    }


}
