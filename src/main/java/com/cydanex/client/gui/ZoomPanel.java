/*
 * Small translucent control overlay for an MTMapCanvas. Plus and minus buttons rescale the
 * canvas's meters-per-pixel, and a toggle switches the canvas's auto-produce flag; the controls
 * can be stacked above a mapRotatorPanel. The buttons and the toggle act on the canvas from their
 * listeners. paintComponent copies the canvas's auto-produce state back into the toggle, so
 * changes made elsewhere appear on the next repaint. The constructors choose between a full 85x100
 * layout and a compact 50x40 zoom-only variant.
 */
package com.cydanex.client.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class ZoomPanel extends JPanel {
    
    /**
     * Shared target of every listener and of paintComponent. It is read at event and paint time,
     * so it must be set before the first click or repaint.
     */
    private MTMapCanvas mapCanvas;
    private mapRotatorPanel rotatorPanel;
    private javax.swing.JLabel zoomLabel;
    private javax.swing.JToggleButton autoProduceToggle;
    private javax.swing.JLabel minusGapLabel;
    private javax.swing.JLabel plusGapLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JLabel spacerLabel;
    private javax.swing.JButton plusButton;
    private javax.swing.JButton minusButton;
    
    /**
     * Always includes the rotator and a visible toggle. The rotator is added after initComponents
     * so the vertical layout places it below the buttons.
     */
    public ZoomPanel(MTMapCanvas mapCanvas2) {
        rotatorPanel = new mapRotatorPanel(mapCanvas2, this);
        mapCanvas = mapCanvas2;
        initComponents();
        this.add(rotatorPanel);
    }

    public ZoomPanel(MTMapCanvas mapCanvas2, boolean displayAutoProduce, boolean displayRotator) {

        // With the rotator, the Zoom caption is hidden and the toggle follows displayAutoProduce.
        // Without it, rotatorPanel stays null, the toggle is hidden whatever displayAutoProduce
        // says, and the panel shrinks to 50x40 with a centered, colored caption.
        if (displayRotator) {
            rotatorPanel = new mapRotatorPanel(mapCanvas2, this);
            mapCanvas = mapCanvas2;
            initComponents();
            if (displayAutoProduce) autoProduceToggle.setVisible(true);
            else autoProduceToggle.setVisible(false);
            this.add(rotatorPanel);
            zoomLabel.setVisible(false);
        }
        else {
            mapCanvas = mapCanvas2;
            initComponents();
            zoomLabel.setForeground(new java.awt.Color(0,90,132));
            this.setAlignmentX(0.5f);
            zoomLabel.setAlignmentX(0.5f);
            autoProduceToggle.setVisible(false);
            this.setMinimumSize(new java.awt.Dimension(50, 40));
            this.setMaximumSize(new java.awt.Dimension(50, 40));
            this.setPreferredSize(new java.awt.Dimension(50, 40));
        }
    }

    /**
     * Updates both the toggle and the canvas. setSelected on a Swing toggle does not fire its
     * ActionListener, so the change would not reach the canvas on its own.
     */
    public void setAutoProduce(boolean autoprod) {
        autoProduceToggle.setSelected(autoprod);
        mapCanvas.setAutoProduce(autoprod);
    }
    
    private void initComponents() {

        zoomLabel = new javax.swing.JLabel();
        spacerLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        autoProduceToggle = new javax.swing.JToggleButton();
        plusGapLabel = new javax.swing.JLabel();
        plusButton = new javax.swing.JButton();
        minusGapLabel = new javax.swing.JLabel();
        minusButton = new javax.swing.JButton();

        // White background with alpha 178. The panel is non-opaque and paintComponent fills this
        // colour itself, which gives a translucent backdrop over the map.
        setBackground(new java.awt.Color(255, 255, 255, 178));
        setMaximumSize(new java.awt.Dimension(85, 100));
        setMinimumSize(new java.awt.Dimension(85, 100));
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(85, 100));

        // Vertical stack: the caption, a 5-pixel spacer, then one row holding the toggle, a
        // 2-pixel gap, plus, a 2-pixel gap and minus, each button 15x15.
        javax.swing.BoxLayout layout = new javax.swing.BoxLayout(this,
            javax.swing.BoxLayout.Y_AXIS);
        this.setLayout(layout);

        zoomLabel.setFont(new java.awt.Font("Arial", 1, 10));
        zoomLabel.setText("Zoom");
        add(zoomLabel);

        spacerLabel.setMaximumSize(new java.awt.Dimension(5, 5));
        spacerLabel.setMinimumSize(new java.awt.Dimension(5, 5));
        spacerLabel.setPreferredSize(new java.awt.Dimension(5, 5));
        add(spacerLabel);

        javax.swing.BoxLayout buttonPanelLayout = new javax.swing.BoxLayout(buttonPanel,
                javax.swing.BoxLayout.X_AXIS);

        buttonPanel.setLayout(buttonPanelLayout);

        autoProduceToggle.setMargin(new java.awt.Insets(0, 3, 0, 3));
        autoProduceToggle.setMaximumSize(new java.awt.Dimension(15, 15));
        autoProduceToggle.setMinimumSize(new java.awt.Dimension(15, 15));
        autoProduceToggle.setName("autoproduce"); // NOI18N
        autoProduceToggle.setPreferredSize(new java.awt.Dimension(15, 15));
        autoProduceToggle.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (autoProduceToggle.isSelected()) {
                    mapCanvas.setAutoProduce(true);
                }
                else {
                    mapCanvas.setAutoProduce(false);
                }

            }
        });
        buttonPanel.add(autoProduceToggle);

        plusGapLabel.setMaximumSize(new java.awt.Dimension(2, 1));
        plusGapLabel.setMinimumSize(new java.awt.Dimension(2, 1));
        plusGapLabel.setPreferredSize(new java.awt.Dimension(2, 1));
        buttonPanel.add(plusGapLabel);

        plusButton.setFont(new java.awt.Font("Arial", 0, 10));
        plusButton.setText("+");
        plusButton.setAlignmentX(0.5f);
        plusButton.setMargin(new java.awt.Insets(0, 3, 0, 3));
        plusButton.setMaximumSize(new java.awt.Dimension(15, 15));
        plusButton.setMinimumSize(new java.awt.Dimension(15, 15));
        plusButton.setName("plusButton"); // NOI18N
        plusButton.setPreferredSize(new java.awt.Dimension(15, 15));
        plusButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Dividing by 1.2 zooms in: 12 meters per pixel becomes 10.
                mapCanvas.setViewMetersPerPixel(mapCanvas.getViewMetersPerPixel()/1.2d);
            }
        });
        buttonPanel.add(plusButton);

        minusGapLabel.setMaximumSize(new java.awt.Dimension(2, 1));
        minusGapLabel.setMinimumSize(new java.awt.Dimension(2, 1));
        minusGapLabel.setPreferredSize(new java.awt.Dimension(2, 1));
        buttonPanel.add(minusGapLabel);

        minusButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        minusButton.setText("-");
        minusButton.setAlignmentX(0.5f);
        minusButton.setMargin(new java.awt.Insets(0, 3, 0, 3));
        minusButton.setMaximumSize(new java.awt.Dimension(15, 15));
        minusButton.setMinimumSize(new java.awt.Dimension(15, 15));
        minusButton.setName("minusButton"); // NOI18N
        minusButton.setPreferredSize(new java.awt.Dimension(15, 15));
        minusButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Multiplying by 1.2 zooms out: 10 meters per pixel becomes 12.
                mapCanvas.setViewMetersPerPixel(mapCanvas.getViewMetersPerPixel()*1.2d);
            }
        });
        buttonPanel.add(minusButton);

        add(buttonPanel);

    }

    /**
     * Fills the translucent background instead of calling super. It then resets the toggle only
     * when it differs from the canvas, so repeated repaints do not keep setting it.
     */
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        if (autoProduceToggle.isSelected() != mapCanvas.isAutoProduce()) {
            autoProduceToggle.setSelected(mapCanvas.isAutoProduce());
        }
   }
}
