/*
 * Runtime method annotation naming a font by family, height and SWT style bits; GridStyle nests it
 * for the header and row fonts.
 */
package com.brinovik.ftpos.grid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.eclipse.swt.SWT;

@Target ({ ElementType.METHOD })
@Retention (RetentionPolicy.RUNTIME)
@Inherited 
public @interface Font {
	String name ();
	int height ();
	int style () default SWT.NONE;
}
