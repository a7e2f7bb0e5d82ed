package coop.tecso.arba.service;

public interface ConsultaArbaErrorCodes {

	/**
	 * Compared against getCodigoError(), which holds the trimmed text of the response's
	 * codigoError element.
	 */
	public static final String NUMERO_DE_CUIT_INVALIDO = "2";

	public static final String CUIT_NO_SE_ENCUENTRA_EN_PADRON = "11";

	/**
	 * Código de error para indicar que se produjo una excepción
	 */
	public static final String FALLA_DE_CONEXION = "-1";

}
