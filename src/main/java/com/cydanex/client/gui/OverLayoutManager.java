/*
 * Places up to ten components over a container at fixed anchor points: each of the nine compass
 * names maps to a slot at a corner, at the middle of an edge or at the centre, and a tenth slot
 * sits just below the north-west one. addLayoutComponent records a component under its name,
 * layoutContainer gives each filled slot its preferred size and anchors it inside the margin, and
 * removeLayoutComponent frees its slot. The reported layout sizes are 1 by 1, so the container's
 * size is set by its parent.
 */
package com.cydanex.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class OverLayoutManager implements LayoutManager {

	private final int slotCount;
	/**
	 * Slot order is NorthWest, North, NorthEast, West, Center, East, SouthWest, South, SouthEast,
	 * then BelowNorthWest at index 9.
	 */
	private Component[] slots;
	/**
	 * Gap in pixels kept from the container's edges for edge-anchored slots; centred axes ignore
	 * it.
	 */
	private int margin = 0;
	public static final String NORTHWEST = "NorthWest";
	public static final String NORTH = "North";
	public static final String NORTHEAST = "NorthEast";
	public static final String WEST = "West";
	public static final String CENTER = "Center";
	public static final String EAST = "East";
	public static final String SOUTHWEST = "SouthWest";
	public static final String SOUTH = "South";
	public static final String SOUTHEAST = "SouthEast";
	public static final String BELOWNORTHWEST = "BelowNorthWest";

	public OverLayoutManager() {
		slotCount = 10;
		slots = new Component[slotCount];
		for (int i = 0; i < slotCount; i++) {
			slots[i] = null;
		}
	}

	public OverLayoutManager(int margin) {
		slotCount = 10;
		slots = new Component[slotCount];
		this.margin = margin;
		for (int i = 0; i < slotCount; i++) {
			slots[i] = null;
		}
	}

	/**
	 * Matches the name exactly, so an unknown name is ignored, a second component under the same
	 * name replaces the first in its slot, and a null name throws NullPointerException from
	 * compareTo.
	 */
	public void addLayoutComponent(String s, Component cmpnt) {
		if (s.compareTo(NORTHWEST) == 0) {
			slots[0] = cmpnt;
		} else if (s.compareTo(NORTH) == 0) {
			slots[1] = cmpnt;
		} else if (s.compareTo(NORTHEAST) == 0) {
			slots[2] = cmpnt;
		} else if (s.compareTo(WEST) == 0) {
			slots[3] = cmpnt;
		} else if (s.compareTo(CENTER) == 0) {
			slots[4] = cmpnt;
		} else if (s.compareTo(EAST) == 0) {
			slots[5] = cmpnt;
		} else if (s.compareTo(SOUTHWEST) == 0) {
			slots[6] = cmpnt;
		} else if (s.compareTo(SOUTH) == 0) {
			slots[7] = cmpnt;
		} else if (s.compareTo(SOUTHEAST) == 0) {
			slots[8] = cmpnt;
		} else if (s.compareTo(BELOWNORTHWEST) == 0) {
			slots[9] = cmpnt;
		}
	}

	/**
	 * Positions come from the container's full width and height; with width 800, height 600 and
	 * margin 5, a North component 200 wide goes to x 300, y 5, and a 150 by 40 SouthEast component
	 * goes to x 645, y 555.
	 */
	public void layoutContainer(Container cntnr) {
		int componentCount = cntnr.getComponentCount();
		Insets insets = cntnr.getInsets();
		int jwidth = cntnr.getWidth();
		int jheight = cntnr.getHeight();

		int hWidth = jwidth / 2;
		int hHeight = jheight / 2;
		// arrange the components

		if (slots[0] != null) {
			slots[0].setSize(slots[0].getPreferredSize());
			slots[0].setLocation(margin, margin);
		}
		if (slots[1] != null) {
			slots[1].setSize(slots[1].getPreferredSize());
			Dimension size = slots[1].getSize();
			slots[1].setLocation(hWidth - size.width / 2, margin);
		}
		if (slots[2] != null) {
			slots[2].setSize(slots[2].getPreferredSize());
			Dimension size = slots[2].getSize();
			slots[2].setLocation(jwidth - size.width - margin, margin);
		}
		if (slots[3] != null) {
			slots[3].setSize(slots[3].getPreferredSize());
			Dimension size = slots[3].getSize();
			slots[3].setLocation(margin, hHeight - size.height / 2);
		}
		if (slots[4] != null) {
			slots[4].setSize(slots[4].getPreferredSize());
			Dimension size = slots[4].getSize();
			slots[4].setLocation(hWidth - size.width / 2, hHeight - size.height / 2);
		}
		if (slots[5] != null) {
			slots[5].setSize(slots[5].getPreferredSize());
			Dimension size = slots[5].getSize();
			slots[5].setLocation(jwidth - size.width - margin, hHeight - size.height / 2);
		}
		if (slots[6] != null) {
			slots[6].setSize(slots[6].getPreferredSize());
			Dimension size = slots[6].getSize();
			slots[6].setLocation(margin, jheight - size.height - margin);
		}
		if (slots[7] != null) {
			slots[7].setSize(slots[7].getPreferredSize());
			Dimension size = slots[7].getSize();
			slots[7].setLocation(hWidth - size.width / 2, jheight - size.height - margin);
		}
		if (slots[8] != null) {
			slots[8].setSize(slots[8].getPreferredSize());
			Dimension size = slots[8].getSize();
			slots[8].setLocation(jwidth - size.width - margin, jheight - size.height - margin);
		}
		if (slots[9] != null) {
			slots[9].setSize(slots[9].getPreferredSize());
			Dimension size = slots[9].getSize();
			// Without a north-west component, the tenth slot takes that corner; otherwise it sits
			// directly below it, indented by 4 more pixels.
			if (slots[0] == null) {
				slots[9].setLocation(margin, margin);
			} else {
				Dimension size0 = slots[0].getSize();
				slots[9].setLocation(margin + 4, margin + size0.height);
			}
		}
	}

	/**
	 * A fixed 1 by 1 lets parent layouts give this container whatever space they choose.
	 */
	public Dimension minimumLayoutSize(Container cntnr) {
		return new Dimension(1, 1);
	}

	public Dimension preferredLayoutSize(Container cntnr) {
		return new Dimension(1, 1);
	}

	/**
	 * Clears only the first slot found holding the component.
	 */
	public void removeLayoutComponent(Component cmpnt) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].equals(cmpnt)) {
				slots[i] = null;
				break;
			}
		}
	}
}
