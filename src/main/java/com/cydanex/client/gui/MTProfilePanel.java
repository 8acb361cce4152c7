/*
 * Draws a height profile of the first route, with distance divided by 1000 on the x axis and
 * coordinate height on the y axis, and moves competitor markers along it on each time update. The
 * constructor reads display parameters and builds the line series, which also fixes maxDistance.
 * It then styles the chart and clamps its distance axis to 0 through maxDistance. timeChanged
 * sorts competitors by offset, lazily creates a marker series, an outline series and a pointer
 * label per competitor, and repositions them. The zoom buttons, timeChanged and mouse release
 * re-pin the distance bounds or the minHeight to maxHeight range after JFreeChart changes them.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.Competitor;
import com.gallato.api.route.IPathRoute;
import com.gallato.api.route.IPathSegment;
import com.gallato.api.route.ISegment;
import com.gallato.api.spatial.ICoordinate;
import com.gallato.api.spatial.ICoordinateSequence;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class MTProfilePanel extends JPanel implements ITimeUpdateListener, MouseListener  {

	/**
	 * Only the first route is read, both for the profile line and for locating competitor heights.
	 */
	private List<IPathRoute> routes = null;

	/**
	 * Package-visible so CompetitorOffsetComparator can reach the competitor map.
	 */
	ClientEventRaceData raceData = null;
	
	/**
	 * These per-competitor series and labels are created on a competitor's first update in
	 * timeChanged and reused afterwards, one entry per competitor id.
	 */
	private HashMap<UUID, XYSeries> positionSeries = new HashMap<UUID, XYSeries>();
	private HashMap<UUID, XYSeries> outlineSeries = new HashMap<UUID, XYSeries>();
	private HashMap<UUID, XYPointerAnnotation> labelAnnotations = new HashMap<UUID, XYPointerAnnotation>();
	
	/**
	 * Holds the height line as series 0, followed by two series per competitor, fill then outline.
	 */
	private XYSeriesCollection seriesCollection;
	
	private JFreeChart chart;
	private ChartPanel chartPanel;
	
	/**
	 * Distance of the last point added by buildDataset, already divided by 1000; used as the upper
	 * clamp for the distance axis.
	 */
	private double maxDistance=0;
	/**
	 * The height axis range is restored after every zoom and mouse release. Both values come from
	 * HeightMin and HeightMax, which are read only when HeightMin is present.
	 */
	private double minHeight=0;
	private double maxHeight=1000;
	
	/**
	 * When true, the panel drops the top bar, zoom buttons and pan hint, and applies the
	 * configurable colours, fonts and ring sizes.
	 */
	private boolean embedded;
	
	private int axisFontSize=70;
	private Color axisFontColor=Color.WHITE;
	private Color background=Color.black;
	private Color chartBackground=new Color(100,100,100);
	private Color lineColor=new Color(100,255,100);
	
	private int annotationFontSize=40;
	private Color annotationArrowColor=Color.WHITE;
	private int annotationArrowSize=8;
	
	/**
	 * Used only in embedded mode: the marker ellipse is competitorRingSize wide and 1.1 times as
	 * tall, and the ring around it is competitorRingBorder larger on each side.
	 */
	private Color competitorRingColor=Color.WHITE;
	private int competitorRingSize=30;
	private int competitorRingBorder=3;
	
	private OverLayoutManager layoutManager;
	private MTTopBar topBar;
	private JPanel chartContainer;
	
	/**
	 * Target size applied by resizeComponents.
	 */
	private int height=500;
	private int width=300;
	
	private JPanel content;
	
	private TimerPanel timerPanel;
	
	/**
	 * Parameters found in raceData override the field defaults before any component is built, so
	 * the chart styling below sees the final values.
	 */
	public MTProfilePanel(MTCanvas canvas, TimerPanel timerPanel,List<IPathRoute> routes, ClientEventRaceData raceData, boolean embedded) {
		this.embedded=embedded;
		layoutManager=new OverLayoutManager(0);
		this.timerPanel=timerPanel;
		this.raceData=raceData;
		this.routes=routes;
		
		setLayout(layoutManager);
		
		this.setAlignmentY(0);
		
		if(raceData.params.isParameter("ProfileAxisFontSizeTv")){
			axisFontSize=(int)raceData.params.getParameterInt("ProfileAxisFontSizeTv");
		}
		
		if(raceData.params.isParameter("ProfileAxisFontColorTv")){
			axisFontColor=raceData.params.getParameterColor("ProfileAxisFontColorTv");
		}
		
		if(raceData.params.isParameter("ProfileBackgroundTv")){
			background=raceData.params.getParameterColor("ProfileBackgroundTv");
		}
		
		if(raceData.params.isParameter("ProfilechartBackgroundTv")){
			chartBackground=raceData.params.getParameterColor("ProfilechartBackgroundTv");
		}
		
		if(raceData.params.isParameter("ProfilechartLineColor")){
			lineColor=raceData.params.getParameterColor("ProfilechartLineColor");
		}

		if(raceData.params.isParameter("ProfileannoationFontSize")){
			annotationFontSize=raceData.params.getParameterInt("ProfileannoationFontSize");
		}
		
		if(raceData.params.isParameter("ProfileannoationArrowColor")){
			annotationArrowColor=raceData.params.getParameterColor("ProfileannoationArrowColor");
		}
		if(raceData.params.isParameter("ProfileannoationArrowSize")){
			annotationArrowSize=(int)raceData.params.getParameterInt("ProfileannoationArrowSize");
		}
		
		if(raceData.params.isParameter("ProfilecompRingColor")){
			competitorRingColor=(Color)raceData.params.getParameterColor("ProfilecompRingColor");
		}
		if(raceData.params.isParameter("ProfilecompRingSize")){
			competitorRingSize=(int)raceData.params.getParameterInt("ProfilecompRingSize");
		}
		
		if(raceData.params.isParameter("ProfilecompRingBorder")){
			competitorRingBorder=(int)raceData.params.getParameterInt("ProfilecompRingBorder");
		}		
		
		// HeightMax is read only when HeightMin exists, so the two are expected to be set
		// together.
		if(raceData.params.isParameter("HeightMin")){
			minHeight=raceData.params.getParameterDouble("HeightMin");
			maxHeight=raceData.params.getParameterDouble("HeightMax");
		}
		
		
		
        OverLayoutManager lLayout=new OverLayoutManager(0);
        topBar=new MTTopBar(lLayout);
        topBar.setOpaque(false);
        topBar.setPreferredSize(new Dimension(1000,21));
        topBar.setMinimumSize(new Dimension(10,21));
        
        // The top bar is built in both modes but added only when not embedded; resizeComponents
        // still sizes it.
        if(!embedded){
        	this.add(topBar,BorderLayout.NORTH);
        }

        JLabel infoLabel=new JLabel("Height profile");
        infoLabel.setFont(new Font("Arial",java.awt.Font.BOLD,12));
        infoLabel.setForeground(Color.WHITE);
        topBar.add(infoLabel,"NorthWest");
        infoLabel.setBorder(new EmptyBorder(3,5,0,0));
        
       
        // Pressing the button closes the profile through the timer panel and immediately deselects
        // it, so it acts like a plain button.
        final JToggleButton minMaxButton=new JToggleButton();
        
        minMaxButton.setName("minmax");
        minMaxButton.setPreferredSize(new Dimension(15,15));
        minMaxButton.setMinimumSize(new Dimension(15,15));
        minMaxButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent actionevent)
            {
            	MTProfilePanel.this.timerPanel.closeProfile();
            	minMaxButton.setSelected(false);
            }
        });
      
        JPanel tmpContainer=new JPanel(new GridLayout(1, 1));
        tmpContainer.setBorder(new EmptyBorder(4,0,0,5));
        tmpContainer.add(minMaxButton);
        topBar.add(tmpContainer,"NorthEast");

        
        content=new JPanel(new OverLayoutManager(0));
        content.setBackground(new Color(255,255,255,255));
        content.setOpaque(true);
        
		chartContainer=new JPanel();
		
		BoxLayout boxLayout=new BoxLayout(chartContainer, BoxLayout.Y_AXIS);
		chartContainer.setLayout(boxLayout);

		chartContainer.setOpaque(false);
		
		// Create a simple XY chart
	      XYDataset dataset = buildDataset();

	     // buildDataset, called just above, sets maxDistance, so it has to stay before the
	     // distance axis bound set further down.
	     chart = ChartFactory.createXYLineChart("Height profile",
	     "Distance", "Height", dataset, PlotOrientation.VERTICAL, false,
	     false, false);
	     XYPlot plot = (XYPlot) chart.getPlot();
	     
	     chart.setTitle("");
	     // Embedded mode strips the axis labels, enlarges the tick labels and swaps in the
	     // configured background and line colours; series 0 is the height line.
	     if(embedded){
		     NumberAxis axis=(NumberAxis)plot.getRangeAxis();
		     axis.setLabel(null);
		     axis.setTickLabelFont(new Font("Arial",Font.BOLD, axisFontSize));
		     axis.setTickLabelPaint(axisFontColor);
		     axis=(NumberAxis)plot.getDomainAxis();
		     axis.setLabel(null);
		     axis.setTickLabelFont(new Font("Arial",Font.BOLD, axisFontSize));
		     axis.setTickLabelPaint(axisFontColor);		     
		     
		     chart.setBackgroundPaint(background);
		     chartContainer.setBackground(background);
		     content.setBackground(background);
		    plot.setBackgroundPaint(chartBackground);
		    plot.setDomainGridlinesVisible(false);
		    plot.setRangeGridlinesVisible(false);

		    XYLineAndShapeRenderer renderer2 = (XYLineAndShapeRenderer) plot.getRendererForDataset(dataset);
		    
		    renderer2.setSeriesPaint(0, lineColor);
	     }else{
		    plot.setBackgroundPaint(new Color(220, 220, 220));
	     }
	   
	     // Only the distance axis can be panned or zoomed; height stays fixed at minHeight to
	     // maxHeight.
	     plot.setDomainPannable(true);
	     plot.setRangePannable(false);
	     plot.getDomainAxis().setLowerBound(0);
	     plot.getDomainAxis().setUpperBound(maxDistance);
			 
	     // Shapes and item labels are on by default so competitor markers show, then turned off
	     // for series 0 so the height line is drawn as a plain 3-pixel line.
	     XYLineAndShapeRenderer  renderer = (XYLineAndShapeRenderer)plot.getRenderer();
	     renderer.setBaseShapesVisible(true);
	     renderer.setBaseItemLabelsVisible(true);
	     renderer.setBaseItemLabelFont(new Font("Arial",Font.BOLD, 11));
	     renderer.setSeriesItemLabelsVisible(0, false);
	     renderer.setSeriesShapesVisible(0, false);

	 
	     renderer.setSeriesStroke(
	          0 , 
	          new BasicStroke(
	            3.0f
	          )
	      );
	     
	     NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
	    
	     // Integer tick units keep height ticks on whole numbers.
	     rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
	     
	     // An explicit range turns off auto-ranging, so marker points never rescale the height
	     // axis.
	     rangeAxis.setRange(minHeight,maxHeight);
	     
	     // The popup menu and wheel zoom are removed, and drag zooming works on the distance axis
	     // only; this panel listens for mouse release to restore the height range.
	     chartPanel = new ChartPanel(chart);
	        chartPanel.setPopupMenu(null);
	        chartPanel.setMouseWheelEnabled(false); 
	        chartPanel.setRangeZoomable(false);
	        chartPanel.setDomainZoomable(true);
	        chartPanel.addMouseListener(this);

	    chartContainer.add(chartPanel);
	     
	    JPanel tmpContainer2 = new JPanel();
	    tmpContainer2.setLayout(new BoxLayout(tmpContainer2,BoxLayout.X_AXIS));
	    
	    JButton zoomOut=new JButton("Zoom out");
	    zoomOut.setPreferredSize(new Dimension(80,15));
	    zoomOut.setSize(new Dimension(80,15));
	    zoomOut.setMaximumSize(new Dimension(80,15));
	    tmpContainer2.add(zoomOut);
	    zoomOut.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent e){
	    		// Zooms out around the centre of the data area, then clamps the distance axis back
	    		// into 0 to maxDistance. For example, a view of 2 to 8 with maxDistance 9 that
	    		// widens to roughly -1 to 11 ends as 0 to 9.
	    		chartPanel.zoomOutDomain(chartPanel.getScreenDataArea().getCenterX(),chartPanel.getScreenDataArea().getCenterY());
	    		XYPlot plot=(XYPlot)chart.getPlot();
	    		if(plot.getDomainAxis().getUpperBound()>maxDistance){
	    			plot.getDomainAxis().setUpperBound(maxDistance);
	    		}
			    if(plot.getDomainAxis().getLowerBound()<0){
			    	plot.getDomainAxis().setLowerBound(0);
			    }
			    plot.getRangeAxis().setLowerBound(minHeight);
			    plot.getRangeAxis().setUpperBound(maxHeight);
	    	}
	    	}
	    );
	    JButton zoomIn=new JButton("Zoom in");
	    zoomIn.setPreferredSize(new Dimension(80,15));
	    zoomIn.setSize(new Dimension(80,15));
	    zoomIn.setMaximumSize(new Dimension(80,15));
	    tmpContainer2.add(zoomIn);
	    zoomIn.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent e){
	    		// Zooming in around the centre stays inside the current distance bounds, so only
	    		// the height range is restored.
	    		chartPanel.zoomInDomain(chartPanel.getScreenDataArea().getCenterX(),chartPanel.getScreenDataArea().getCenterY());
	    		XYPlot plot=(XYPlot)chart.getPlot();
			    plot.getRangeAxis().setLowerBound(minHeight);
			    plot.getRangeAxis().setUpperBound(maxHeight);
	    	}
	    	}
	    );
	    JButton zoomOriginal=new JButton("Zoom original");
	    zoomOriginal.setPreferredSize(new Dimension(100,15));
	    zoomOriginal.setSize(new Dimension(100,15));
	    zoomOriginal.setMaximumSize(new Dimension(100,15));
	    tmpContainer2.add(zoomOriginal);
	    zoomOriginal.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent e){
	    		// Resets both axes to the full route and the configured height range.
	    		XYPlot plot=(XYPlot)chart.getPlot();
	    		plot.getDomainAxis().setUpperBound(maxDistance);
	    		plot.getDomainAxis().setLowerBound(0);
	    		plot.getRangeAxis().setLowerBound(minHeight);
	    		plot.getRangeAxis().setUpperBound(maxHeight);	    			    		
	    	}
	    	}
	    );
	    // The zoom buttons and the pan hint are added only when not embedded, though their
	    // listeners are registered in both modes.
	    if(!embedded){
	    	chartContainer.add(tmpContainer2);
	    }
	    JPanel tmpContainer3 = new JPanel();
	    tmpContainer3.setLayout(new BoxLayout(tmpContainer3,BoxLayout.X_AXIS));
	    tmpContainer3.setBorder(new EmptyBorder(15,10,10,10));
	    
	    JLabel panLabel=new JLabel("Hold down CTRL and drag to pan");
	    panLabel.setFont(new Font("Arial",Font.BOLD, 11));
	    panLabel.setForeground(new Color(0,90,132));
	    tmpContainer3.add(panLabel);
	    
	    if(!embedded){
	    	chartContainer.add(tmpContainer3);
	    }
		 content.add(chartContainer,BorderLayout.NORTH);	    
		 add(content,BorderLayout.SOUTH);

	}
	
	/**
	 * Builds the height line from every coordinate of every segment of the first route. The x
	 * value is the segment start offset plus the coordinate's M value, divided by 1000, and the y
	 * value is the coordinate's Z. For a segment starting at 2000 with a point at M 500, x is 2.5.
	 */
	private XYDataset buildDataset() {
	   
		XYSeries series1 = new XYSeries("Height");
	    
	    seriesCollection=new XYSeriesCollection(); 
	    
	    IPathRoute route = routes.get(0);
	    
	    for (IPathSegment segment : (List<IPathSegment>) (List) route.getSegments()){
	    	ISegment seg = segment.getSegment();
	    	
	      	ICoordinateSequence geo = seg.getCoordinates();
	      	
	      	for (int j=0; j<geo.size(); j++){
	      		series1.add((segment.getStartOffset()+geo.getCoordinate(j).getM())/1000,geo.getCoordinate(j).getZ());
	      		// Overwritten per point, so maxDistance ends as the x of the last point of the
	      		// last segment, not necessarily the largest x.
	      		maxDistance=(segment.getStartOffset()+geo.getCoordinate(j).getM())/1000;
	      	}
	    }
	    
	     seriesCollection.addSeries(series1);
	     return seriesCollection;
	   }
	   
	/**
	 * Both setters resize at once, and the panel must already have a parent, because
	 * resizeComponents sizes and validates it too.
	 */
	public void setMyWidth(int myWidth){
		width=myWidth;
		resizeComponents();
	}
	
	public void setMyHeight(int myHeight){
		height=myHeight;
		resizeComponents();
	}
	
	private void resizeComponents(){
		
		setPreferredSize(new Dimension(width,height));
		setSize(new Dimension(width,height));
		
		
		topBar.setSize(new Dimension(width-4,21));
		topBar.setPreferredSize(new Dimension(width-4,21));
		topBar.setMaximumSize(new Dimension(width-4,21));
		
		// Non-embedded mode leaves 21 pixels for the top bar; for example, width 300 and height
		// 500 give content of 292 by 479 and a chart of 280 by 430. Embedded mode gives the chart
		// almost the whole panel.
		if(!embedded){
			content.setSize(new Dimension(width-8,height-21));
			content.setPreferredSize(new Dimension(width-8,height-21));
			content.setMaximumSize(new Dimension(width-8,height-21));
		
	
			chartPanel.setSize(new Dimension(width-20,height-70));
			chartPanel.setPreferredSize(new Dimension(width-20,height-70));
			chartPanel.setMaximumSize(new Dimension(width-20,height-70));
		}else{
			content.setSize(new Dimension(width,height));
			content.setPreferredSize(new Dimension(width,height));
			content.setMaximumSize(new Dimension(width,height));
		
	
			chartPanel.setSize(new Dimension(width-10,height-10));
			chartPanel.setPreferredSize(new Dimension(width-10,height-10));
			chartPanel.setMaximumSize(new Dimension(width-10,height-10));			
		}
		
		// The parent is sized to match and validated so the new preferred sizes are laid out at
		// once.
		getParent().setSize(width,height);
		getParent().setPreferredSize(new Dimension(width,height));
		getParent().validate();
	
	
	}
	

	/**
	 * timeTime selects the GPS reading whose offset places each marker, while sorting uses each
	 * competitor's current reading.
	 */
	public void timeChanged(int raceTime, long timeTime) {
		LinkedList<UUID> list = new LinkedList<UUID>();
		list.addAll(raceData.getCompetitorMap().keySet());
		
		// Sorting by offset gives each competitor an index in race order, which only drives the
		// label staggering below.
		CompetitorOffsetComparator comparator = new CompetitorOffsetComparator(this);

		Collections.sort(list, comparator);
		
		int index=0;
		
		for(UUID compId : list){
			Competitor currentCompetitor=raceData.getCompetitorMap().get(compId);
			XYSeries series=positionSeries.get(compId);
			XYPointerAnnotation annotation=labelAnnotations.get(compId);
			XYSeries outline=outlineSeries.get(compId);
			
			XYPlot plot = (XYPlot)chart.getPlot(); 
			
			
			// On a competitor's first update, this creates its marker series, outline series and
			// label, and registers them with the chart once.
			if(series==null){
				series = new XYSeries(currentCompetitor.getInitials());
				outline = new XYSeries(currentCompetitor.getInitials());
				
				
				annotation=new XYPointerAnnotation(currentCompetitor.getInitials(),0,0,Math.PI/2.0);
				if(embedded){
					annotation.setFont(new Font("Arial",java.awt.Font.BOLD, annotationFontSize));
					annotation.setArrowWidth(1);
					annotation.setArrowStroke(new BasicStroke(annotationArrowSize,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
					annotation.setArrowPaint(annotationArrowColor);
				}
				
				// The competitor's colour fills the label. Red plus green above 200 picks black
				// text, so yellow (255,255,0) gets black and blue (0,0,255) gets white.
				Color lineColor=currentCompetitor.getOriginalColor();
				
				annotation.setBackgroundPaint(lineColor);
				if(lineColor.getGreen()+lineColor.getRed()>200)annotation.setPaint(Color.BLACK);else annotation.setPaint(Color.WHITE);
				
				plot.addAnnotation(annotation);
				
				XYLineAndShapeRenderer  renderer = (XYLineAndShapeRenderer)plot.getRenderer();
				
				// Each competitor adds its fill series and then its outline series, and
				// getSeriesCount()-1 right after each add is that series' index. Non-embedded
				// markers are a 10-pixel circle inside a 12-pixel black one, both centred on the
				// point.
				if(!embedded){
					seriesCollection.addSeries(series);
					renderer.setSeriesShape(seriesCollection.getSeriesCount()-1, 
							new Ellipse2D.Double(-5, -5 , 10 , 10));
					renderer.setSeriesPaint(seriesCollection.getSeriesCount()-1,currentCompetitor.getOriginalColor());
					
					seriesCollection.addSeries(outline);
					renderer.setSeriesShape(seriesCollection.getSeriesCount()-1, 
							new Ellipse2D.Double(-6, -6 , 12 , 12));
					renderer.setSeriesPaint(seriesCollection.getSeriesCount()-1,Color.BLACK);
				}else{
					// Embedded markers use the configured ring: with size 30 and border 3, the
					// fill ellipse is 30 by 33 at (-15, -16.5) and the ring is 36 by 39 at (-18,
					// -19.5). competitorRingSize/2 is integer division, so odd sizes lose half a
					// pixel.
					seriesCollection.addSeries(series);
					renderer.setSeriesShape(seriesCollection.getSeriesCount()-1, 
							new Ellipse2D.Double(-(competitorRingSize/2), -(competitorRingSize*1.1/2) , competitorRingSize , competitorRingSize*1.1));
					renderer.setSeriesPaint(seriesCollection.getSeriesCount()-1,currentCompetitor.getOriginalColor());
					seriesCollection.addSeries(outline);
					renderer.setSeriesShape(seriesCollection.getSeriesCount()-1, 
							new Ellipse2D.Double(-(competitorRingSize/2)-competitorRingBorder, -(competitorRingSize*1.1/2)-competitorRingBorder , competitorRingSize+(competitorRingBorder<<1) , (competitorRingSize*1.1)+(competitorRingBorder<<1)));
					renderer.setSeriesPaint(seriesCollection.getSeriesCount()-1,competitorRingColor);
					// Series 0 is the height line; embedded mode thickens it to 8 pixels with
					// round ends and draws it as one path. This is reapplied for every new
					// competitor.
					renderer.setSeriesStroke(
					          0 , 
					          new BasicStroke(
					            8.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND
					          )
					      );
					      
					     renderer.setSeriesShapesVisible(0, false);
					     renderer.setDrawSeriesLineAsPath(true);
				}
			}
			
			// Each series holds a single point, which is replaced on every update.
			series.clear();
			outline.clear();
			
			// A competitor without a current GPS reading stays at 0, which is the route start at
			// height 0.
			double position=0;
	
			if(currentCompetitor.getCurrentGPS()!=null){
				position=currentCompetitor.getCurrentGPS(timeTime).offset;
			}
			// hidden competitors are moved far outside the visible distance range
			if(!currentCompetitor.isSelectedForDrawing() || (!currentCompetitor.isInSelection() && raceData.onlyShowSelection())){
				// -100000 becomes x -100, left of the distance axis, whose lower bound is clamped
				// to at least 0.
				position=-100000;
			}			
			
			double height=0;
			
			// Only positive offsets are looked up on the route. Zero, hidden and off-route positions are
			// drawn at height 0.
			if(position>0){
				// locateAlong takes the raw offset, not the value divided by 1000; if it returns
				// null, the marker stays at height 0.
				ICoordinate located = this.routes.get(0).locateAlong(position);
				if(located!=null)height = located.getZ();
			}
		
			series.add(position/1000, height);
			outline.add(position/1000, height);
			
			positionSeries.put(compId, series);
			outlineSeries.put(compId, outline);
			
		
			annotation.setX(position/1000);
			annotation.setY(height);
			annotation.setText(currentCompetitor.getInitials());
			// stagger label heights so neighbouring competitors do not overlap
			if(!embedded){
				// The base radius cycles with index%3: 80, 60 and 40 pixels for indexes 0, 1 and
				// 2, then repeats.
				annotation.setBaseRadius(80-(20*(index%3)));
			}else{
				// With ring size 30 the step is 50, so radii cycle through 170, 120 and 70,
				// keeping labels clear of the larger rings.
				annotation.setBaseRadius(20+(((competitorRingSize+20)*3))-((competitorRingSize+20)*(index%3)));
			}
			
			// The label was already added when created, so removing it before adding keeps it in
			// the plot only once while re-registering its new position.
			plot.removeAnnotation(annotation);
			plot.addAnnotation(annotation);
			
			labelAnnotations.put(compId, annotation);
			
			index++;
		}
			
		// The clamp runs after each update, so a distance view stretched past the route is pulled
		// back into 0 to maxDistance.
		chart.fireChartChanged();
		XYPlot plot=(XYPlot)chart.getPlot();
		if(plot.getDomainAxis().getUpperBound()>maxDistance){
			plot.getDomainAxis().setUpperBound(maxDistance);
		}
	    if(plot.getDomainAxis().getLowerBound()<0){
	    	plot.getDomainAxis().setLowerBound(0);
	    }
	}

	public void mouseClicked(MouseEvent e) {
		
	}

	public void mouseEntered(MouseEvent arg0) {
		
	}

	public void mouseExited(MouseEvent arg0) {
		
	}

	public void mousePressed(MouseEvent arg0) {
		
	}

	/**
	 * Restores the height range after a drag zoom or pan ends on the chart, so only the distance
	 * axis changes.
	 */
	public void mouseReleased(MouseEvent arg0) {
		XYPlot plot=(XYPlot)chart.getPlot();
	    plot.getRangeAxis().setLowerBound(minHeight);
	    plot.getRangeAxis().setUpperBound(maxHeight);			
		
	}

}
