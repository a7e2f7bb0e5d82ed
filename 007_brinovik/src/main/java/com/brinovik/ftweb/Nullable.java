/*
 * Null-object marker: isNull defaults to false, and isNullObject is true only for Nullable
 * instances reporting isNull.
 */
package com.brinovik.ftweb;

public interface Nullable {
	
	
	default boolean isNull() {
		return false;
	}
	
	public static boolean isNullObject(Object entity) {
	
		if (entity instanceof Nullable && ((Nullable) entity).isNull()) {
			return true;
		}
		return false;
	}

}
