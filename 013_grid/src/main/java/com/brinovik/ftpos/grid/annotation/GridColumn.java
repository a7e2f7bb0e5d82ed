/*
 * Runtime annotation placed on methods to describe one grid column: its label, sorting, wrapping,
 * alignment, width, number and date formats, and a set of pluggable strategies. Annotation members
 * can only hold class literals, not instances, so each strategy is named by its class. Each
 * strategy member has a default class from the grid package, so omitting one still leaves a
 * strategy in place.
 */
package com.brinovik.ftpos.grid.annotation;

import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.ClickNull;
import com.brinovik.ftpos.grid.ColumnLabel;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.DefaultCellColor;
import com.brinovik.ftpos.grid.DefaultColumnLabel;
import com.brinovik.ftpos.grid.DefaultDataValidator;
import com.brinovik.ftpos.grid.DefaultDateFormatProvider;
import com.brinovik.ftpos.grid.DefaultRichCellToolTip;
import com.brinovik.ftpos.grid.DefaultShowColumnValidator;
import com.brinovik.ftpos.grid.DefaultToolTipText;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.FormatProvider;
import com.brinovik.ftpos.grid.IButtonClick;
import com.brinovik.ftpos.grid.RichCellToolTip;
import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.grid.ToolTipText;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ({ ElementType.METHOD })
@Retention (RetentionPolicy.RUNTIME)
@Inherited 
public @interface GridColumn {
	
	// Alignments are nested enums because annotation members may only be primitives, strings,
	// classes, enums, annotations or arrays of these.
	public static enum HorizontalAlignment { LEFT, CENTER, RIGHT };
	public static enum VerticalAlignment { TOP, MIDDLE, BOTTOM };
	
	String label () default "";
	
	// Each strategy member is a bounded Class type, so the compiler rejects a class that does not
	// implement the matching grid interface; FalseEditable and the other defaults apply when a
	// member is omitted.
	Class<? extends EditableChecker<?>> editableChecker () default FalseEditable.class;
	Class<? extends DataValidator<?>> dataValidator () default DefaultDataValidator.class;
	Class<? extends ShowColumnValidator> showColumn () default DefaultShowColumnValidator.class;
	Class<? extends CellColor<?>> cellColor () default DefaultCellColor.class;
	Class<? extends ToolTipText<?>> cellToolTipText () default DefaultToolTipText.class;
	Class<? extends RichCellToolTip<?>> richCellToolTip() default DefaultRichCellToolTip.class;
	Class<? extends ColumnLabel> columnLabel () default DefaultColumnLabel.class;
	
	boolean sortable () default false;
	boolean wrapText () default false;
	
	String toolTipText () default "";
	
	HorizontalAlignment hAlign () default HorizontalAlignment.LEFT;
	VerticalAlignment vAlign () default VerticalAlignment.MIDDLE;

	int width () default 100;

	// In java.text.DecimalFormat syntax, the default groups thousands and keeps two decimals, so
	// 1234.5 would read 1,234.50.
	String numberFormatPattern () default "#,##0.00";
	// Despite the member name, this takes a FormatProvider class, not a pattern string.
	Class<? extends FormatProvider> dateTimeFormatPattern () default DefaultDateFormatProvider.class;

	Class<? extends IButtonClick<?>> buttonClick() default ClickNull.class;
	
	boolean unsigned () default false;
}
