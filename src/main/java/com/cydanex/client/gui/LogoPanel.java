/*
 * Builds a panel of logo images chosen by configuration; every parameter key is the given prefix
 * followed by a set suffix, so several panels can read one ClientParameters. The constructor sets
 * the background colour and checks the exact value of the LogoPanelType parameter. Depending on
 * that value, it lays images out in a grid through addGridIcons or in up to five BorderLayout
 * regions. Images are found by looking up a UUID parameter in the PicImageMap, and any missing
 * parameter or image is skipped. Any other type value, or no type at all, leaves the panel with
 * only its colour.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.PicImageMap;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class LogoPanel extends javax.swing.JPanel {
    private ClientParameters parameters;
    private PicImageMap imageMap;
    private String prefix;
    private int gridRows;
    private int gridColumns;
    
    /**
     * Creates a new instance of LogoPanel
     */
    public LogoPanel(String prefix, PicImageMap imageMap, ClientParameters parameters) {
        this.prefix=prefix;
        this.imageMap=imageMap;
        this.parameters=parameters;
        this.setBackground(parameters.getParameterColor(prefix+"LogoPanelColor"));
        if (parameters.isParameter(prefix+"LogoPanelType")) {
            // compareTo returning 0 means the value matches exactly, case included.
            if (parameters.getParameter(prefix+"LogoPanelType").compareTo("LOGOPANELGRID")==0) { // A grid of logos
                addGridIcons();
            } else if (parameters.getParameter(prefix+"LogoPanelType").compareTo("LOGOPANELBORDER")==0) { // Variable images in a border layout
                Object temp;
                ImageIcon icon;
                // Region keys are this base plus North, West, Center, East or South, each holding
                // the UUID of one image.
                String tempString=prefix+"LogoPanelUUID";
                setLayout(new BorderLayout(10, 0));
                setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 5));
                if (parameters.isParameter(tempString+"North")) {
                    // A region is filled only when its key exists and the map returns an image for
                    // its UUID; otherwise that region stays empty.
                    temp=imageMap.get(parameters.getParameterUUID(tempString+"North"));
                    if (temp!=null) {
                        icon=(ImageIcon)temp;                        
                        add(new JLabel(icon),BorderLayout.NORTH);
                    }
                }
                if (parameters.isParameter(tempString+"West")) {
                    temp=imageMap.get(parameters.getParameterUUID(tempString+"West"));
                    if (temp!=null) {
                        icon=(ImageIcon)temp;
                        add(new JLabel(icon),BorderLayout.WEST);
                    }
                }
                if (parameters.isParameter(tempString+"Center")) {
                    temp=imageMap.get(parameters.getParameterUUID(tempString+"Center"));
                    if (temp!=null) {
                        icon=(ImageIcon)temp;
                        add(new JLabel(icon),BorderLayout.CENTER);
                    }
                }
                if (parameters.isParameter(tempString+"East")) {
                    temp=imageMap.get(parameters.getParameterUUID(tempString+"East"));
                    if (temp!=null) {
                        icon=(ImageIcon)temp;
                        add(new JLabel(icon),BorderLayout.EAST);
                    }
                }                
                if (parameters.isParameter(tempString+"South")) {
                    temp=imageMap.get(parameters.getParameterUUID(tempString+"South"));
                    if (temp!=null) {
                        icon=(ImageIcon)temp;
                        add(new JLabel(icon),BorderLayout.SOUTH);
                    }
                }
            } 
        }
    }
    
    private void addGridIcons() {
        int i;
        Object temp;
        ImageIcon icon;
        String tempString;
        // If either size parameter is missing, the panel stays empty.
        if (parameters.isParameter(prefix+"LogoPanelX") && parameters.isParameter(prefix+"LogoPanelY")) {
            // X gives the row count and Y the column count.
            gridRows=parameters.getParameterInt(prefix+"LogoPanelX");
            gridColumns=parameters.getParameterInt(prefix+"LogoPanelY");
        } else {
            return;
        }
        setLayout(new GridLayout(gridRows,gridColumns));
        // Keys are numbered from 1 to rows×columns; for 2 rows and 3 columns, that is
        // prefix+"LogoPanel1UUID" through prefix+"LogoPanel6UUID". GridLayout fills cells in the
        // order components are added, so a skipped key moves later images up into earlier cells.
        for (i=1;i<gridRows*gridColumns+1; i++) {
            tempString=prefix+"LogoPanel"+Integer.toString(i)+"UUID"; 
            if (parameters.isParameter(tempString)) {
                temp=imageMap.get(parameters.getParameterUUID(tempString));
                if (temp!=null) {
                    icon=(ImageIcon)temp;
                    add(new JLabel(icon));
                }
            }
        }
    }
    
}
