/*
 * Swing panel for editing a competitor's display aliases. The user types initials and presses Get
 * to load the matching competitor into the name, short and team fields. Save writes those fields
 * back as that competitor's aliases. Reset all clears the aliases of every competitor, and the
 * toggle switches alias use on or off for all of them. Every button works on raceData.compList,
 * and Save works on the competitor that Get last selected.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.Competitor;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class AliasChanger extends JPanel {
	private ClientEventRaceData raceData;
	
	/**
	 * Stays null until Get finds a match, and Save does nothing while it is null.
	 */
	private Competitor selectedCompetitor = null;
	private JButton getButton;
	private JButton saveButton;
	private JButton resetButton;
	private JLabel searchLabel;
	private JLabel nameLabel;
	private JLabel shortLabel;
	private JLabel teamLabel;
	private JLabel nameSpacerLabel;
	private JLabel shortSpacerLabel;
	private JLabel teamSpacerLabel;
	private JToggleButton useAliasToggle;
	private JTextField nameField;
	private JTextField shortField;
	private JTextField searchField;
	private JTextField teamField;
	
	public AliasChanger(ClientEventRaceData raceData) {
	
		this.raceData = raceData;
	
		searchLabel = new JLabel();
		searchField = new JTextField();
		getButton = new JButton();
		
		nameLabel = new JLabel();
		nameField = new JTextField();
		nameSpacerLabel = new JLabel();
		
		shortLabel = new JLabel();
		shortField = new JTextField();
		shortSpacerLabel = new JLabel();
		
		teamLabel = new JLabel();
		teamField = new JTextField();
		teamSpacerLabel = new JLabel();

		saveButton = new JButton();
		resetButton = new JButton();
		useAliasToggle = new JToggleButton();
		
		// Components fill the grid row by row in the order they are added, and the 15 adds fill 5
		// rows of 3. The spacer labels take up the third cell of the name, short and team rows so
		// that each label and field stays on its own row, and changing the order of the adds
		// shifts every later cell.
		this.setLayout(new GridLayout(5,3,2,2));
		
		searchLabel.setText("Short:");
		this.add(searchLabel);
		
		this.add(searchField);
		
		getButton.setText("Get");
		getButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				// The loop does not stop at the first match: if several competitors have the same
				// initials, the last one in compList ends up selected. The match is exact and
				// case-sensitive, and when nothing matches, the previous selection and field texts
				// are left as they were.
				for (Competitor c : raceData.compList) {
					if (c.getInitials().equals(searchField.getText())) {
						selectedCompetitor = c;
						shortField.setText(c.getInitials());
						nameField.setText(c.getName());
						teamField.setText(c.getTeam().getName());
					}
				}
			}
		});
		this.add(getButton);
		
		nameLabel.setText("Name:");
		this.add(nameLabel);
		
		this.add(nameField);
		
		this.add(nameSpacerLabel);
		
		shortLabel.setText("Short:");
		this.add(shortLabel);
		
		this.add(shortField);
		
		this.add(shortSpacerLabel);
		
		teamLabel.setText("Team:");
		this.add(teamLabel);
		
		this.add(teamField);
		
		this.add(teamSpacerLabel);
		
		saveButton.setText("Save");
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// All three fields are written, including ones the user did not change.
				if (selectedCompetitor != null) {
					selectedCompetitor.setNameAlias(nameField.getText());
					selectedCompetitor.setShortAlias(shortField.getText());
					selectedCompetitor.setTeamAlias(teamField.getText());
				}
			}
		});
		this.add(saveButton);

		resetButton.setText("Reset all");
		resetButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// Applies to every competitor but leaves the text fields and the current selection
				// as they are.
				for (Competitor c : raceData.compList) {
					// sets the aliases to null which means they are reset to the initial values
					c.setNameAlias(null);
					c.setShortAlias(null);
					c.setTeamAlias(null);
				}
			}
		});
		this.add(resetButton);
		
		// The listener runs only on a click, so building the panel does not push this initial
		// state to the competitors.
		useAliasToggle.setSelected(true);
		useAliasToggle.setText("Use aliases");
		useAliasToggle.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) {
				for (Competitor c : raceData.compList) {
					// Each click applies the toggle's new state to every competitor.
					c.setUseAlias(useAliasToggle.isSelected());
				}
			}
		});
		this.add(useAliasToggle);
		
		// Labels are drawn in black
		searchLabel.setForeground(Color.BLACK);
		nameLabel.setForeground(Color.BLACK);
		shortLabel.setForeground(Color.BLACK);
		teamLabel.setForeground(Color.BLACK);
		
	}
}
