package com.brinovik.ftpos.commons.validators;

/**
 * Check digits of the Brazilian CPF (persons, 11 digits) and CNPJ (companies, 14 digits). The
 * numbers come without mask punctuation. Each check digit is the weighted sum of the digits before
 * it, modulo 11: a remainder below 2 gives 0, any other r gives 11 - r. Numbers of one repeated
 * digit pass that rule but are not issued, so they are refused.
 */
public class ValidatorCPFCNPJ {

	private static final int[] PESOS_CPF = { 11, 10, 9, 8, 7, 6, 5, 4, 3, 2 };

	private static final int[] PESOS_CNPJ = { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };

	public static boolean isCPF(String cpf) {
		return isValido(cpf, 11, PESOS_CPF);
	}

	public static boolean isCNPJ(String cnpj) {
		return isValido(cnpj, 14, PESOS_CNPJ);
	}

	/**
	 * The weights of the last check digit; those of the one before are the same list without its
	 * first weight.
	 */
	private static boolean isValido(String numero, int largo, int[] pesos) {
		if (numero == null || numero.length() != largo || !numero.matches("\\d+")
				|| numero.chars().distinct().count() == 1) {
			return false;
		}
		return digito(numero, largo - 2, pesos) == numero.charAt(largo - 2) - '0'
				&& digito(numero, largo - 1, pesos) == numero.charAt(largo - 1) - '0';
	}

	private static int digito(String numero, int cantidad, int[] pesos) {
		int suma = 0;
		int desde = pesos.length - cantidad;
		for (int i = 0; i < cantidad; i++) {
			suma += (numero.charAt(i) - '0') * pesos[desde + i];
		}
		int resto = suma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}
}
