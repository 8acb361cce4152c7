/*
 * Paints a header row for a result table: a toggle that hides or shows the table, a title in the
 * table's font size, and a background image stretched to a width based on the title's measured
 * width. The constructor measures the title once and grows the row height when the font is taller
 * than 16 pixels.
 */
package com.cydanex.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class MTResultPanelClassHeader extends JPanel  {

	private Image image;
	
	private String title;
	
	private ResultTablePanel table;
	
	private int textWidth;
	private int textHeight;
	
	private int fontSize;
	
	private JLabel label;
	
	private JToggleButton toggleButton;
    public MTResultPanelClassHeader(String title,ResultTablePanel table) {
    	this.title=title;
    	
    	this.table=table;
    	
    	// The label font size follows the table, so the header and rows match.
    	fontSize=table.getTableFontSize();
    	
        toggleButton = new javax.swing.JToggleButton();
        label  = new javax.swing.JLabel();
        
        setMaximumSize(new java.awt.Dimension(32767, 18));
        setMinimumSize(new java.awt.Dimension(0, 18));
        setPreferredSize(new java.awt.Dimension(400, 18));
        setOpaque(false);
        
        setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
            toggleButton.setText(null);
            toggleButton.setBorder(null);
            toggleButton.setMaximumSize(new java.awt.Dimension(15, 15));
            toggleButton.setMinimumSize(new java.awt.Dimension(15, 15));
            toggleButton.setName("plusicon");
            toggleButton.setPreferredSize(new java.awt.Dimension(15, 15));
            toggleButton.addActionListener(new ActionListener(){
    			public void actionPerformed(ActionEvent e) {
    				// Selected means collapsed: selecting hides the table, and deselecting shows
    				// it again.
    				if(toggleButton.isSelected()){
    					MTResultPanelClassHeader.this.table.hideTable();
    				}else {
    					MTResultPanelClassHeader.this.table.showTable();
    				}
    			}
            });
            add(toggleButton);
           
                label.setFont(new java.awt.Font("Arial", 0, 11));
                label.setForeground(new java.awt.Color(158, 11, 15));
                label.setText("jLabel1");
                label.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
            add(label);
            
            label.setText(title);
            
            java.awt.Font labelFont=new java.awt.Font("Arial", 0, fontSize);
            
            label.setFont(labelFont);
     
            
            image=Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/com/cydanex/client/gui/res/MTResultPanelClassHeader.png"));
            
            // Title metrics are measured once here; textWidth and textHeight feed both the row
            // sizing below and paint.
            FontMetrics fontMetrics=label.getFontMetrics(label.getFont());
            
            textWidth=fontMetrics.stringWidth(title);
            textHeight=fontMetrics.getHeight();
            
            // The default row height is 18; a taller font sets it to textHeight+2, for example 22
            // for a 20-pixel font.
            if(textHeight>16){
            	setMaximumSize(new java.awt.Dimension(32767, textHeight+2));
                setMinimumSize(new java.awt.Dimension(0, textHeight+2));
                setPreferredSize(new java.awt.Dimension(400, textHeight+2));            		
            }
            
    }
    
    @Override
    public void paint(Graphics g){
    	// The image width scales the measured text width by 700/90 with a 700 minimum: textWidth
    	// 80 gives 700, and 170 gives 1400.
    	int myTextWidth=Math.max(700,((textWidth+10)*700)/90);
    	int myTextHeight=Math.max(18, textHeight+2);
		// The image is drawn first and the panel is not opaque, so super.paint draws the button
		// and label over it.
		g.drawImage(image,0,0, myTextWidth,myTextHeight,  null);
		super.paint(g);
    }
    

}
