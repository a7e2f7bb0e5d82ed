/*
 * Collects the outcome of a web-service call: an ok flag that starts true, a lazily created list
 * of code/description errors, and an optional electronic invoice. addError never touches ok, which
 * changes only through the boolean constructor or setOk. hasErrorCode, hasAnyErrorCode and
 * getAllErrors all read the same list and treat a null list as no errors.
 */
package com.brinovik.ftweb.ws.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ResultadoWS {

	public static class Error {
		private String code;
		private String description;

		public static final String COD_FECHA_INVALIDA = "704";
		
		public static final String COD_NRO_O_FECHA_INVALIDA = "10016";
		
		public static final String TIMEOUT_DELAY_AFIP = "z504";

		public static final String FALTA_PREASIGNAR_COMPROBANTES_CAEA = "zCAEA-comps";

		public static final String FALTA_CONFIGURACION_CAEA = "zCAEA-conf";

		public static final String COMPROBANTE_NUMERO_PREASIGNADO = "zCAEA-prenum";
		
		public static final String TOKEN_AUTHORIZATION_ALREADY_EXISTS = "zAFIP-taExist";		

		public static final String ERROR_AFIP_LOGIN_TICKET = "Can't obtain AFIP Login Ticket For Service";
		
		/**
		 * Public, non-final and built with Arrays.asList, so it has a fixed size: elements can be
		 * replaced, but add or remove throws UnsupportedOperationException.
		 */
		public static List<String> AFIP_SERVER_ERROR_CODES = Arrays.asList("500", "501", "502");
		
		protected Error() {
		}
		
		public Error(String code, String description) {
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
			return new StringBuilder("Error [code=")
				.append(code).append(", description=").append(description).append("]").toString();
		}
	}

	private boolean ok = true;
	private List<Error> errors;
	private FacturaElectronicaWS facturaElectronica;
	
	protected ResultadoWS() {
	}

	public ResultadoWS(FacturaElectronicaWS facturaElectronica) {
		this.facturaElectronica = facturaElectronica;
	}

	public ResultadoWS(boolean ok) {
		this.ok = ok;
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	/**
	 * The list is created on first use, so getErrors returns null until an error is added or
	 * setErrors is called.
	 */
	public void addError(String code, String description) {
		if (this.errors == null) {
			this.errors = new ArrayList<>();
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
	 * Stored codes are trimmed before comparing, but the argument is not. A stored " 704 " matches
	 * "704", while an argument of " 704" never matches. Entries with a null code are skipped.
	 */
	public boolean hasErrorCode(String code) {
		if (code == null || this.getErrors() == null) {
			return false;
		}
		for (Error error : this.getErrors()) {
			if (error.getCode() == null) {
				continue;
			}

			if (code.equals(error.getCode().trim())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Stops at the first match. An empty collection returns false, and a null collection throws
	 * NullPointerException when the loop starts.
	 */
	public boolean hasAnyErrorCode(Collection<String> codes) {
		for (String code : codes) {
			if (hasErrorCode(code)) {
				return true;				
			}
		}
		return false;
	}
	

	public FacturaElectronicaWS getFacturaElectronica() {
		return facturaElectronica;
	}

	public void setFacturaElectronica(FacturaElectronicaWS facturaElectronica) {
		this.facturaElectronica = facturaElectronica;
	}
	
	/**
	 * Puts a newline between entries but not after the last one; codes 704 and 10016 give "[704]
	 * d1" and "[10016] d2" on two lines. With no errors it returns an empty string.
	 */
	public String getAllErrors() {
		StringBuffer allErrors = new StringBuffer();
		
		List<Error> errors = getErrors();
		if (errors != null) {
			for(Error error : errors) {
				if (allErrors.length() > 0) {
					allErrors.append('\n');					
				}
				allErrors.append("[").append(error.getCode()).append("] ").append(error.getDescription());
			}
		}
		return allErrors.toString();
	}

	@Override
	public String toString() {
		return new StringBuilder("ResultadoWS [ok=").append(ok).append(", errors=")
			.append(errors).append(", ").append(facturaElectronica).append("]").toString();
	}
}
