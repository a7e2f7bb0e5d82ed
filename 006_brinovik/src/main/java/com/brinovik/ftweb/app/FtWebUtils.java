package com.brinovik.ftweb.app;

import com.brinovik.common.service.email.EmailUtils;
import com.brinovik.ftpos.commons.validators.ValidatorCPFCNPJ;
import com.brinovik.util.AfipCuit;

/**
 * Validation of tax ids (Argentine CUIT, Brazilian CPF and CNPJ) and e-mail addresses.
 */
public class FtWebUtils {

	/** True when the CUIT has 11 digits (separators ignored) and a valid check digit. */
	public static boolean validarCUIT(String cuit) {
		if (cuit == null) {
			return false;
		}
		try {
			return AfipCuit.validarDigitoVerificador(cuit);
		} catch (Exception e) {
			// a check digit of 10 does not exist
			return false;
		}
	}

	/**
	 * Checks one or more addresses separated by ';', ',' or blanks, as {@link EmailUtils} does.
	 *
	 * @return the first address that is not valid, or "" when all are
	 */
	public static String validarMail(String mail) {
		if (mail != null) {
			for (String direccion : mail.trim().split("[;,\\s]+")) {
				if (!direccion.isEmpty() && !EmailUtils.isValidEmail(direccion)) {
					return direccion;
				}
			}
		}
		return "";
	}

	/** True for a valid CPF; mask punctuation is ignored. */
	public static boolean validateCPF(String cpf) {
		return cpf != null && ValidatorCPFCNPJ.isCPF(cpf.replaceAll("\\D", ""));
	}

	/** True for a valid CNPJ; mask punctuation is ignored. */
	public static boolean validateCNPJ(String cnpj) {
		return cnpj != null && ValidatorCPFCNPJ.isCNPJ(cnpj.replaceAll("\\D", ""));
	}
}
