/*
 * A 30 by 30 legend cell that stacks a 3-pixel spacer, a 15-pixel colour swatch and a range label
 * from top to bottom. The constructor first applies a red swatch and the text "15-20", then
 * overwrites both with its arguments. createHeader turns a built cell into the column header: the
 * swatch shows the word "Wind" on a transparent background and the label shows "Knots".
 */
package com.cydanex.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class windLevelPanel extends JPanel {
    private JLabel spacerLabel = new JLabel();
    private JLabel colorSwatch = new JLabel();
    private JLabel rangeLabel = new JLabel();

    public windLevelPanel(String rangeText, Color color) {
        super();
        setAlignmentX(new Float(0.5));
        setMaximumSize(new Dimension(30, 30));
        setMinimumSize(new Dimension(30, 30));
        setPreferredSize(new Dimension(30, 30));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        spacerLabel.setMaximumSize(new Dimension(3, 3));
        spacerLabel.setMinimumSize(new Dimension(3, 3));
        spacerLabel.setPreferredSize(new Dimension(3, 3));
        add(spacerLabel);
        colorSwatch.setBackground(new Color(255, 0, 0));
        colorSwatch.setFont(new Font("Arial", Font.PLAIN, 10));
        colorSwatch.setAlignmentX(new Float(0.5));
        colorSwatch.setHorizontalTextPosition(SwingConstants.CENTER);
        colorSwatch.setMaximumSize(new Dimension(15, 15));
        colorSwatch.setMinimumSize(new Dimension(15, 15));
        // A JLabel paints its background only when opaque, so without this line the swatch colour
        // would not show.
        colorSwatch.setOpaque(true);
        colorSwatch.setPreferredSize(new Dimension(15, 15));
        add(colorSwatch);
        rangeLabel.setFont(new Font("Arial", Font.PLAIN, 10));
        rangeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rangeLabel.setText("15-20");
        rangeLabel.setAlignmentX(new Float(0.5));
        rangeLabel.setMaximumSize(new Dimension(30, 13));
        rangeLabel.setMinimumSize(new Dimension(30, 13));
        rangeLabel.setPreferredSize(new Dimension(30, 13));
        add(rangeLabel);
        this.rangeLabel.setText(rangeText);
        colorSwatch.setBackground(color);
        // The same blue is used for the header text in createHeader.
        rangeLabel.setForeground(new Color(0,90,132));
    }


    /**
     * Called after construction. The swatch widens from 15 to 25 pixels so the word "Wind" fits.
     */
    public void createHeader() {
        this.rangeLabel.setText("Knots");
        // Alpha 0 leaves the opaque swatch with an invisible fill, so only its text shows.
        colorSwatch.setBackground(new Color(0,0,0,0));
        colorSwatch.setText("Wind");
        colorSwatch.setPreferredSize(new Dimension(25, 15));
        colorSwatch.setMinimumSize(new Dimension(25, 15));
        colorSwatch.setMaximumSize(new Dimension(25, 15));
        colorSwatch.setForeground(new Color(0,90,132));
    }
}
