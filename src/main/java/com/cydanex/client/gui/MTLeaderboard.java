/*
 * Builds the leaderboard side panel: a 21-pixel top bar titled Leaderboard, whose toggle collapses
 * the panel to a 25-pixel strip or restores it, and a translucent body that stacks item wrappers
 * vertically. addLeaderboardItem wraps each component in an MTLeaderboardItemPanel and records it
 * for resizing. setMyWidth and setMyHeight feed updateSize. updateSize fits one ResultPanel item
 * into the remaining height, may shrink the height to fit the content, and passes the new size to
 * the top bar, the body and the parent. The toggle and updateSize share the collapsed flag, width
 * and height.
 */
package com.cydanex.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

public class MTLeaderboard extends JPanel {

	//ui organizes:
	private OverLayoutManager layout;
	private MTTopBar topBar;
	private JPanel itemsPanel;
	private MTCanvas canvas;
	
	
	//sizing:
	private int height = 500;
	/**
	 * height is the usable height: setMyHeight stores its argument minus 70, and updateSize may
	 * lower it further.
	 */
	private int width = 300;
	
	/**
	 * True while only the top-bar strip is shown; the toggle flips it.
	 */
	private boolean collapsed = false;
	
	private JPanel bodyPanel;
	
	private LinkedList<Component> items = new LinkedList<Component>();
	
	public MTLeaderboard(MTCanvas canvas) {
		this.canvas = canvas;
		//layout for this element:
		layout  = new OverLayoutManager(0);
		this.setLayout(layout);
		
		this.setAlignmentY(JComponent.TOP_ALIGNMENT);
		
		//define split:
		OverLayoutManager l = new OverLayoutManager(0);
			
		//top bar:
		topBar = new MTTopBar(l);
		topBar.setOpaque(false);
		topBar.setPreferredSize(new Dimension(1000, 21));
		topBar.setMinimumSize(new Dimension(10, 21));
		this.add(topBar, BorderLayout.NORTH);
		
		//title on top bar:
		JLabel title = new JLabel("Leaderboard");
		title.setFont(new Font("Arial", Font.BOLD, 12));
		title.setForeground(Color.WHITE);
		topBar.add(title, "NorthWest");
		title.setBorder(new EmptyBorder(3,5, 0,0));
		
		//min max button:
		final JToggleButton minMaxButton = new JToggleButton();
		minMaxButton.setName("minmax");
		minMaxButton.setPreferredSize(new Dimension(15, 15));
		minMaxButton.setMinimumSize(new Dimension(15, 15));
			minMaxButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Restoring uses the stored width and height and shows the body. Collapsing
					// keeps the width, sets the height to 25 and hides the body. Both branches
					// cast the parent to JPanel, so the leaderboard must sit directly in a JPanel.
					if (collapsed == true) {	
						setPreferredSize(new Dimension(
								width, height));
						setSize(
								new Dimension(
										width, height));
						validate();
						
						//repaint the parent and show the body panel:
						getParent().paintComponents(getParent().getGraphics());
						((JPanel)getParent()).validate();
						((JPanel)getParent()).paintAll(getParent().getGraphics());
						bodyPanel.setVisible(true);
						
						
						// The canvas is validated so its layout picks up the leaderboard's new
						// size.
						MTLeaderboard.this.canvas.validate();
						collapsed = false;
						
					} else {
						setSize(width, 25);
						setPreferredSize(new Dimension(
								width, 25));
						validate();
						
						//repaint the parent and hide the body panel:
						getParent().paintComponents(getParent().getGraphics());
						((JPanel)getParent()).validate();
						((JPanel)getParent()).paintAll(getParent().getGraphics());
						bodyPanel.setVisible(false);
						collapsed = true;
						
						
						MTLeaderboard.this.canvas.validate();
					}
					
				}
				
			});
			JPanel borderPanel = new JPanel(new GridLayout(1,1));
			borderPanel.setBorder(new EmptyBorder(4,0,0,5));
			borderPanel.add(minMaxButton);
			topBar.add(borderPanel, "NorthEast");
			
			
		//body of leaderboard
		bodyPanel = new JPanel(new OverLayoutManager(0));
		bodyPanel.setBackground(new Color(255,255,255,216));
		bodyPanel.setOpaque(true);
		
		//put all items in you itemsPanel
		itemsPanel = new JPanel();
		BoxLayout l2 = new BoxLayout(itemsPanel, BoxLayout.Y_AXIS);
		itemsPanel.setLayout(l2);
		itemsPanel.setOpaque(false);
		
		bodyPanel.add(itemsPanel, BorderLayout.NORTH);
		
		this.add(bodyPanel, BorderLayout.SOUTH);
		
		
	}

	
	
	public void setMyWidth(int width) {
		this.width = width;
		updateSize();
	}
	public void setMyHeight(int height) {
		// For example, setMyHeight(500) stores 430.
		this.height = height - 70;
		updateSize();
	}
	
	private void updateSize() {
		
		//find componentToResize:
		int yUsed = 0;
		Component toResize = null;
		// The heights of all items that are not a ResultPanel are summed as used space. If several
		// items are ResultPanels, only the last one is resized.
		for (Component c : this.items) {
			if (c instanceof ResultPanel) {
				toResize = c;
			} else {
				// This uses the item's current size, so an item not yet laid out counts as 0
				// pixels.
				yUsed += c.getSize().height;
			}
		}
		if (toResize != null) {
			int yNeeded = yUsed + ((ResultPanel) toResize).getInnerHeight();
			// When the requested height is more than the items need, height is cut to their need
			// plus 100. With yUsed 50, an inner height of 200 and height 430, yNeeded is 250, so
			// height becomes 350. The ResultPanel then gets size width-10 by 279 and preferred
			// height 240. Because the field itself is overwritten, later calls start from the
			// reduced height.
			if (height > yNeeded) {
				height = yNeeded + 100; 
			}
			toResize.setSize(width-10, height-21-yUsed);
			toResize.setPreferredSize(new Dimension(width-10, height-60-yUsed));
			toResize.validate();
		}
		
		//put the width and height on:
		this.setPreferredSize(new Dimension(width, height));
		this.setSize(new Dimension(width, height));
		topBar.setSize(new Dimension(width-4, 21));
        topBar.setPreferredSize(new Dimension(width-4, 21));
        topBar.setMaximumSize(new Dimension(width-4, 21));
        bodyPanel.setSize(new Dimension(width-8, height-21));
        bodyPanel.setPreferredSize(new Dimension(width-8, height-21));
        bodyPanel.setMaximumSize(new Dimension(width-8, height-21));
  
        // getParent() is used without a null check, so the panel must be in a container before
        // setMyWidth or setMyHeight is called.
        this.getParent().setSize(width, height);
        this.getParent().setPreferredSize(new Dimension(width, height));
        this.getParent().validate();
        
	}
	
	public void addLeaderboardItem(Component c) {
		
        //wrap
		MTLeaderboardItemPanel leaderboardPanel = new MTLeaderboardItemPanel();
        leaderboardPanel.add(c);
        this.items.add(c);
		leaderboardPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        // The wrappers stack vertically in itemsPanel's BoxLayout and are aligned to the left.
        itemsPanel.add(leaderboardPanel);
		this.validate();
	}
	
	
	
}
