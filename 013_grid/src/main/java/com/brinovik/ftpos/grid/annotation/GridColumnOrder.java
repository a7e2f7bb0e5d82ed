/*
 * Runtime type annotation holding a string array for column ordering; @Inherited lets subclasses
 * reuse it, and the default is empty.
 */
package com.brinovik.ftpos.grid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * List a ordem das colunas
 * 
 */

@Target ({ ElementType.TYPE })
@Retention (RetentionPolicy.RUNTIME)
@Inherited
public @interface GridColumnOrder {
	String[] order () default {};
}
