/*
 * Collects the outcome of one call: a success flag, a lazily built list of code/description
 * errors, transaction and organization identifiers, the validating entity, a Mensaje, and the
 * RequestPamiWS that produced it. Callers add errors with addError, test for one with hasErrorCode
 * and join them for display with getAllErrors. Adding an error does not clear ok; the flag changes
 * only through the boolean constructor or setOk.
 */
package com.brinovik.ftweb.ws.model.pami;

import com.brinovik.ft.adesfa.Mensaje;

import java.util.ArrayList;
import java.util.List;

public class ResponsePamiWS {

	/**
	 * Starts as true, and both the protected constructor and the six-argument constructor keep
	 * that default.
	 */
	private boolean ok = true;
	/**
	 * Stays null until the first addError or setErrors call, so readers must handle a null list;
	 * getErrors returns this list itself, not a copy.
	 */
	private List<Error> errors;
	private String idTransaccion;
	private String idOrganizacion;
	private String tipoOrganizacion;
	private String entidadValidadora;
	private Mensaje mensaje;
	private RequestPamiWS request;

	protected ResponsePamiWS() {
		super();
	}

	public ResponsePamiWS(boolean ok) {
		super();
		this.ok = ok;
	}

	public ResponsePamiWS(String idTransaccion, String idOrganizacion, String tipoOrganizacion,
			String entidadValidadora, Mensaje mensaje, RequestPamiWS request) {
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
	 * Creates the list on first use, then appends; an error whose code is already present is added
	 * again as a separate entry.
	 */
	public void addError(String code, String description) {
		if (this.errors == null) {
			this.errors = new ArrayList<Error>();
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
	 * Returns false for a null code or when there is no list. Each stored code is trimmed before
	 * an exact, case-sensitive comparison, so a stored " X " matches "X". The argument itself is
	 * not trimmed, so " X" never matches.
	 */
	public boolean hasErrorCode(String code) {
		if (code == null || getErrors() == null) {
			return false;
		}
		for (Error error : getErrors()) {
			if (error.getCode() != null && code.equals(error.getCode().trim())) {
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

	public Mensaje getMensaje() {
		return mensaje;
	}

	public void setMensaje(Mensaje mensaje) {
		this.mensaje = mensaje;
	}

	public RequestPamiWS getRequest() {
		return request;
	}

	public void setRequest(RequestPamiWS request) {
		this.request = request;
	}

	/**
	 * Inside ResponsePamiWS the simple name Error refers to this nested type, not java.lang.Error.
	 * The two constants hold code strings that can be given to addError and tested with
	 * hasErrorCode.
	 */
	public static class Error {
		private String code;
		private String description;

		public static final String DATOS_ENTRADA_NO_PUEDEN_SER_NULOS = "1";
		public static final String CABECERA_O_MENSAJE_ADESFA_RESPUESTA_NULO = "2";

		protected Error() {
			super();
		}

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
			StringBuilder builder = new StringBuilder();
			builder.append("Error [");
			builder.append("code=");
			builder.append(code);
			builder.append(", description=");
			builder.append(description);
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Joins all errors as "[code] description" lines separated by newlines, with no trailing
	 * newline, and returns an empty string when there are no errors. For example, codes X and Y
	 * with descriptions a and b give "[X] a\n[Y] b", and a null code prints as "[null]".
	 */
	public String getAllErrors() {
		StringBuffer allErrores = new StringBuffer();
		List<Error> errors = getErrors();
		if (errors != null) {
			for (Error er : errors) {
				if (allErrores.length() > 0) {
					allErrores.append('\n');
				}
				allErrores.append("[");
				allErrores.append(er.getCode());
				allErrores.append("] ");
				allErrores.append(er.getDescription());
			}
		}
		return allErrores.toString();
	}

	/**
	 * Lists every field with nulls shown as "null", rendering the errors list through
	 * List.toString and therefore each Error's own toString.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ResponseFarmalinkWS [");
		builder.append("ok=");
		builder.append(ok);
		builder.append(", errors=");
		builder.append(errors);
		builder.append(", idTransaccion=");
		builder.append(idTransaccion);
		builder.append(", idOrganizacion=");
		builder.append(idOrganizacion);
		builder.append(", tipoOrganizacion=");
		builder.append(tipoOrganizacion);
		builder.append(", entidadValidadora=");
		builder.append(entidadValidadora);
		builder.append(", mensajeAdesfa=");
		builder.append(mensaje);
		builder.append(", request=");
		builder.append(request);
		builder.append("]");
		return builder.toString();
	}
}
