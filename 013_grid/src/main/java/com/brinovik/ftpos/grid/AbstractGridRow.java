/*
 * Base for grid row beans: subclasses supply an id and display text, and each row keeps its own
 * selection flag, false until set.
 */
package com.brinovik.ftpos.grid;

import com.brinovik.ftpos.grid.annotation.Grid;

import org.apache.log4j.Logger;

@Grid
public abstract class AbstractGridRow
{
	protected final Logger logger = Logger.getLogger(this.getClass());
	
	private boolean selected;
	
	public abstract Long getId();
	
	public abstract String getDisplayText();
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return this.selected;
	}
	
}
