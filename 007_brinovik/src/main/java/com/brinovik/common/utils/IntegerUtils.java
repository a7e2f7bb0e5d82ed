package com.brinovik.common.utils;

public class IntegerUtils {
	/**
	 * Indica si el parametro es mayor o igual que 0
	 * @param number
	 * @return True si valida lo indicado 
	 * 		   False si no valida lo indicado
	 */
	public static boolean positiveOrZero(Integer number){
			// Null is never valid here or in positive.
			if((number==null) || (number!=null && number <0)){
				return false;
			}
			return true;
	}
	
	/**
	 * Unlike positiveOrZero, zero is rejected.
	 */
	public static boolean positive(Integer number){
		if((number==null) || (number!=null && number <=0)){
			return false;
		}
		return true;
	}
}
