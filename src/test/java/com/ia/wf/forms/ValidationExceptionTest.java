/*
 * Gathers two errors into one validation exception and joins their messages as a screen would. An
 * empty message falls back to the cause's message, while a message that is given is kept over the
 * cause's.
 */
package com.ia.wf.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Screens join the messages of the errors a validation gathered into one warning. */
public class ValidationExceptionTest {

	@Test
	public void gatheredErrorsShowTheirCausesMessages() {
		ValidationException validacion = new ValidationException();
		assertEquals(0, validacion.getErrors().size());
		validacion.addError(new ValidationException("", new Exception("La operación no tiene Tipo")));
		validacion.addError(new ValidationException("Sin stock"));
		StringBuilder serror = new StringBuilder();
		for (Object obj : validacion.getErrors()) {
			serror.append(((ValidationException) obj).getMessage());
		}
		assertEquals("La operación no tiene TipoSin stock", serror.toString());
		// The gathering exception, built with no arguments, carries no message of its own, only
		// its errors.
		assertNull(validacion.getMessage());
		assertEquals("Imposible obtener operacion",
				new ValidationException("Imposible obtener operacion", new Exception("x")).getMessage());
	}
}
