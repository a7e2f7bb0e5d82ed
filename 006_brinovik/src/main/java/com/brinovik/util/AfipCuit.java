package com.brinovik.util;

import java.util.HashMap;

/**
 * Utilidades para CUIT de AFIP
 *
 */
public class AfipCuit {
	
	/** Tipos de CUIT segun AFIP **/
	public static enum TIPO{HOMBRE, MUJER, EMPRESA, REPETIDO};
	
	/** Key: Los 2 primeros digitos. Valor posible para los casos repetidos. **/
	public static HashMap<Integer, TIPO> tipos = new HashMap<Integer, TIPO>(){
		{
			put(20,	TIPO.HOMBRE);
			put(23,	TIPO.REPETIDO);
			put(27,	TIPO.MUJER);
			put(24,	TIPO.REPETIDO);
			put(30,	TIPO.EMPRESA);
			put(33,	TIPO.EMPRESA);
			put(34,	TIPO.EMPRESA);
		}
	};
	
	
	/**
	 * 
	 * @param cuit
	 * @return true si el digito verificador es valido
	 */
	public static boolean validarDigitoVerificador(String cuit) throws Exception {
		// Non-digits are stripped so formatted input such as "20-12345678-9" is accepted; null
		// throws.
		cuit= limpiarCaracteres(cuit);
		if (cuit.length()!=11)
			return false;
		char[] cuitArray = cuit.toCharArray();
		Integer aux = obtenerDigitoVerificador(cuitArray);
		return aux.equals(Character.getNumericValue(cuitArray[10]));
	}

	public static String limpiarCaracteres(String cuit) {
		//solo deja digitos
		cuit = cuit.replaceAll("[^\\d]", "" );
		return cuit;
	}
	
	public static Integer obtenerDigitoVerificador(char[] cuit) throws Exception {
		// Example: 2012345678 gives 10+0+3+4+21+24+25+24+21+16 = 148. 148 % 11 = 5, so the digit
		// is 11 - 5 = 6.
		Integer[] serie = {5,4,3,2,7,6,5,4,3,2};
		Integer aux = 0;
		for (int i = 0; i < 10; i++)
			aux = aux + Character.getNumericValue(cuit[i]) * serie[i];
		aux = 11 - (aux % 11);
		// A sum that is a multiple of 11 gives digit 0. A result of 10 has no single digit, so it
		// throws.
		if (aux == 11)
			aux =  new Integer(0);
		else if (aux == 10)
			throw new Exception("dígito validador no puede ser 10, intente cambiar el tipo");
		return aux;
	}
	
}
