/*
 * Runtime type annotation listing key codes for confirming a row selection, cancelling, and moving
 * right or down, plus one key that marks a row selected; every member defaults to empty or 0.
 */
package com.brinovik.ftpos.grid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ({ ElementType.TYPE })
@Retention (RetentionPolicy.RUNTIME)
@Inherited 
public @interface GridEventKeys {
	int[] confirmRowSelectionKeys() default {};
	int[] cancelKeys() default {};
	int[] moveRightKeys() default {};
	int[] moveDownKeys() default {};
	int markRowSelectedKey() default 0;
}
