/*
 * Treats a nullable Short as a bit set. setFlags ORs the mask in, and unsetFlags clears it with an
 * OR followed by an XOR. areFlagsOn is true only when every mask bit is set, and null counts as
 * zero.
 */
package com.brinovik.util;

public class BooleanAdapter {

	public static Short setFlags(short flag, Short store) {
		
		if(store == null) { store = new Short((short)0);}
		
		store = (short)(store | flag);
		return store;
	}
	
	public static Short unsetFlags(short flag, Short store) {
		
		if(store == null) { store = new Short((short)0);}
		
		store = (short)(store | flag);
		store = (short)(store ^ flag);
		return store;
	}
	
	public static boolean areFlagsOn(short flag, Short store) {
		
		if(store != null) {
			short anded = store;
			anded &= flag;
			if(anded == flag) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
