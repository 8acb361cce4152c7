package com.cydanex.client.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 *   JTable that colors alternate rows. Even numbered rows get a fully
 *   transparent background, odd numbered rows a light translucent gray.
 */
public class AltRowColorTable extends JTable {

	/**
	 * Alpha 0 leaves even rows showing what is behind; alpha 15 of 255 gives odd rows a faint
	 * darkening.
	 */
	protected Color colorForRow(int row) {
		if(row%2 == 0){
			return new Color(255,255,255,0);
		}else{
			return new Color(0,0,0,15);
		}
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component comp = super.prepareRenderer(renderer, row, column);
		comp.setBackground(colorForRow(row));
		return comp;
	}
}
