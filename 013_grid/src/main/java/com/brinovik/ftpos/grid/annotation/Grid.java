/*
 * Runtime type-level annotation holding grid-wide switches for multiple selection, discarding and
 * a freezable column. It also holds the state-mask and key-code pairs for sorting by a column and
 * for adding a column to an accumulated sort.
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
public @interface Grid {
	boolean multiselect () default false;
	boolean discardable () default false;
	String freezableColumn () default "";
	
	int sortColumnStateMask () default SWT.NULL;
	int sortColumnKeyCode () default 16777227;
	int sortColumnAccumulateStateMask () default SWT.SHIFT;
	int sortColumnAcummulateKeyCode () default 16777227;
}
