/*
 * Lays out one child inside fixed margins. Sizes come from wrappedComponent, but the component
 * positioned and resized is the one registered through addLayoutComponent, and the two are tracked
 * separately. Besides the margins, each direction reserves one extra pixel on each side. Every
 * computed dimension is clamped to at least 1.
 */
package com.cydanex.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

final class PaddingLayout implements LayoutManager {

    private Component wrappedComponent;
    private Component extraComponent;
    private int leftMargin = 5;
    private int rightMargin = 5;
    private int topMargin = 5;
    private int bottomMargin = 5;

    public PaddingLayout(Component content, int left, int right, int up, int down) {
        wrappedComponent = content;
        leftMargin = left;
        rightMargin = right;
        topMargin = up;
        bottomMargin = down;
    }

    /**
     * Only one component is tracked, so adding a second replaces the first, which then stays
     * wherever it was last placed.
     */
    public final void addLayoutComponent(String name, Component comp) {
        extraComponent = comp;
    }

    public final void removeLayoutComponent(Component comp) {
        if (extraComponent == comp) {
            extraComponent = null;
        }
    }

    public final Dimension preferredLayoutSize(Container parent) {
        Dimension dim = wrappedComponent.getPreferredSize();
        // Example: a preferred size of 100x20 with all margins at 5 gives 100+5+5+2 = 112 by
        // 20+5+5+2 = 32.
        int targetWidth = dim.width + leftMargin + rightMargin + 2;
        int targetHeight = dim.height + topMargin + bottomMargin + 2;
        if (targetWidth <= 0) {
            targetWidth = 1;
        }
        if (targetHeight <= 0) {
            targetHeight = 1;
        }
        return new Dimension(targetWidth, targetHeight);
    }

    public final Dimension minimumLayoutSize(Container parent) {
        Dimension dim = wrappedComponent.getMinimumSize();
        int targetWidth = dim.width + leftMargin + rightMargin + 2;
        int targetHeight = dim.height + topMargin + bottomMargin + 2;
        if (targetWidth <= 0) {
            targetWidth = 1;
        }
        if (targetHeight <= 0) {
            targetHeight = 1;
        }
        return new Dimension(targetWidth, targetHeight);
    }

    public final void layoutContainer(Container parent) {
        Dimension targetSize = parent.getSize();
        // This reverses the size calculation, so a 112x32 parent yields a 100x20 child placed at
        // (6,6). A parent smaller than the margins plus 2 still gets a 1x1 child.
        int targetWidth = targetSize.width - leftMargin - rightMargin - 2;
        int targetHeight = targetSize.height - topMargin - bottomMargin - 2;
        if (targetWidth <= 0) {
            targetWidth = 1;
        }
        if (targetHeight <= 0) {
            targetHeight = 1;
        }
        if (extraComponent != null) {
            extraComponent.setLocation(leftMargin + 1, topMargin + 1);
            extraComponent.setSize(new Dimension(targetWidth, targetHeight));
        }
    }
}
