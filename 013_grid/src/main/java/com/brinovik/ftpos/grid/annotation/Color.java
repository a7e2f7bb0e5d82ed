/*
 * Runtime-retained method annotation carrying a red, green and blue triple; GridStyle nests it to
 * give the column header background colour.
 */
package com.brinovik.ftpos.grid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ({ ElementType.METHOD })
@Retention (RetentionPolicy.RUNTIME)
@Inherited
public @interface Color {
	int red ();
	int green ();
	int blue ();
}
