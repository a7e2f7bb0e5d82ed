/*
 * Runtime type annotation for grid appearance: a row cap, header and row fonts through nested
 * Font, header height and background through nested Color, row height and text lines per row.
 */
package com.brinovik.ftpos.grid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.eclipse.swt.SWT;

@Target ({ ElementType.TYPE })
@Retention (RetentionPolicy.RUNTIME)
@Inherited 
public @interface GridStyle {
	int maxRows () default 10000;

	// A nested annotation's default must be written as an annotation literal, as here and for the
	// grey 230, 230, 230 background.
	Font columnHeaderFont () default @Font(name = "Arial", height = 0, style = SWT.NONE);
	int columnHeaderHeight() default 26;
	Color columnHeaderBGColor() default @Color(red = 230, 
											   green = 230, 
											   blue = 230);

	Font rowFont () default @Font(name = "Arial", height = 0, style = SWT.NONE);
	int rowHeight() default 25;
	int rowTextLines() default 1;
}
