/*
 * Turns a failure from a web service call into a readable description and a message key. Both
 * entry points first search the cause chain for an HTTP response error. describe renders that
 * error's status and body, and messageKeyFor maps its status to a key. When no such error exists,
 * both fall back to the exception messages.
 */
package com.brinovik.ftpos.web.service.client.impl;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestClientResponseException;

public final class WebServiceErrorDescriber {

	static final String UNAUTHORIZED_MESSAGE_KEY = "@@ErrorRequestingAccessToken";
	static final String FORBIDDEN_MESSAGE_KEY = "@@ErrorForbiddenAccessToken";
	static final String NOT_FOUND_MESSAGE_KEY = "@@ErrorHttpNotFound";

	private static final String BAD_CREDENTIALS = "Bad credentials";
	private static final String DETAIL_SEPARATOR = " - ";
	private static final String EMPTY_MESSAGE_SUFFIX = ": ";
	/**
	 * Caps the cause-chain walk so that a chain which loops back on itself cannot keep
	 * findHttpCause running forever.
	 */
	private static final int MAX_CAUSE_DEPTH = 20;

	private WebServiceErrorDescriber() {
	}

	static String describe(Throwable error) {
		if (error == null) {
			return "";
		}
		RestClientResponseException httpError = findHttpCause(error);
		if (httpError != null) {
			return describeHttpError(httpError);
		}
		// getMessage yields "ShortClassName: message", which ends in ": " when the message is
		// null, so that tail is removed. An IOException("x") wrapped in a RuntimeException("y")
		// gives "RuntimeException: y - IOException: x". When the error is its own root cause, the
		// root text is already contained in the message, so only one part is returned.
		String message = StringUtils.removeEnd(ExceptionUtils.getMessage(error), EMPTY_MESSAGE_SUFFIX);
		String rootMessage = StringUtils.removeEnd(ExceptionUtils.getRootCauseMessage(error), EMPTY_MESSAGE_SUFFIX);
		return message.contains(rootMessage) ? message : message + DETAIL_SEPARATOR + rootMessage;
	}

	static String messageKeyFor(Throwable error, String description) {
		RestClientResponseException httpError = findHttpCause(error);
		if (httpError == null) {
			// Without an HTTP status, "Bad credentials" anywhere in the description, in any letter
			// case, is still treated as an authorization failure; a null description yields null.
			return StringUtils.containsIgnoreCase(description, BAD_CREDENTIALS) ? UNAUTHORIZED_MESSAGE_KEY : null;
		}
		int status = httpError.getRawStatusCode();
		if (status == HttpStatus.UNAUTHORIZED.value()) {
			return UNAUTHORIZED_MESSAGE_KEY;
		}
		if (status == HttpStatus.FORBIDDEN.value()) {
			return FORBIDDEN_MESSAGE_KEY;
		}
		if (status == HttpStatus.NOT_FOUND.value()) {
			return NOT_FOUND_MESSAGE_KEY;
		}
		return null;
	}

	private static RestClientResponseException findHttpCause(Throwable error) {
		int depth = 0;
		for (Throwable current = error; current != null && depth < MAX_CAUSE_DEPTH; current = current.getCause(), depth++) {
			if (current instanceof RestClientResponseException) {
				return (RestClientResponseException) current;
			}
		}
		return null;
	}

	private static String describeHttpError(RestClientResponseException httpError) {
		// With status 404, status text "Not Found" and no body, the result is "404 Not Found"; a
		// blank status text leaves just "404" after the trim.
		String status = (httpError.getRawStatusCode() + " " + StringUtils.defaultString(httpError.getStatusText())).trim();
		String responseBody = decodeResponseBody(httpError);
		return StringUtils.isBlank(responseBody) ? status : status + DETAIL_SEPARATOR + responseBody.trim();
	}

	/**
	 * Decodifica el cuerpo de la respuesta como UTF-8; devuelve cadena vacía si no hay cuerpo.
	 */
	public static String decodeResponseBody(RestClientResponseException httpError) {
		byte[] responseBody = httpError.getResponseBodyAsByteArray();
		return (responseBody == null || responseBody.length == 0)
				? ""
				: new String(responseBody, StandardCharsets.UTF_8);
	}
}
