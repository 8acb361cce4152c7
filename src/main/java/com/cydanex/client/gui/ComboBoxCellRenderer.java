/*
 * Renders combo box list entries as opaque labels in 11-point Arial with a fixed text colour. The
 * background is blue for a drop target on an item, gray for a selected item and white otherwise.
 * The single label instance is reconfigured and returned for every cell.
 */
package com.cydanex.client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ComboBoxCellRenderer extends JLabel implements ListCellRenderer  {

	public ComboBoxCellRenderer()
	{
		// A JLabel is transparent by default, so without this call the background colours set
		// below would not be painted.
		setOpaque(true);
	}
    public Component getListCellRendererComponent(final JList list,
                                                  Object value,
                                                  final int index,
                                                  boolean isSelected,
                                                  final boolean cellHasFocus) 
    {
        // A null entry is shown as " --- " instead of failing on toString.
        if (value == null) 
            value = " --- ";
        
        setText(value.toString());
        setFont(new Font("Arial", Font.PLAIN, 11)); 
        

        JList.DropLocation dropLocation = list.getDropLocation();
        
        Color background;
        Color foreground;
        
        
        // Only a drop onto an existing item counts here. Insert drops between items, or drops on
        // another row, fall through to the selection colours.
        if ((dropLocation != null) && (!dropLocation.isInsert()) && (dropLocation.getIndex() == index)) 
        {
          background = Color.BLUE;
          foreground = Color.WHITE;
        } 
        else 
        {
          if (isSelected) 
          {
        	  background = Color.GRAY;
              foreground = Color.WHITE;
          } 
          else 
          {
        	  	background = Color.WHITE;
				foreground = Color.BLACK;
          }
        }
          
        setBackground(background);
        setForeground(foreground);
        
		// This replaces the foreground chosen above, so the text colour is always this one and
		// only the background shows drop or selection state.
		setForeground(new Color(0, 90, 132));
		Border empty = new EmptyBorder(0, 2, 0, 2);
		this.setBorder(empty);
        
       // Every cell gets this one component, so each call must reset all the state it uses.
       return this; 
    }
}
