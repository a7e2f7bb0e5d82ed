/*
 * Describes the outcome of one request: an ok flag, a list of code-and-description errors, the
 * identifiers and message returned, and the request that produced it. addError, hasErrorCode and
 * getAllErrors all work on the same errors list, which stays null until the first error is added
 * or a list is set. Adding an error does not clear the ok flag, so callers must call setOk(false)
 * themselves.
 */
package com.brinovik.ftweb.ws.model.farmalink;

import java.util.ArrayList;
import java.util.List;

public class ResponseFarmalinkWS {

	/**
	 * Starts as true, so both the no-argument constructor and the data constructor yield a
	 * successful response unless setOk or the boolean constructor changes it.
	 */
	private boolean ok = true;
	private List<Error> errors;
	
	private String idTransaccion;
	private String idOrganizacion;
	private String tipoOrganizacion;
	private String entidadValidadora;
	private String mensaje;

	private RequestFarmalinkWS request;
	
	protected ResponseFarmalinkWS() {	}
	

	public ResponseFarmalinkWS(boolean ok) {
		super();
		this.ok = ok;
	}


	public ResponseFarmalinkWS(String idTransaccion, String idOrganizacion, String tipoOrganizacion,
			String entidadValidadora, String mensaje, RequestFarmalinkWS request) {
		super();
		this.idTransaccion = idTransaccion;
		this.idOrganizacion = idOrganizacion;
		this.tipoOrganizacion = tipoOrganizacion;
		this.entidadValidadora = entidadValidadora;
		this.mensaje = mensaje;
		this.request = request;
	}
	
	
	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	/**
	 * Creates the list on first use, so a response with no errors returns null from getErrors
	 * rather than an empty list. Duplicate codes are kept.
	 */
	public void addError(String code, String description){
		if (this.errors == null){
			this.errors = new ArrayList<ResponseFarmalinkWS.Error>();
		}
		this.errors.add(new Error(code, description));
	}
	
	public List<Error> getErrors() {
		return errors;
	}
	
	public void setErrors(List<Error> errors) {
		this.errors = errors;
	}
	
	/**
	 * Only the stored code is trimmed, not the argument. A stored " 1 " matches "1", but a stored
	 * "1" does not match " 1". A null argument, a null list, or an error with a null code never
	 * matches.
	 */
	public boolean hasErrorCode(String code){
		if (code == null || getErrors() == null){
			return false;
		}
		for (Error error : getErrors()) {
			if (error.getCode() != null && code.equals(error.getCode().trim())){
				return true;
			}			
		}
		return false;
	}


	public String getIdTransaccion() {
		return idTransaccion;
	}


	public void setIdTransaccion(String idTransaccion) {
		this.idTransaccion = idTransaccion;
	}


	public String getIdOrganizacion() {
		return idOrganizacion;
	}


	public void setIdOrganizacion(String idOrganizacion) {
		this.idOrganizacion = idOrganizacion;
	}


	public String getTipoOrganizacion() {
		return tipoOrganizacion;
	}


	public void setTipoOrganizacion(String tipoOrganizacion) {
		this.tipoOrganizacion = tipoOrganizacion;
	}


	public String getEntidadValidadora() {
		return entidadValidadora;
	}


	public void setEntidadValidadora(String entidadValidadora) {
		this.entidadValidadora = entidadValidadora;
	}


	public String getMensaje() {
		return mensaje;
	}


	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}


	public RequestFarmalinkWS getRequest() {
		return request;
	}


	public void setRequest(RequestFarmalinkWS request) {
		this.request = request;
	}


	/**
	 * Inside this class the name Error refers to this nested type, not java.lang.Error. The
	 * constants hold codes that can be passed to hasErrorCode.
	 */
	public static class Error {
		private String code;
		private String description;
		
		public static final String DATOS_ENTRADA_NO_PUEDEN_SER_NULOS =  "1";
		public static final String CABECERA_O_MENSAJE_ADESFA_RESPUESTA_NULO = "2";
		
		protected Error() {	}
		
		public Error(String code, String description) {
			super();
			this.code = code;
			this.description = description;
		}
		
		
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		@Override
		public String toString() {
			return new StringBuilder()
						.append("Error [code=").append(code)
						.append(", description=").append(description)
						.append("]").toString();
		}		
	}
	
	
	
	/**
	 * Joins the errors as "[code] description" lines separated by a newline, with no trailing
	 * newline. Errors 1/"a" and 2/"b" give "[1] a\n[2] b". With no errors, the result is an empty
	 * string.
	 */
	public String getAllErrors(){
		StringBuffer allErrors = new StringBuffer();
		if (getErrors() != null){
			for (Error error : getErrors()) {
				if (allErrors.length() > 0){
					allErrors.append('\n');
				}
				allErrors.append("[").append(error.getCode()).append("] ").append(error.getDescription());
			}
		}
		return allErrors.toString();
	}


	/**
	 * Prints the errors through List.toString, which calls each Error.toString. The request is
	 * printed through its own toString, which masks the password.
	 */
	@Override
	public String toString() {
		return new StringBuilder()
					.append("ResponseFarmalinkWS [ok=").append(ok)
					.append(", errors=").append(errors)
					.append(", idTransaccion=").append(idTransaccion)
					.append(", idOrganizacion=").append(idOrganizacion)
					.append(", tipoOrganizacion=").append(tipoOrganizacion)
					.append(", entidadValidadora=").append(entidadValidadora)
					.append(", mensajeAdesfa=").append(mensaje)
					.append(", request=").append(request)
					.append("]").toString();
	}
	
	
}
