package com.brinovik.ftpos.commons.trazabilidad.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a call to a traceability web service: whether it was accepted, the transaction code
 * the service gave, and the errors it reported.
 */
public class Result {

	private boolean ok;
	private String transactionCode;
	private List<Error> errors = new ArrayList<Error>();

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public String getTransactionCode() {
		return transactionCode;
	}

	public void setTransactionCode(String transactionCode) {
		this.transactionCode = transactionCode;
	}

	public List<Error> getErrors() {
		return errors;
	}

	public void setErrors(List<Error> errors) {
		this.errors = errors;
	}

	/**
	 * Every error on its own line, as "code: message", or only the message when there is no code.
	 * No errors give "".
	 */
	public String getAllErrors() {
		StringBuilder all = new StringBuilder();
		if (errors != null) {
			for (Error error : errors) {
				if (all.length() > 0) {
					all.append("\n");
				}
				all.append(error);
			}
		}
		return all.toString();
	}

	/**
	 * One error as the service reported it.
	 */
	public static class Error {

		private final String code;
		private final String message;

		public Error(String code, String message) {
			this.code = code;
			this.message = message;
		}

		public String getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			return code != null ? code + ": " + message : String.valueOf(message);
		}
	}
}
