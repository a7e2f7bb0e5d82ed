/*
 * Checks the report TandaDeConfirmacion gives of a bulk confirmation. Models come from modelo,
 * which overrides only getOperacion. The first test registers three models: a confirmed one with a
 * saved operation, an unconfirmed one with the warnings "Sin stock" and a blank, and an
 * unconfirmed one with no warnings. Only the saved operation is to be reported, and the summary
 * skips the blank warning and closes the last line with a period. The second test shows that an
 * empty batch does not finish and that a batch with nothing confirmed opens its summary with
 * NINGUNO_CONFIRMADO.
 */
package com.brinovik.ftpos.plugin.ventas.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;

import java.util.Arrays;

import org.junit.Test;

/**
 * The summary of a bulk confirmation lists the saved operations and every reason given.
 */
public class TandaDeConfirmacionTest {

	/** A sale model holding an operation with the given warnings, without loading its managers. */
	private static OperacionModel modelo(boolean confirmado, String... avisos) {
		final Operacion operacion = new Operacion();
		for (String aviso : avisos) {
			operacion.addWarningPopUp(aviso);
		}
		OperacionModel modelo = new OperacionModel() {
			@Override
			public Operacion getOperacion() {
				return operacion;
			}
		};
		// The flag set here is what separates TK 1 from TK 2 and TK 3 in the summary.
		modelo.setConfirmed(confirmado);
		return modelo;
	}

	@Test
	public void informaLasConfirmadasYLosMotivosDeLasQueNo() {
		TandaDeConfirmacion tanda = new TandaDeConfirmacion();
		OperacionModel confirmada = modelo(true, "Precio modificado");
		Operacion grabada = new Operacion();
		confirmada.setUltimoComprobanteGuardado(grabada);
		tanda.registrar(confirmada, "TK 1");
		tanda.registrar(modelo(false, "Sin stock", " "), "TK 2");
		tanda.registrar(modelo(false), "TK 3");

		assertEquals(Arrays.asList(grabada), tanda.operacionesAInformar());
		assertEquals("La confirmación masiva terminó con avisos:\n"
				+ "\n- TK 1: Precio modificado"
				+ "\n- TK 2 quedó sin confirmar: Sin stock"
				+ "\n- TK 3 quedó sin confirmar.", tanda.resumen());
		// The first call answers true and the second false, so the answer is given only once per
		// batch.
		assertTrue(tanda.debeFinalizar());
		assertFalse(tanda.debeFinalizar());
	}

	@Test
	public void sinConfirmadasElResumenLoDiceYSinIntentosNoSeFinaliza() {
		assertFalse(new TandaDeConfirmacion().debeFinalizar());

		TandaDeConfirmacion tanda = new TandaDeConfirmacion();
		tanda.registrar(modelo(false), "TK 4");
		assertFalse(tanda.huboConfirmados());
		assertTrue(tanda.resumen().startsWith(TandaDeConfirmacion.NINGUNO_CONFIRMADO + "\n"));
	}
}
