/*
 * Wraps a content panel in padding laid out by PaddingLayout and gives the content an
 * MTDoubleBorder. On every paint it recomputes its preferred, minimum and maximum size from the
 * content's current sizes plus the padding. The panel therefore follows a content panel whose size
 * changes after construction.
 */
package com.cydanex.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public class MTDouleBorderPanel extends JPanel {

	private int left = 5;
	private int right = 5;
	private int top = 5;
	private int bottom = 5;
	
	
    private boolean drawBackground = false;
	/**
	 * The content is kept so paintComponent can read its sizes each time.
	 */
	private JPanel content;
	
    /**
     * Wraps the content with the given padding and a double border.
     * @param content
     * @param left
     * @param right
     * @param top
     * @param bottom
     * @param borderWidthInner
     * @param borderColorInner
     * @param borderWidthOuter
     * @param borderColorOuter
     * @param reserved
     */
	public MTDouleBorderPanel(JPanel content, int left, int right, int top, int bottom, 
			int borderWidthInner, Color borderColorInner, 
			int borderWidthOuter, Color borderColorOuter,
			int reserved) {
		
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		
		this.content = content;
		
		this.setLayout(new PaddingLayout(content, left , right , top , bottom ));
		
		this.add(content, "");
				
		// The reserved value is passed straight through to the border.
		MTDoubleBorder border = new MTDoubleBorder(reserved,borderWidthInner,borderColorInner, borderWidthOuter,borderColorOuter);
		content.setBorder(border);
		
		Dimension contentPreferredSize = content.getPreferredSize();
		// For example, content preferring 180x90 with left and right 5 and top and bottom 10 gives
		// 190x110.
		this.setPreferredSize(new Dimension(contentPreferredSize.width+left+right,contentPreferredSize.height+bottom+top));
		Dimension contentMinimumSize = content.getMinimumSize();
		this.setMinimumSize(new Dimension(contentMinimumSize.width+left+right,contentMinimumSize.height+bottom+top));
		
		Dimension contentMaximumSize = content.getMaximumSize();
		this.setMaximumSize(new Dimension(contentMaximumSize.width+left+right,contentMaximumSize.height+bottom+top));
		
	}
	
	protected void paintComponent(Graphics g)
    {
		// The sizes are derived again here from the content's current values. setSize also resizes
		// the panel directly, without waiting for the parent's layout.
		Dimension contentPreferredSize = content.getPreferredSize();
		this.setPreferredSize(new Dimension(contentPreferredSize.width+left+right,contentPreferredSize.height+bottom+top));
		this.setSize(new Dimension(contentPreferredSize.width+left+right,contentPreferredSize.height+bottom+top));
		Dimension contentMinimumSize = content.getMinimumSize();
		this.setMinimumSize(new Dimension(contentMinimumSize.width+left+right,contentMinimumSize.height+bottom+top));
		Dimension contentMaximumSize = content.getMaximumSize();
		this.setMaximumSize(new Dimension(contentMaximumSize.width+left+right,contentMaximumSize.height+bottom+top));
		
        // JPanel paints the background after the resize, so it covers the new size.
        super.paintComponent(g);
    }
	
	public boolean isDrawBackground() {
        return drawBackground;
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

}
