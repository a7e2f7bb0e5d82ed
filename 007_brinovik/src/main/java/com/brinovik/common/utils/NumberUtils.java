package com.brinovik.common.utils;

/**
 * Extensión de la clase {@link org.apache.commons.lang.math.NumberUtils} para agregar metodos nuevos.
 *
 */
public class NumberUtils extends org.apache.commons.lang.math.NumberUtils {
	
	/**
	 * A diferencia toLong del no verifica por una excepcion NumberFormatException, si el string no es un numero entonces
	 * devuelve null
	 * @param value
	 * @return Devuelve null si el string en value no es un numero y en caso contrario devuelve su entero como {@link Long}
	 */
	public static Long safeParseLong(String value){
		// Null or non-numeric text gives null. isNumber also accepts forms like "1.5" that toLong
		// cannot read, and those come back as 0.
		if(!isNumber(value)){
			return null;
		}
		return NumberUtils.toLong(value);
	}
}
