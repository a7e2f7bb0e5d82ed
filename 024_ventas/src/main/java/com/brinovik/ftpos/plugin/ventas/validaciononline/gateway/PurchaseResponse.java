/*
 * Gateway reply to a purchase, nested one level: the outer object holds only the inner Response,
 * which carries the code, message and authorization number. toString on both levels builds a
 * readable line for logs.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline.gateway;

/**
 * Answer of the gateway's purchase: resp_code tells approval, auth_code is the authorization number.
 */
public class PurchaseResponse {
	/**
	 * This stays null until it is set, and then toString prints "PurchaseResponse[null]".
	 */
	private Response response;

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	@Override
	public String toString() {
		// This uses the inner object's toString, so the result looks like
		// "PurchaseResponse[resp_code=00, message=..., auth_code=...]".
		return "PurchaseResponse[" + response + "]";
	}

	/**
	 * The class is static, so it can be created without an outer PurchaseResponse.
	 */
	public static class Response {
		private String resp_code;
		private String message;
		private String auth_code;

		public String getResp_code() {
			return resp_code;
		}

		public void setResp_code(String resp_code) {
			this.resp_code = resp_code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getAuth_code() {
			return auth_code;
		}

		public void setAuth_code(String auth_code) {
			this.auth_code = auth_code;
		}

		@Override
		public String toString() {
			// Null fields print as the text "null" and are not left out.
			return "resp_code=" + resp_code + ", message=" + message + ", auth_code=" + auth_code;
		}
	}
}
