/*
 * An 85 by 85 pixel compass that lets the user turn the map by dragging a small "N" button around
 * a drawn ring. Pressing the button sets the dragging flag and releasing it clears the flag. While
 * the flag is set, each drag event turns the pointer position into an angle about the panel centre
 * (42, 42) and turns off auto-produce on the zoom panel. It then sends the angle to the map canvas
 * and repaints. Painting reads the rotation back from the canvas and moves the button onto the
 * ring at that angle.
 */
package com.cydanex.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JButton;
import javax.swing.JPanel;

public class mapRotatorPanel extends JPanel {

    private MTMapCanvas mapCanvas;
    private JButton northButton = new JButton();

    /**
     * Ring radius for the button: sqrt(30² · 2) − 12 = sqrt(1800) − 12 ≈ 42.43 − 12 ≈ 30.43
     * pixels.
     */
    private double radius = Math.sqrt(Math.pow(30, 2)*2)-12;
    private boolean dragging = false;
    /**
     * Offset of this panel inside its grandparent, found as grandparent mouse position minus own
     * mouse position; these defaults are used until a drag event finds the pointer over this
     * panel.
     */
    private int dragOffsetX = 11, dragOffsetY = 162;
    private ZoomPanel zoomPanel;

    public mapRotatorPanel(MTMapCanvas mapCanvas, final ZoomPanel zoomPanel) {
        this.mapCanvas = mapCanvas;
        setMaximumSize(new Dimension(85, 85));
        setMinimumSize(new Dimension(85, 85));
        setPreferredSize(new Dimension(85, 85));
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
            }
        });
        // With no layout manager, the setBounds calls in paintComponent alone decide where the
        // button sits.
        setLayout(null);
        northButton.setFont(new Font("Arial", Font.PLAIN, 9));
        northButton.setText("N");
        northButton.setBorder(null);
        northButton.setMaximumSize(new Dimension(13, 13));
        northButton.setMinimumSize(new Dimension(13, 13));
        northButton.setPreferredSize(new Dimension(13, 13));
        northButton.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                dragging = true;
            }

            public void mouseReleased(MouseEvent e) {
                dragging = false;
            }
        });
        northButton.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                if (dragging) {
                    // The grandparent's mouse position is null when the pointer is outside it;
                    // that drag event is then ignored.
                    if (getParent().getParent().getMousePosition() != null) {
                        zoomPanel.setAutoProduce(false);
                        if (getMousePosition() != null) {
                            dragOffsetX = getParent().getParent().getMousePosition().x - getMousePosition().x;
                            dragOffsetY = getParent().getParent().getMousePosition().y - getMousePosition().y;
                        }
                        // Pointer offset from the panel centre in panel coordinates, with y
                        // growing downwards.
                        double dx = getParent().getParent().getMousePosition().x - 42 - dragOffsetX;
                        double dy = getParent().getParent().getMousePosition().y - 42 - dragOffsetY;
                        double result = 0;
                        // The angle is measured clockwise from straight up. For dx = 10, dy = −10
                        // (up and right), −atan(−1) = π/4. For dx = 0, dy = 10 (straight down),
                        // −atan(0) + π = π.
                        if (dy != 0) {
                            result = -Math.atan(dx / dy);
                            if (dy >= 0)
                                result += Math.PI;
                        } else {
                            if (dy <= 0)
                                result = 0;
                            else
                                result = Math.PI;
                        }
                        // snap to north near zero
                        if (result > -0.20 && result < 0.20)
                            result = 0;
                        // repaint only queues a paint, which runs after this handler and so sees
                        // the rotation set on the next line.
                        repaint();
                        mapCanvas.setMapRotation(result);
                    }
                }
            }

            public void mouseMoved(MouseEvent e) {
            }
        });
        add(northButton);
        // Placeholder bounds; the first paint moves the button onto the ring.
        northButton.setBounds(0, 0, 13, 13);
        this.zoomPanel = zoomPanel;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        double t = mapCanvas.getMapRotation();
        // The subtracted 6 is roughly half the 13-pixel button, so the button is centred on the
        // ring point. At t = 0 this gives x = 36, y ≈ 36 − 30.43 ≈ 5.6, the top of the ring.
        double x = 42 - 6 + radius * Math.sin(t);
        double y = 42 - 6 - radius * Math.cos(t);
        northButton.setBounds(Double.valueOf(x).intValue(), Double.valueOf(y).intValue(), 13, 13);

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        g2.setColor(Color.BLACK);
        // A 60-pixel circle centred on (42, 42), plus a 4-pixel dot at the centre.
        g2.drawOval(12, 12, 60, 60);
        g2.drawOval(40, 40, 4, 4);
    }
}
