package com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes;

/**
 * Status and message that every answer of the points service carries; "ok" means success.
 */
public class CommonResponse {
	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[status=" + status + ", message=" + message + "]";
	}
}
