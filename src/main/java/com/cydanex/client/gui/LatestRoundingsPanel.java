/*
 * Shows, as a 298×90 translucent overlay, who rounded the latest reached course mark: the leader
 * plus the last up to three entries of that mark's pass list, each with its gap to the leader. A
 * caller drives it through timeChanged with a time in milliseconds. That method asks the
 * IProgressDataGetter for the route and the per-mark pass lists, fills twenty string fields,
 * copies them into the labels, and then shows or hides the panel. The field passNo, set by
 * timeChanged, is also read by the All button, which hands the latest mark's index to the
 * MarkPassedInfoTable and then calls openAnalysis on the TimerPanel. Rows whose rounding happened
 * less than five seconds before the given time get a translucent red background.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.data.ControlPoint;

import java.awt.Color;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LatestRoundingsPanel extends javax.swing.JPanel implements ITimeUpdateListener {
    /**
     * Source of the route valid at a given time and, for each mark index, the list of
     * CompetitorMarkPassInfo entries; timeChanged treats entry 0 of each list as the first to pass
     * that mark.
     */
    private IProgressDataGetter progressDataGetter;
    /**
     * Display strings for the five rows, filled by timeChanged and then copied to the matching
     * labels; clearValues empties all of them, and an empty leaderName is what makes timeChanged
     * hide the panel.
     */
    private String leaderName="", runner1Name="", runner2Name="", runner3Name="", runner4Name="";
    private String leaderInitials="", runner1Initials="", runner2Initials="", runner3Initials="", runner4Initials="";
    private String leaderPosition="", runner1Position="", runner2Position="", runner3Position="", runner4Position="";
    /**
     * Gap strings are built as "+m:ss"; the leader's is always "+0:00".
     */
    private String leaderTime="", runner1Time="", runner2Time="", runner3Time="", runner4Time="";
    /**
     * Number of marks, counted from the start of the route, whose first pass is at or before the
     * last time given to timeChanged; the All button reads it to get the latest mark's index,
     * passNo-1.
     */
    private int passNo=0;
    private MarkPassedInfoTable markPassedInfoTable;
    private TimerPanel timerPanel;
    /**
     * Translucent red (alpha 70 of 255) for rows whose pass happened less than 5000 ms before the
     * current time; transparentColor (alpha 0) is used for all other rows.
     */
    private static final Color highlightColor = new Color(158,11,15,70);
    private static final Color transparentColor = new Color(255,255,255,0);    
    public LatestRoundingsPanel(IProgressDataGetter progressDataGetter, MarkPassedInfoTable markPassedInfoTable,
            TimerPanel timerPanel) {
        super();
        // Kept hidden while the components are built; it is shown again at the end of the
        // constructor.
        this.setVisible(false);
        this.progressDataGetter=progressDataGetter;
        this.markPassedInfoTable=markPassedInfoTable;
        this.timerPanel=timerPanel;
        // Setup the GUI components
        headerPanel = new javax.swing.JPanel();
        markLabel = new javax.swing.JLabel();
        allButton = new javax.swing.JButton();
        spacerLabel = new javax.swing.JLabel();
        // Each of the five rows holds position, initials, name and time labels; their widths
        // 26+70+145+57 add up to the panel's 298-pixel width.
        leaderRowPanel = new javax.swing.JPanel();
        leaderPositionLabel = new javax.swing.JLabel();
        leaderInitialsLabel = new javax.swing.JLabel();
        leaderNameLabel = new javax.swing.JLabel();
        leaderTimeLabel = new javax.swing.JLabel();
        runner1RowPanel = new javax.swing.JPanel();
        runner1PositionLabel = new javax.swing.JLabel();
        runner1InitialsLabel = new javax.swing.JLabel();
        runner1NameLabel = new javax.swing.JLabel();
        runner1TimeLabel = new javax.swing.JLabel();
        runner2RowPanel = new javax.swing.JPanel();
        runner2PositionLabel = new javax.swing.JLabel();
        runner2InitialsLabel = new javax.swing.JLabel();
        runner2NameLabel = new javax.swing.JLabel();
        runner2TimeLabel = new javax.swing.JLabel();
        runner3RowPanel = new javax.swing.JPanel();
        runner3PositionLabel = new javax.swing.JLabel();
        runner3InitialsLabel = new javax.swing.JLabel();
        runner3NameLabel = new javax.swing.JLabel();
        runner3TimeLabel = new javax.swing.JLabel();
        runner4RowPanel = new javax.swing.JPanel();
        runner4PositionLabel = new javax.swing.JLabel();
        runner4InitialsLabel = new javax.swing.JLabel();
        runner4NameLabel = new javax.swing.JLabel();
        runner4TimeLabel = new javax.swing.JLabel();
        
        this.setBackground(new Color(255,255,255,100)); // white, ~40% opaque
        this.setAlignmentX(0f);
        // The header plus five rows, each 15 pixels high, make up the 90-pixel height.
        this.setMaximumSize(new java.awt.Dimension(298, 90));
        this.setMinimumSize(new java.awt.Dimension(298, 90));
        this.setPreferredSize(new java.awt.Dimension(298, 90));
        this.setSize(new java.awt.Dimension(298, 90));
        this.setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
        headerPanel.setLayout(new javax.swing.BoxLayout(headerPanel, javax.swing.BoxLayout.LINE_AXIS));

        // Font style 1 is bold; the leader row also uses bold, while the runner rows use style 0,
        // which is plain.
        markLabel.setFont(new java.awt.Font("Arial", 1, 15)); // NOI18N
        markLabel.setForeground(new java.awt.Color(158, 11, 15));
        // Placeholder text; timeChanged replaces it with the mark name and count once a leader
        // exists.
        markLabel.setText("markLabel");
        markLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        markLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        markLabel.setMaximumSize(new java.awt.Dimension(240, 15));
        markLabel.setMinimumSize(new java.awt.Dimension(240, 15));
        markLabel.setPreferredSize(new java.awt.Dimension(240, 15));
        markLabel.setSize(new java.awt.Dimension(240, 15));
        headerPanel.add(markLabel);
        
        allButton.setText("All");
        allButton.setMaximumSize(new java.awt.Dimension(35, 15));
        allButton.setMinimumSize(new java.awt.Dimension(35, 15));
        allButton.setPreferredSize(new java.awt.Dimension(35, 15));
        allButton.addActionListener(
            new  java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // passNo is read when the button is clicked, not when the listener is made, so
                    // it reflects the most recent timeChanged call; passNo-1 is the zero-based
                    // index of the mark the header shows.
                    int selectedRow=passNo-1;
                    markPassedInfoTable.viewMark(selectedRow);
                    // The table is pointed at the mark first, then the analysis view is opened.
                    timerPanel.openAnalysis();
                }
            });
        headerPanel.add(allButton);

        spacerLabel.setText(" ");
        spacerLabel.setMaximumSize(new java.awt.Dimension(13, 15));
        spacerLabel.setMinimumSize(new java.awt.Dimension(13, 15));
        spacerLabel.setPreferredSize(new java.awt.Dimension(13, 15));
        spacerLabel.setSize(new java.awt.Dimension(13, 15));
        headerPanel.add(spacerLabel);
        
        this.add(headerPanel);
        
        leaderRowPanel.setLayout(new javax.swing.BoxLayout(leaderRowPanel, javax.swing.BoxLayout.X_AXIS));

        // Placeholder texts like this one stay on screen until the first timeChanged call writes
        // the string fields into the labels; clearValues in the constructor only empties the
        // fields.
        leaderPositionLabel.setBackground(new java.awt.Color(255, 255, 255));
        leaderPositionLabel.setFont(new java.awt.Font("Arial", 1, 15)); // NOI18N
        leaderPositionLabel.setForeground(new java.awt.Color(0, 90, 132));
        leaderPositionLabel.setText("pos1st");
        leaderPositionLabel.setMaximumSize(new java.awt.Dimension(26, 15));
        leaderPositionLabel.setMinimumSize(new java.awt.Dimension(26, 15));
        leaderPositionLabel.setPreferredSize(new java.awt.Dimension(26, 15));
        leaderPositionLabel.setSize(new java.awt.Dimension(26, 15));
        leaderRowPanel.add(leaderPositionLabel);

        leaderInitialsLabel.setFont(new java.awt.Font("Arial", 1, 15)); // NOI18N
        leaderInitialsLabel.setForeground(new java.awt.Color(0, 90, 132));
        leaderInitialsLabel.setText("short1st");
        leaderInitialsLabel.setMaximumSize(new java.awt.Dimension(70, 15));
        leaderInitialsLabel.setMinimumSize(new java.awt.Dimension(70, 15));
        leaderInitialsLabel.setPreferredSize(new java.awt.Dimension(70, 15));
        leaderInitialsLabel.setSize(new java.awt.Dimension(70, 15));
        leaderRowPanel.add(leaderInitialsLabel);

        leaderNameLabel.setFont(new java.awt.Font("Arial", 1, 15)); // NOI18N
        leaderNameLabel.setForeground(new java.awt.Color(0, 90, 132));
        leaderNameLabel.setText("name1st");
        leaderNameLabel.setMaximumSize(new java.awt.Dimension(145, 15));
        leaderNameLabel.setMinimumSize(new java.awt.Dimension(145, 15));
        leaderNameLabel.setPreferredSize(new java.awt.Dimension(145, 15));
        leaderNameLabel.setSize(new java.awt.Dimension(145, 15));
        leaderRowPanel.add(leaderNameLabel);

        leaderTimeLabel.setFont(new java.awt.Font("Arial", 1, 15)); // NOI18N
        leaderTimeLabel.setForeground(new java.awt.Color(0, 90, 132));
        leaderTimeLabel.setText("time1st");
        leaderTimeLabel.setMaximumSize(new java.awt.Dimension(57, 15));
        leaderTimeLabel.setMinimumSize(new java.awt.Dimension(57, 15));
        leaderTimeLabel.setPreferredSize(new java.awt.Dimension(57, 15));
        leaderTimeLabel.setSize(new java.awt.Dimension(57, 15));
        leaderRowPanel.add(leaderTimeLabel);

        this.add(leaderRowPanel);

        runner1RowPanel.setLayout(new javax.swing.BoxLayout(runner1RowPanel, javax.swing.BoxLayout.X_AXIS));

        // Runner rows use font style 0 (plain), which sets them apart from the bold leader row.
        runner1PositionLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner1PositionLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner1PositionLabel.setText("posl1");
        runner1PositionLabel.setMaximumSize(new java.awt.Dimension(26, 15));
        runner1PositionLabel.setMinimumSize(new java.awt.Dimension(26, 15));
        runner1PositionLabel.setPreferredSize(new java.awt.Dimension(26, 15));
        runner1PositionLabel.setSize(new java.awt.Dimension(26, 15));
        runner1RowPanel.add(runner1PositionLabel);

        runner1InitialsLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner1InitialsLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner1InitialsLabel.setText("shortl1");
        runner1InitialsLabel.setMaximumSize(new java.awt.Dimension(70, 15));
        runner1InitialsLabel.setMinimumSize(new java.awt.Dimension(70, 15));
        runner1InitialsLabel.setPreferredSize(new java.awt.Dimension(70, 15));
        runner1InitialsLabel.setSize(new java.awt.Dimension(70, 15));
        runner1RowPanel.add(runner1InitialsLabel);

        runner1NameLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner1NameLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner1NameLabel.setText("namel1");
        runner1NameLabel.setMaximumSize(new java.awt.Dimension(145, 15));
        runner1NameLabel.setMinimumSize(new java.awt.Dimension(145, 15));
        runner1NameLabel.setPreferredSize(new java.awt.Dimension(145, 15));
        runner1NameLabel.setSize(new java.awt.Dimension(145, 15));
        runner1RowPanel.add(runner1NameLabel);

        runner1TimeLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner1TimeLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner1TimeLabel.setText("timel1");
        runner1TimeLabel.setMaximumSize(new java.awt.Dimension(57, 15));
        runner1TimeLabel.setMinimumSize(new java.awt.Dimension(57, 15));
        runner1TimeLabel.setPreferredSize(new java.awt.Dimension(57, 15));
        runner1TimeLabel.setSize(new java.awt.Dimension(57, 15));
        runner1RowPanel.add(runner1TimeLabel);

        this.add(runner1RowPanel);

        runner2RowPanel.setLayout(new javax.swing.BoxLayout(runner2RowPanel, javax.swing.BoxLayout.LINE_AXIS));

        runner2PositionLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner2PositionLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner2PositionLabel.setText("posl2");
        runner2PositionLabel.setMaximumSize(new java.awt.Dimension(26, 15));
        runner2PositionLabel.setMinimumSize(new java.awt.Dimension(26, 15));
        runner2PositionLabel.setPreferredSize(new java.awt.Dimension(26, 15));
        runner2PositionLabel.setSize(new java.awt.Dimension(26, 15));
        runner2RowPanel.add(runner2PositionLabel);

        runner2InitialsLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner2InitialsLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner2InitialsLabel.setText("shortl2");
        runner2InitialsLabel.setMaximumSize(new java.awt.Dimension(70, 15));
        runner2InitialsLabel.setMinimumSize(new java.awt.Dimension(70, 15));
        runner2InitialsLabel.setPreferredSize(new java.awt.Dimension(70, 15));
        runner2InitialsLabel.setSize(new java.awt.Dimension(70, 15));
        runner2RowPanel.add(runner2InitialsLabel);

        runner2NameLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner2NameLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner2NameLabel.setText("namel2");
        runner2NameLabel.setMaximumSize(new java.awt.Dimension(145, 15));
        runner2NameLabel.setMinimumSize(new java.awt.Dimension(145, 15));
        runner2NameLabel.setPreferredSize(new java.awt.Dimension(145, 15));
        runner2NameLabel.setSize(new java.awt.Dimension(145, 15));
        runner2RowPanel.add(runner2NameLabel);

        runner2TimeLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner2TimeLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner2TimeLabel.setText("timel2");
        runner2TimeLabel.setMaximumSize(new java.awt.Dimension(57, 15));
        runner2TimeLabel.setMinimumSize(new java.awt.Dimension(57, 15));
        runner2TimeLabel.setPreferredSize(new java.awt.Dimension(57, 15));
        runner2TimeLabel.setSize(new java.awt.Dimension(57, 15));
        runner2RowPanel.add(runner2TimeLabel);

        this.add(runner2RowPanel);

        runner3RowPanel.setLayout(new javax.swing.BoxLayout(runner3RowPanel, javax.swing.BoxLayout.X_AXIS));

        runner3PositionLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner3PositionLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner3PositionLabel.setText("posl3");
        runner3PositionLabel.setMaximumSize(new java.awt.Dimension(26, 15));
        runner3PositionLabel.setMinimumSize(new java.awt.Dimension(26, 15));
        runner3PositionLabel.setPreferredSize(new java.awt.Dimension(26, 15));
        runner3PositionLabel.setSize(new java.awt.Dimension(26, 15));
        runner3RowPanel.add(runner3PositionLabel);

        runner3InitialsLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner3InitialsLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner3InitialsLabel.setText("shortl3");
        runner3InitialsLabel.setMaximumSize(new java.awt.Dimension(70, 15));
        runner3InitialsLabel.setMinimumSize(new java.awt.Dimension(70, 15));
        runner3InitialsLabel.setPreferredSize(new java.awt.Dimension(70, 15));
        runner3InitialsLabel.setSize(new java.awt.Dimension(70, 15));
        runner3RowPanel.add(runner3InitialsLabel);

        runner3NameLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner3NameLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner3NameLabel.setText("namel3");
        runner3NameLabel.setMaximumSize(new java.awt.Dimension(145, 15));
        runner3NameLabel.setMinimumSize(new java.awt.Dimension(145, 15));
        runner3NameLabel.setPreferredSize(new java.awt.Dimension(145, 15));
        runner3NameLabel.setSize(new java.awt.Dimension(145, 15));
        runner3RowPanel.add(runner3NameLabel);

        runner3TimeLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner3TimeLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner3TimeLabel.setText("timel3");
        runner3TimeLabel.setMaximumSize(new java.awt.Dimension(57, 15));
        runner3TimeLabel.setMinimumSize(new java.awt.Dimension(57, 15));
        runner3TimeLabel.setPreferredSize(new java.awt.Dimension(57, 15));
        runner3TimeLabel.setSize(new java.awt.Dimension(57, 15));
        runner3RowPanel.add(runner3TimeLabel);

        this.add(runner3RowPanel);

        runner4RowPanel.setLayout(new javax.swing.BoxLayout(runner4RowPanel, javax.swing.BoxLayout.X_AXIS));

        runner4PositionLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner4PositionLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner4PositionLabel.setText("posl5");
        runner4PositionLabel.setMaximumSize(new java.awt.Dimension(26, 15));
        runner4PositionLabel.setMinimumSize(new java.awt.Dimension(26, 15));
        runner4PositionLabel.setPreferredSize(new java.awt.Dimension(26, 15));
        runner4PositionLabel.setSize(new java.awt.Dimension(26, 15));
        runner4RowPanel.add(runner4PositionLabel);

        runner4InitialsLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner4InitialsLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner4InitialsLabel.setText("shortl4");
        runner4InitialsLabel.setMaximumSize(new java.awt.Dimension(70, 15));
        runner4InitialsLabel.setMinimumSize(new java.awt.Dimension(70, 15));
        runner4InitialsLabel.setPreferredSize(new java.awt.Dimension(70, 15));
        runner4InitialsLabel.setSize(new java.awt.Dimension(70, 15));
        runner4RowPanel.add(runner4InitialsLabel);

        runner4NameLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner4NameLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner4NameLabel.setText("namel4");
        runner4NameLabel.setMaximumSize(new java.awt.Dimension(145, 15));
        runner4NameLabel.setMinimumSize(new java.awt.Dimension(145, 15));
        runner4NameLabel.setPreferredSize(new java.awt.Dimension(145, 15));
        runner4NameLabel.setSize(new java.awt.Dimension(145, 15));
        runner4RowPanel.add(runner4NameLabel);

        runner4TimeLabel.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        runner4TimeLabel.setForeground(new java.awt.Color(0, 90, 132));
        runner4TimeLabel.setText("timel4");
        runner4TimeLabel.setMaximumSize(new java.awt.Dimension(57, 15));
        runner4TimeLabel.setMinimumSize(new java.awt.Dimension(57, 15));
        runner4TimeLabel.setPreferredSize(new java.awt.Dimension(57, 15));
        runner4TimeLabel.setSize(new java.awt.Dimension(57, 15));
        runner4RowPanel.add(runner4TimeLabel);

        this.add(runner4RowPanel);
        
        // The row panels must be opaque for the backgrounds set in timeChanged (highlight or
        // transparent) to be painted.
        leaderRowPanel.setOpaque(true);
        runner1RowPanel.setOpaque(true);
        runner2RowPanel.setOpaque(true);
        runner3RowPanel.setOpaque(true);
        runner4RowPanel.setOpaque(true);
        
        // Empties the string fields so that the first timeChanged call starts from a blank state;
        // the labels keep their placeholder text until then.
        clearValues();
        this.setBackground(new Color(255,255,255,178)); // white, ~70% opaque
        this.setOpaque(true);
        this.setVisible(true);
    }
    /**
     * Rebuilds the panel for the given time. It finds the latest reached mark and keeps that
     * mark's roundings that happened strictly before time. It fills the leader row from the first
     * of them and the runner rows from the last up to three. It then writes every string to its
     * label and shows the panel only when a leader name was set. Each call starts from
     * clearValues, so only row backgrounds and passNo carry over from an earlier call.
     */
    public void timeChanged(int competitorIndex, long time) {
        // Despite its name, this holds an absolute pass timestamp in ms: the most recent pass
        // shown, or 0 when nothing is shown. The 60-second clear test below compares time against
        // it.
        long timeSinceLastMark=0;
        clearValues();
        // Route in force at this time; its size bounds the mark loop, and its entries give the
        // header's mark name.
        List markList=progressDataGetter.getCurrentRoute(new Date(time));
        List markPassedInfoList;
        List competitorMarkPassInfoList=null;
        // Walks marks in route order and stops at the first mark that has no passes, whose first
        // entry has no pass time, or whose first pass is later than time. The body runs before
        // each increment, so on exit competitorMarkPassInfoList is the list for mark passNo-1 and
        // passNo counts the reached marks. Example: first passes at 10 s, 50 s and 90 s with time
        // 60 s leave passNo at 2 and the list of the mark at index 1.
        for (passNo=0; (passNo<markList.size() && progressDataGetter.getMarkPassInfoList(passNo).size()!=0 &&
            ((CompetitorMarkPassInfo)progressDataGetter.getMarkPassInfoList(passNo).get(0)).getPassTime()!=null &&
                (((CompetitorMarkPassInfo)progressDataGetter.getMarkPassInfoList(passNo).get(0)).getPassTime().getTime()<=time))
                    ; passNo++) competitorMarkPassInfoList=progressDataGetter.getMarkPassInfoList(passNo);
        
        // above loop sets competitorMarkPassInfoList to marks passed at time, and passNo to number of valid marks
        // refine to remove marks passed exactly at the relevant time
        
        markPassedInfoList=new LinkedList();
        // Filtering only runs when at least two marks are reached, so with passNo 1 the filtered
        // list stays empty and the panel is hidden. Entries without a pass time are dropped, and
        // list order is kept; the leader and runner rows depend on that order.
        if ((competitorMarkPassInfoList!=null) && (passNo>1)) for (int i=0; i<competitorMarkPassInfoList.size(); i++) {
            CompetitorMarkPassInfo tempCompetitorMarkPassInfo;
            tempCompetitorMarkPassInfo=(CompetitorMarkPassInfo)competitorMarkPassInfoList.get(i);
            if ((tempCompetitorMarkPassInfo.getPassTime()!=null) && tempCompetitorMarkPassInfo.getPassTime().getTime()<time) {
                markPassedInfoList.add(tempCompetitorMarkPassInfo);
            }
        }
        // markPassedInfoList is a version of competitorMarkPassInfoList filtered to only include marks passed before time
        if ((passNo<=0) || (markPassedInfoList.size()==0)) {
            // nothing passed yet
        } else {
            // Entry 0 of the filtered list is shown as leader with "1." and "+0:00"; every other
            // gap is measured from its pass time.
            leaderName=((CompetitorMarkPassInfo)markPassedInfoList.get(0)).getCompetitor().getName();
            leaderInitials=((CompetitorMarkPassInfo)markPassedInfoList.get(0)).getCompetitor().getInitials();
            leaderPosition="1.";
            leaderTime="+0:00";
            // Set here so the 60-second clear test has a value even when only the leader is shown.
            timeSinceLastMark=((CompetitorMarkPassInfo)markPassedInfoList.get(0)).getPassTime().getTime();
            // Example: the leader passed at 100000 ms and time is 103000 ms, so 3000 < 5000 and
            // the row is highlighted; at 106000 ms it turns transparent.
            if (time-((CompetitorMarkPassInfo)markPassedInfoList.get(0)).getPassTime().getTime()<5000) {
                leaderRowPanel.setBackground(highlightColor);
            } else {
                leaderRowPanel.setBackground(transparentColor);
            }
            // offset is how many runner rows get a competitor: one less than the number of
            // filtered entries, but at most 3. Example: 10 entries give offset 3, and 1 entry
            // gives offset 0.
            int offset=markPassedInfoList.size()-1;
            if (offset>3) offset=3;
            // Runner rows are reset to transparent on each call; only rows filled below with a
            // pass under 5000 ms old are highlighted again.
            runner1RowPanel.setBackground(transparentColor);
            runner2RowPanel.setBackground(transparentColor);
            runner3RowPanel.setBackground(transparentColor);
            runner4RowPanel.setBackground(transparentColor);
            // startNo picks the last offset entries, so the rows show the most recent roundings.
            // Example: 10 entries, offset 3 and startNo 7 put entries 7, 8 and 9 in rows 1 to 3 as
            // "8.", "9." and "10."; 2 entries give offset 1 and startNo 1, so row 1 shows entry 1
            // as "2.".
            int startNo=markPassedInfoList.size()-offset;
            for (int i=0; i<offset; i++) {
                CompetitorMarkPassInfo tempCompetitorMarkPassInfo;
                tempCompetitorMarkPassInfo=(CompetitorMarkPassInfo)markPassedInfoList.get(startNo+i);
                if (i==0) {
                    // The position is the entry's one-based place in the filtered list, not the
                    // row number.
                    runner1Position=String.valueOf(startNo+i+1)+"."; 
                    runner1Name=tempCompetitorMarkPassInfo.getCompetitor().getName();
                    runner1Initials=tempCompetitorMarkPassInfo.getCompetitor().getInitials();
                    // Gap to the leader in whole seconds (integer division drops the rest). It is
                    // written as minutes, then the tens digit and the units digit of the seconds.
                    // Example: a 65000 ms gap gives 65 s, shown as "+1:05".
                    long temp=(tempCompetitorMarkPassInfo.getPassTime().getTime()
                        -((CompetitorMarkPassInfo)markPassedInfoList.get(0)).getPassTime().getTime())/1000;
                    runner1Time="+"+(temp/60)+":"+(temp%60)/10+(temp%60)%10;
                    // Each filled row moves this timestamp forward, so after the loop it holds the
                    // pass time of the last row filled.
                    timeSinceLastMark=tempCompetitorMarkPassInfo.getPassTime().getTime();
                    if (time-timeSinceLastMark<5000) {
                        runner1RowPanel.setBackground(highlightColor);
                    }
                }
                // Same steps as row 1, for loop index 1; the later branches differ only in which
                // fields they write.
                if (i==1) {
                    runner2Position=String.valueOf(startNo+i+1)+"."; 
                    runner2Name=tempCompetitorMarkPassInfo.getCompetitor().getName();
                    runner2Initials=tempCompetitorMarkPassInfo.getCompetitor().getInitials();
                    long temp=(tempCompetitorMarkPassInfo.getPassTime().getTime()
                        -((CompetitorMarkPassInfo)markPassedInfoList.get(0)).getPassTime().getTime())/1000;
                    runner2Time="+"+(temp/60)+":"+(temp%60)/10+(temp%60)%10;
                    timeSinceLastMark=tempCompetitorMarkPassInfo.getPassTime().getTime();
                    if (time-timeSinceLastMark<5000) {
                        runner2RowPanel.setBackground(highlightColor);
                    }
                }
                if (i==2) {
                    runner3Position=String.valueOf(startNo+i+1)+"."; 
                    runner3Name=tempCompetitorMarkPassInfo.getCompetitor().getName();
                    runner3Initials=tempCompetitorMarkPassInfo.getCompetitor().getInitials();
                    long temp=(tempCompetitorMarkPassInfo.getPassTime().getTime()
                        -((CompetitorMarkPassInfo)markPassedInfoList.get(0)).getPassTime().getTime())/1000;
                    runner3Time="+"+(temp/60)+":"+(temp%60)/10+(temp%60)%10;
                    timeSinceLastMark=tempCompetitorMarkPassInfo.getPassTime().getTime();
                    if (time-timeSinceLastMark<5000) {
                        runner3RowPanel.setBackground(highlightColor);
                    }
                }
                if (i==3) {
                    runner4Position=String.valueOf(startNo+i+1)+"."; 
                    runner4Name=tempCompetitorMarkPassInfo.getCompetitor().getName();
                    runner4Initials=tempCompetitorMarkPassInfo.getCompetitor().getInitials();
                    long temp=(tempCompetitorMarkPassInfo.getPassTime().getTime()
                        -((CompetitorMarkPassInfo)markPassedInfoList.get(0)).getPassTime().getTime())/1000;
                    runner4Time="+"+(temp/60)+":"+(temp%60)/10+(temp%60)%10;
                    timeSinceLastMark=tempCompetitorMarkPassInfo.getPassTime().getTime();
                    if (time-timeSinceLastMark<5000) {
                        runner4RowPanel.setBackground(highlightColor);
                    }
                }
            }
            // The row just below the last filled one gets no name, only the time elapsed since the
            // leader passed, in the same format; with offset 0 that is row 1. Example: a leader at
            // 100000 ms and time 165000 ms give 65 s, shown as "+1:05".
            if (offset==0) {
                long temp=(time
                    -((CompetitorMarkPassInfo)markPassedInfoList.get(0)).getPassTime().getTime())/1000;
                runner1Time="+"+(temp/60)+":"+(temp%60)/10+(temp%60)%10;
            }
            if (offset==1) {
                long temp=(time
                    -((CompetitorMarkPassInfo)markPassedInfoList.get(0)).getPassTime().getTime())/1000;
                runner2Time="+"+(temp/60)+":"+(temp%60)/10+(temp%60)%10;
            }
            if (offset==2) {
                long temp=(time
                    -((CompetitorMarkPassInfo)markPassedInfoList.get(0)).getPassTime().getTime())/1000;
                runner3Time="+"+(temp/60)+":"+(temp%60)/10+(temp%60)%10;
            }
            // With offset 3, rows 1 to 3 hold competitors, so the elapsed time goes to row 4.
            if (offset==3) {
                long temp=(time
                    -((CompetitorMarkPassInfo)markPassedInfoList.get(0)).getPassTime().getTime())/1000;
                runner4Time="+"+(temp/60)+":"+(temp%60)/10+(temp%60)%10;
            }
        }
        // Clear panel after 60 seconds with no changes
        if (time-timeSinceLastMark>60000) {
            // Example: a last shown pass at 100000 ms and time 161000 ms give 61000 > 60000, so
            // all strings are emptied and the panel is hidden below. When nothing was filled,
            // timeSinceLastMark is still 0, so any time over 60000 ms also clears.
            clearValues();
        }
        // Every label is rewritten on each call, so rows emptied by clearValues show blank.
        leaderNameLabel.setText(leaderName);
        runner1NameLabel.setText(runner1Name);
        runner2NameLabel.setText(runner2Name);
        runner3NameLabel.setText(runner3Name);
        runner4NameLabel.setText(runner4Name);
        leaderInitialsLabel.setText(leaderInitials);
        runner1InitialsLabel.setText(runner1Initials);
        runner2InitialsLabel.setText(runner2Initials);
        runner3InitialsLabel.setText(runner3Initials);
        runner4InitialsLabel.setText(runner4Initials);
        leaderPositionLabel.setText(leaderPosition);
        runner1PositionLabel.setText(runner1Position);
        runner2PositionLabel.setText(runner2Position);
        runner3PositionLabel.setText(runner3Position);
        runner4PositionLabel.setText(runner4Position);
        leaderTimeLabel.setText(leaderTime);
        runner1TimeLabel.setText(runner1Time);
        runner2TimeLabel.setText(runner2Time);
        runner3TimeLabel.setText(runner3Time);
        runner4TimeLabel.setText(runner4Time);
        // An empty leader name hides the whole panel, whether it comes from clearValues or from a
        // competitor whose name is empty.
        if (!leaderName.equals("")) {
            // passNo is at least 2 whenever leaderName is set, so passNo-1 is a valid route index.
            // For passNo 3 on a five-mark route, the header reads the mark name followed by
            // "(3/5)".
            markLabel.setText(((ControlPoint)markList.get(passNo-1)).getName()+" ("+String.valueOf(passNo)+"/"+String.valueOf(markList.size())+")");
            this.setVisible(true);
        } else {
            this.setVisible(false);
        }
    } 
    /**
     * Empties all twenty display strings; it does not touch labels, row backgrounds or passNo.
     */
    private void clearValues() {
        leaderName="";
        runner1Name="";
        runner2Name="";
        runner3Name="";
        runner4Name="";
        leaderInitials="";
        runner1Initials="";
        runner2Initials="";
        runner3Initials="";
        runner4Initials="";
        leaderPosition="";
        runner1Position="";
        runner2Position="";
        runner3Position="";
        runner4Position="";
        leaderTime="";
        runner1Time="";
        runner2Time="";
        runner3Time="";
        runner4Time="";
    }
    // Variables declaration - do not modify
    private javax.swing.JButton allButton;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JLabel leaderInitialsLabel;
    private javax.swing.JLabel leaderNameLabel;
    /**
     * Row panels whose background timeChanged switches between highlightColor and
     * transparentColor.
     */
    private javax.swing.JPanel leaderRowPanel;
    private javax.swing.JLabel leaderPositionLabel;
    private javax.swing.JLabel leaderTimeLabel;
    /**
     * Header label for the latest reached mark's name and its place on the route.
     */
    private javax.swing.JLabel markLabel;
    private javax.swing.JLabel runner1InitialsLabel;
    private javax.swing.JLabel runner1NameLabel;
    private javax.swing.JPanel runner1RowPanel;
    private javax.swing.JLabel runner1PositionLabel;
    private javax.swing.JLabel runner1TimeLabel;
    private javax.swing.JLabel runner2InitialsLabel;
    private javax.swing.JLabel runner2NameLabel;
    private javax.swing.JPanel runner2RowPanel;
    private javax.swing.JLabel runner2PositionLabel;
    private javax.swing.JLabel runner2TimeLabel;
    private javax.swing.JLabel runner3InitialsLabel;
    private javax.swing.JLabel runner3NameLabel;
    private javax.swing.JPanel runner3RowPanel;
    private javax.swing.JLabel runner3PositionLabel;
    private javax.swing.JLabel runner3TimeLabel;
    private javax.swing.JLabel runner4InitialsLabel;
    private javax.swing.JLabel runner4NameLabel;
    private javax.swing.JPanel runner4RowPanel;
    private javax.swing.JLabel runner4PositionLabel;
    private javax.swing.JLabel runner4TimeLabel;
    private javax.swing.JLabel spacerLabel;
    // End of variables declaration
    
}
