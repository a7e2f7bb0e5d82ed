package coop.tecso.arba.service;

/**
 * 
 *
 *          <p><strong>Excepción en la consulta de transacción con ARBA.</strong></p>
 *
 *          <table class="params">
 *
 *              <tr><td class="paramName">tipoError</td>
 *                  <td class="paramDesc">Tipo de Error ARBA</td></tr>
 *              <tr><td class="paramName">codigoError</td>
 *                  <td class="paramDesc">Código de Error ARBA</td></tr>
 *              <tr><td class="paramName">mensajeError</td>
 *                  <td class="paramDesc">Mensaje de Error ARBA</td></tr>
 *
 *          </table>
 *
 */
public class ConsultaArbaException extends Exception {

	/**
	 * Tipo de Error ARBA
	 */
	private String tipoError;
	
	/**
	 * Código de Error ARBA
	 */
	private String codigoError;
	
	/**
	 * Mensaje de Error ARBA
	 */
	private String mensajeError;

	/**
	 * Constructor de Error
	 * @param tipoError
	 * @param codigoError
	 * @param mensajeError
	 */
	public ConsultaArbaException(String tipoError, String codigoError, String mensajeError) {
		// Carries the fields of an ARBA error response. No message is set, so getMessage() returns
		// null.
		super();
		this.tipoError = tipoError;
		this.codigoError = codigoError;
		this.mensajeError = mensajeError;
	}

	/**
	 * Constructor con Mensaje de Error
	 * @param tipoError
	 * @param codigoError
	 * @param mensajeError
	 * @param message
	 */
	public ConsultaArbaException(String tipoError, String codigoError, String mensajeError, String message) {
		super(message);
		this.tipoError = tipoError;
		this.codigoError = codigoError;
		this.mensajeError = mensajeError;
	}
	
	/**
	 * Constructor de Error
	 * @param tipoError
	 * @param codigoError
	 * @param mensajeError
	 * @param cause
	 */
	public ConsultaArbaException(String tipoError, String codigoError, String mensajeError, Throwable cause) {
		super(cause);
		this.tipoError = tipoError;
		this.codigoError = codigoError;
		this.mensajeError = mensajeError;
	}
	
	/**
	 * Constructor de Error
	 * @param tipoError
	 * @param codigoError
	 * @param mensajeError
	 * @param message
	 * @param cause
	 */
	public ConsultaArbaException(String tipoError, String codigoError, String mensajeError, String message, Throwable cause) {
		super(message, cause);
		this.tipoError = tipoError;
		this.codigoError = codigoError;
		this.mensajeError = mensajeError;
	}

	/**
	 * The constructors without ARBA fields always set codigoError to FALLA_DE_CONEXION ("-1"), and
	 * tipoError and mensajeError stay null. consultarAlicuotaXMLByCuit uses them to wrap any
	 * failure that is not an error response.
	 */
	public ConsultaArbaException() {
		super();
		this.codigoError = ConsultaArbaErrorCodes.FALLA_DE_CONEXION;
	}

	public ConsultaArbaException(String message) {
		super(message);
		this.codigoError = ConsultaArbaErrorCodes.FALLA_DE_CONEXION;
	}

	public ConsultaArbaException(Throwable cause) {
		super(cause);
		this.codigoError = ConsultaArbaErrorCodes.FALLA_DE_CONEXION;
	}

	public ConsultaArbaException(String message, Throwable cause) {
		super(message, cause);
		this.codigoError = ConsultaArbaErrorCodes.FALLA_DE_CONEXION;
	}

	public String getTipoError() {
		return tipoError;
	}

	public void setTipoError(String tipoError) {
		this.tipoError = tipoError;
	}

	public String getCodigoError() {
		return codigoError;
	}

	public void setCodigoError(String codigoError) {
		this.codigoError = codigoError;
	}

	public String getMensajeError() {
		return mensajeError;
	}

	public void setMensajeError(String mensajeError) {
		this.mensajeError = mensajeError;
	}

	/**
	 * To String
	 */
	public String toString() {
		// This replaces Throwable.toString, so the message and cause are not included. Logged
		// stack traces show only the ARBA fields in their header line.
		final StringBuilder builder = new StringBuilder();
		
		builder.append("ConsultaArbaException [");
		
		if (tipoError != null) {
			builder.append("tipoError=").append(tipoError).append(", ");
		}
		
		if (codigoError != null) {
			builder.append("codigoError=").append(codigoError).append(", ");
		}

		if (mensajeError != null) {
			builder.append("mensajeError=").append(mensajeError);
		}

		builder.append("]");
		
		return builder.toString(); 		
	}
}
