package com.brinovik.ftpos.plugin.ventas.validaciononline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;

import org.junit.Test;

/**
 * The answer of an online prescription validation approves, warns or rejects the sale.
 */
public class AdesfaMensajeCheckerTest {

	private static Mensaje respuesta(String codigo, String descripcion, String mensaje) {
		EncabezadoMensaje encabezado = new EncabezadoMensaje();
		encabezado.setRta(new com.brinovik.ft.adesfa.Respuesta(codigo, descripcion, mensaje));
		Mensaje respuesta = new Mensaje();
		respuesta.setEncabezadoMensaje(encabezado);
		return respuesta;
	}

	@Test
	public void apruebaAdvierteORechazaSegunElCodigo() {
		Respuesta aprobada = new Respuesta();
		assertTrue(AdesfaMensajeChecker.validarRespuesta(respuesta("00", "Aprobada", ""), aprobada));
		assertTrue(aprobada.getWarning().isEmpty() && aprobada.getError().isEmpty());

		Respuesta advertida = new Respuesta();
		assertTrue(AdesfaMensajeChecker.validarRespuesta(respuesta("2", "Con observaciones", "tope"), advertida));
		assertEquals("Con observaciones: tope", advertida.getWarning().iterator().next().MENSAJE);

		Respuesta rechazada = new Respuesta();
		assertFalse(AdesfaMensajeChecker.validarRespuesta(respuesta("1", "Afiliado inexistente", null), rechazada));
		assertEquals("Afiliado inexistente", rechazada.getError().iterator().next().MENSAJE);
	}

	@Test
	public void unaRespuestaSinCodigoSeRechazaComoDesconocida() {
		Respuesta rechazada = new Respuesta();
		assertFalse(AdesfaMensajeChecker.validarRespuesta(respuesta(null, "-", null), rechazada));
		assertEquals("Respuesta desconocida", rechazada.getError().iterator().next().MENSAJE);
	}
}
