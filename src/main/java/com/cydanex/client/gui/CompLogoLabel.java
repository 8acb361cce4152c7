package com.cydanex.client.gui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/*
 * Panel that shows a logo image; it stays hidden until a logo is shown.
 */

public class CompLogoLabel extends JPanel {
	
	public CompLogoLabel() 
	{
		this.setBackground(Color.WHITE);
		// Negative insets in the inner border pull the logo out over the bevel padding.
		this.setBorder(new CompoundBorder(BorderFactory.createRaisedBevelBorder(), new EmptyBorder(-5, -5, -5, -5)));
		setVisible(false); // hidden at the start 
	}

    public void showLogo(Icon icon)
	{
		JLabel label = new JLabel(icon);
		label.setBorder(null);
		// Each call adds another label; hideLogo clears them with removeAll.
		add(label);
		setVisible(true); 
	}

	public void hideLogo()
	{
		this.removeAll();
		this.setVisible(false); 
	}
}
