/*
 * Mutable set of per-column display settings: background and foreground colors, horizontal and
 * vertical alignment, and border style. Each setting starts from the matching value in
 * GridBuilderDefaults. Setters replace a value outright with no null check, so storing null makes
 * the matching getter return null.
 */
package com.brinovik.ftpos.grid.model;

import com.brinovik.ftpos.grid.GridBuilderDefaults;

import org.eclipse.nebula.widgets.nattable.style.BorderStyle;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.VerticalAlignmentEnum;
import org.eclipse.swt.graphics.Color;

/**
 * container for holding static UI style properties.
 */
public class ZColumnStyle {

	/**
	 * Every field starts at the shared default, so a new instance reports the defaults until a
	 * setter is called.
	 */
	private Color bgColor = GridBuilderDefaults.DEFAULT_COLUMN_BG_COLOR;
	private Color fgColor = GridBuilderDefaults.DEFAULT_COLUMN_FG_COLOR;
	private HorizontalAlignmentEnum hAlign = GridBuilderDefaults.DEFAULT_COLUMN_H_ALIGNMENT;
	private VerticalAlignmentEnum vAlign = GridBuilderDefaults.DEFAULT_COLUMN_V_ALIGNMENT;
	private BorderStyle borderStyle = GridBuilderDefaults.DEFAULT_COLUMN_BORDER_STYLE;

	public Color getBgColor() {
		return bgColor;
	}

	/**
	 * Only the reference is stored; this class neither creates nor disposes the Color objects it
	 * holds.
	 */
	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	public Color getFgColor() {
		return fgColor;
	}

	public void setFgColor(Color fgColor) {
		this.fgColor = fgColor;
	}

	public HorizontalAlignmentEnum gethAlign() {
		return hAlign;
	}

	public void sethAlign(HorizontalAlignmentEnum hAlign) {
		this.hAlign = hAlign;
	}

	public VerticalAlignmentEnum getvAlign() {
		return vAlign;
	}

	public void setvAlign(VerticalAlignmentEnum vAlign) {
		this.vAlign = vAlign;
	}

	public BorderStyle getBorderStyle() {
		return borderStyle;
	}

	public void setBorderStyle(BorderStyle bs) {
		this.borderStyle = bs;
	}

}
