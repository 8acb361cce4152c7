/*
 * Shows a fixed-size table of team names and total points taken from a
 * TeamCompetitionPositionPoints source. The constructor builds a header row plus one 200x10 row
 * per team and keeps the name and point labels in parallel lists. timeChanged later rewrites those
 * labels from the source by index. Rows are created only once, so the team count read at
 * construction fixes how many rows exist. Points show "---" until the first timeChanged call.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.TeamCompetitionPositionPoints;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Summary results per team.
 *
 */
public class TeamCompetitionPanel extends javax.swing.JPanel implements ITimeUpdateListener {
                                      
    /**
     * Read again on each timeChanged, so the panel reflects whatever the source's team list holds
     * at that moment.
     */
    private TeamCompetitionPositionPoints p;
    
    /**
     * nameLabels and pointLabels share their indexes with the team list returned at construction.
     */
    private List<JLabel> nameLabels;
    private List<JLabel> pointLabels;
    
    public TeamCompetitionPanel(TeamCompetitionPositionPoints p) {
        this.p = p;
        // Sets the vertical BoxLayout before any rows are added. The size settings it makes are
        // replaced by the exact sizes set at the end of this constructor.
        initComponents();
        List<TeamCompetitionPositionPoints.TeamPositionPoints> t = this.p.getTeamResults();
        Color textColor = new Color(0,90,132);
        nameLabels = new ArrayList<JLabel>(t.size());
        pointLabels = new ArrayList<JLabel>(t.size());
        
        // Header row on a blue background, holding a 100-pixel left-aligned name caption and an
        // 80-pixel right-aligned points caption.
        JPanel paddingPanel = new JPanel();
        paddingPanel.setBackground(new java.awt.Color(0, 102, 255));
        paddingPanel.setAlignmentX(0);
        paddingPanel.setMaximumSize(new Dimension(200, 10));
        paddingPanel.setMinimumSize(new Dimension(200, 10));
        paddingPanel.setPreferredSize(new Dimension(200, 10));
        paddingPanel.setLayout(new BoxLayout(paddingPanel, BoxLayout.X_AXIS));
        
        JLabel lab = new JLabel();
        lab.setFont(new java.awt.Font("Arial", 0, 10));
        lab.setForeground(textColor);
        lab.setHorizontalAlignment(SwingConstants.LEFT);
        lab.setText("Team name");
        lab.setMaximumSize(new Dimension(100, 10));
        lab.setMinimumSize(new Dimension(100, 10));
        lab.setPreferredSize(new Dimension(100, 10));

        paddingPanel.add(lab);
        
        lab = new JLabel();
        lab.setFont(new java.awt.Font("Arial", 0, 10));
        lab.setForeground(textColor);
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        lab.setText("Team points");
        lab.setMaximumSize(new Dimension(80, 10));
        lab.setMinimumSize(new Dimension(80, 10));
        lab.setPreferredSize(new Dimension(80, 10));

        paddingPanel.add(lab);
        
        this.add(paddingPanel);
        
        // Data rows use narrower columns than the header: 150 pixels for the name and 30 for the
        // points.
        for (int i = 0; i < t.size(); i++) {
            paddingPanel = new JPanel();
            paddingPanel.setBackground(new java.awt.Color(0, 102, 255));
            paddingPanel.setAlignmentX(0);
            paddingPanel.setMaximumSize(new Dimension(200, 10));
            paddingPanel.setMinimumSize(new Dimension(200, 10));
            paddingPanel.setPreferredSize(new Dimension(200, 10));
            paddingPanel.setLayout(new BoxLayout(paddingPanel, BoxLayout.X_AXIS));
            
            lab = new JLabel();
            lab.setFont(new java.awt.Font("Arial", 0, 10));
            lab.setForeground(textColor);
            lab.setHorizontalAlignment(SwingConstants.LEFT);
            lab.setText(t.get(i).Team.getName());
            lab.setMaximumSize(new Dimension(150, 10));
            lab.setMinimumSize(new Dimension(150, 10));
            lab.setPreferredSize(new Dimension(150, 10));

            paddingPanel.add(lab);
            nameLabels.add(lab);
            
            lab = new JLabel();
            lab.setFont(new java.awt.Font("Arial", 0, 10));
            lab.setForeground(textColor);
            lab.setHorizontalAlignment(SwingConstants.RIGHT);
            lab.setText("---");
            lab.setMaximumSize(new Dimension(30, 10));
            lab.setMinimumSize(new Dimension(30, 10));
            lab.setPreferredSize(new Dimension(30, 10));

            paddingPanel.add(lab);
            pointLabels.add(lab);
            
            this.add(paddingPanel);
        }
        
        // Two pixels plus the 10-pixel header plus 10 per team, so four teams give 2 + 10 + 40 =
        // 52.
        int height = 2 + 10 + 10*t.size();
        this.setMaximumSize(new Dimension(200, height));
        this.setMinimumSize(new Dimension(200, height));
        this.setPreferredSize(new Dimension(200, height));
        
    }
    
    /**
     * Both arguments are ignored, and each call refreshes every row from the source. The label
     * lists are indexed by the same i as the source list, so that list must not hold more entries
     * than the rows built in the constructor.
     */
    public void timeChanged(int timemode, long timevalms) {
        List<TeamCompetitionPositionPoints.TeamPositionPoints> v = p.getTeamResults();
        for (int i = 0; i < v.size(); i++) {
            nameLabels.get(i).setText(v.get(i).Team.getName());
            pointLabels.get(i).setText(Integer.toString(v.get(i).TotalPoints));
        }
    }

    private void initComponents() {
        this.setBackground(new java.awt.Color(0, 102, 255));
        this.setAlignmentX(0);
        this.setMaximumSize(new Dimension(200, 200));
        this.setMinimumSize(new Dimension(200, 10));
        this.setPreferredSize(new Dimension(200, 50));

        javax.swing.BoxLayout box = new javax.swing.BoxLayout(this, javax.swing.BoxLayout.PAGE_AXIS);
        this.setLayout(box);
    }
}
