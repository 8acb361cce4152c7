/*
 * Builds the Analysis side panel: a 21-pixel top bar holding a title and a close toggle, and a
 * translucent body that stacks item wrappers vertically above a row of toggle buttons, one per
 * item. Callers add items with addAnalysisItem, which wraps each component in an
 * MTLeaderboardItemPanel and records it in items so later resizes reach it. setMyWidth and
 * setMyHeight store one dimension and call updateSize, which resizes the panel, top bar, body,
 * every item and the parent in one pass. The close toggle calls closeAnalysis on the TimerPanel
 * given to the constructor.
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

public class MTAnalysisPanel extends JPanel {

	//ui organizes:
	private OverLayoutManager layout;
	private MTTopBar topBar;
	private JPanel contentPanel;
	
	
	//sizings:
	private int height = 500;
	/**
	 * These defaults are used until setMyWidth or setMyHeight is called; updateSize reads both, so
	 * changing one keeps the other's last value.
	 */
	private int width = 300;

	//body holding the items and the buttons:
	private JPanel bodyPanel;
	
	/**
	 * Holds the raw components passed to addAnalysisItem, not their wrappers, so updateSize can
	 * set their preferred size directly.
	 */
	private LinkedList<Component> items = new LinkedList<Component>();

	private TimerPanel timerPanel;
	private JPanel buttonPanel;
	
	public MTAnalysisPanel(MTCanvas canvas, final TimerPanel timerPanel) {
		
		this.timerPanel = timerPanel;
		
		//layout for this element:
		layout  = new OverLayoutManager(0);
		this.setLayout(layout);
		
		this.setAlignmentY(JComponent.TOP_ALIGNMENT);
		
		//define split:
		OverLayoutManager l = new OverLayoutManager(0);
			
		//top bar:
		topBar = new MTTopBar(l);
		topBar.setOpaque(false);
		// The 1000-pixel preferred width only applies until updateSize replaces it with width-4;
		// the 21-pixel height stays fixed.
		topBar.setPreferredSize(new Dimension(1000, 21));
		topBar.setMinimumSize(new Dimension(10, 21));
		this.add(topBar, BorderLayout.NORTH);
		
		//title on top bar:
		JLabel title = new JLabel("Analysis");
		title.setFont(new Font("Arial", Font.BOLD, 12));
		title.setForeground(Color.WHITE);
		topBar.add(title, "NorthWest");
		title.setBorder(new EmptyBorder(3,5, 0,0));
		
		//min max button:
		final JToggleButton minMaxButton = new JToggleButton();
		minMaxButton.setName("minmax");
		minMaxButton.setPreferredSize(new Dimension(15, 15));
		minMaxButton.setMinimumSize(new Dimension(15, 15));
			// Acts as a close button: it asks the timer panel to close the analysis and then
			// clears its own selection so it never stays pressed.
			minMaxButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					timerPanel.closeAnalysis();
					minMaxButton.setSelected(false);
					
				}
				
			});
			JPanel borderPanel = new JPanel(new GridLayout(1,1));
			borderPanel.setBorder(new EmptyBorder(4,0,0,5));
			borderPanel.add(minMaxButton);
			topBar.add(borderPanel, "NorthEast");
			
			
		//body of the analysis panel
		bodyPanel = new JPanel(new OverLayoutManager(0));
		// Alpha 216 of 255 gives a mostly opaque white body.
		bodyPanel.setBackground(new Color(255,255,255,216));
		bodyPanel.setOpaque(true);
		
		//put all items in you contentPanel
		contentPanel = new JPanel();
		BoxLayout l2 = new BoxLayout(contentPanel, BoxLayout.Y_AXIS);
		contentPanel.setLayout(l2);
		contentPanel.setOpaque(false);
		
		buttonPanel = new JPanel();
		buttonPanel.setBorder(new EmptyBorder(0,0,25,0));
		// One row and zero columns lets the row take as many buttons as are added.
		GridLayout g2 = new GridLayout(1,0);
		buttonPanel.setLayout(g2);
		
		//place the items:
		bodyPanel.add(contentPanel, BorderLayout.NORTH);
		bodyPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		this.add(bodyPanel, BorderLayout.SOUTH);
		
		}
	
	
	public void setMyWidth(int width) {
		this.width = width;
		updateSize();
	}
	public void setMyHeight(int height) {
		this.height = height;
		updateSize();
	}
	
	/**
	 * Every child size comes from width and height. With 300x500 the top bar is 296x21, the body
	 * is 292x479 (the bar's 21 pixels removed), and each item is 280x400, because setSize runs
	 * first and getWidth and getHeight then return the new values.
	 */
	private void updateSize() {
		
		//put the width and height on:
		this.setPreferredSize(new Dimension(width, height));
		this.setSize(new Dimension(width, height));
		topBar.setSize(new Dimension(width-4, 21));
        topBar.setPreferredSize(new Dimension(width-4, 21));
        topBar.setMaximumSize(new Dimension(width-4, 21));
        bodyPanel.setSize(new Dimension(width-8, height-21));
        bodyPanel.setPreferredSize(new Dimension(width-8, height-21));
        bodyPanel.setMaximumSize(new Dimension(width-8, height-21));
        
        //change the setSize of all items:
        for (Component c : this.items) {
        	c.setPreferredSize(new Dimension(this.getWidth()-20, this.getHeight()-100));
        }
  
        // Resizing and validating the parent makes the enclosing container lay out again.
        // getParent() is used without a null check, so the panel must be in a container before
        // setMyWidth or setMyHeight is called.
        this.getParent().setSize(width, height);
        this.getParent().setPreferredSize(new Dimension(width, height));
        this.getParent().validate();
        
	}
	
	/**
	 * The item's preferred size is the panel's current width minus 20 and height minus 100. An
	 * item added before the first resize is therefore sized from whatever size the panel has then,
	 * and updateSize replaces that size later.
	 */
	public void addAnalysisItem(Component c, String name) {
		
        //wrap
		MTLeaderboardItemPanel leaderboardPanel = new MTLeaderboardItemPanel();
        //set the size manually:
        c.setPreferredSize(new Dimension(this.getWidth()-20, this.getHeight()-100));
        leaderboardPanel.add(c);
        this.items.add(c);
		leaderboardPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        contentPanel.add(leaderboardPanel);
        
        //add a switch on the buttonPanel:
        GridLayout g2 = (GridLayout) buttonPanel.getLayout();
        int count = g2.getRows();
        g2.setColumns(count+1);
        final JToggleButton b = new JToggleButton(name);
        b.setSelected(true);
        // The button is re-selected on every click, so each item toggle always shows as selected.
        b.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				b.setSelected(true);
			}
		});
        b.setPreferredSize(new Dimension(100,15));
        b.setMinimumSize(new Dimension(100,15));
        b.setMaximumSize(new Dimension(100,15));
        buttonPanel.add(b);
		// Validating here lays out the new wrapper and button at once.
		this.validate();
		
	}
	

}
