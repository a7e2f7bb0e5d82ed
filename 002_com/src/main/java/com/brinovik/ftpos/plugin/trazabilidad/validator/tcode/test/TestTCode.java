/*
 * Manual harness run through main: it sets up a traceability controller for the non-production
 * environment with a local WSDL, asks the manager for unconfirmed transactions and prints them as
 * a fixed-width table. The private helpers build sample medicine, serial-range, cancellation and
 * pending-query requests and call DispatcherImpl directly, so they skip the validator and the
 * controller. Nothing is asserted; results are only printed.
 */
package com.brinovik.ftpos.plugin.trazabilidad.validator.tcode.test;

import com.brinovik.ftpos.commons.trazabilidad.AbstractValidator;
import com.brinovik.ftpos.commons.trazabilidad.TrazabilidadManager;
import com.brinovik.ftpos.commons.trazabilidad.model.ResultTransaccionesNoConfirmadas;
import com.brinovik.ftpos.commons.trazabilidad.model.Transaccion;
import com.brinovik.ftpos.plugin.trazabilidad.controller.TrazabilidadController;
import com.brinovik.tcode.webservices.DispatcherImpl;
import com.brinovik.tcode.webservices.MedicamentosDTOTcode;
import com.brinovik.tcode.webservices.MedicamentosDTOdhSerieTcode;
import com.brinovik.tcode.webservices.WebServiceResultOperacionesNoConfirmadas;
import com.brinovik.tcode.webservices.WebServiceResultTcode;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;

public class TestTCode {
	
	private static final String endpoint = "http://demo.tcode.com.ar/tcode-webservices/Dispatcher" ;
	/**
	 * Sent as the service user both by the direct helper calls and by the controller setup.
	 */
	private static final String usuario = "lab";
	private static final String pass = "<password>";
	
	private WebServiceResultTcode enviarMedicamento() throws RemoteException {
		MedicamentosDTOTcode medicamento1 = new MedicamentosDTOTcode();
		// Sample single-serial item built from fixed day-first date strings, filling a subset of
		// the fields TCodeValidator copies from a Medicamento.
		medicamento1.setFEvento("08/08/2013");
		medicamento1.setHEvento("10:00");
		medicamento1.setGlnOrigen("glnws");
		medicamento1.setCuitOrigen("20111111112");
		medicamento1.setGlnDestino("9999999999925");
		medicamento1.setCuitDestino("20111111112");
		medicamento1.setNRemito("2");
		medicamento1.setNFactura("2");
		medicamento1.setVencimiento("31/07/2014");
		medicamento1.setGtin("GTIN2");
		medicamento1.setLote("1");
		medicamento1.setIdEvento("127");
		medicamento1.setNumeroSerial("670");
		
		// Calls DispatcherImpl directly, so this exercises the service class without the
		// validator's DTO mapping or its single-item check.
		return new DispatcherImpl().sendMedicamentos(Arrays.asList(medicamento1), usuario);
		
	}

	private WebServiceResultTcode enviarMedicamentoDHSerie() throws RemoteException {
		MedicamentosDTOdhSerieTcode medicamento1 = new MedicamentosDTOdhSerieTcode();
		medicamento1.setFEvento("02/05/2011");
		medicamento1.setHEvento("13:15");
		medicamento1.setGlnOrigen("9999999999918");
		medicamento1.setCuitOrigen("20111111112");
		medicamento1.setGlnDestino("9999999999925");
		medicamento1.setCuitDestino("20111111112");
		medicamento1.setNRemito("2");
		medicamento1.setNFactura("2");
		medicamento1.setVencimiento("02/05/2011");
		medicamento1.setGtin("GTIN1");
		medicamento1.setLote("1");
		medicamento1.setIdEvento("127");
		
		// Goes to the same serial-range operation that TCodeValidator.sendSerial uses.
		return new DispatcherImpl().sendMedicamentosDHSerie(Arrays.asList(medicamento1), usuario);
	}
	
	private WebServiceResultTcode enviarCancelacion(Long codTransaccionTcode, Long codTransaccionAnmat) throws RemoteException {
		// Passes both transaction codes, a fixed reason text and the shared user.
		return new DispatcherImpl().anularOperacion(codTransaccionTcode, codTransaccionAnmat, "Motivo", usuario);
	}
	
	private WebServiceResultTcode pedirPendientes() throws RemoteException {
		// One local per service filter, in the call's parameter order, so the positional call
		// below can be read against these names.
		String idTransaccionGlobal = null;
		String glnAgenteInformador = null;
		String glnAgenteOrigen = null;
		String glnAgenteDestino = null;
		String idEvento = null;
		String fechaOpDesde = null;
		String fechaOpHasta = null;
		String fechaTransaccionDesde = null;
		String fechaTransaccionHasta = null;
		String fechaVencimientoDesde = null;
		String fechaVencimientoHasta = null;
		String nRemito = null;
		String nFactura = null;
		String idEstado = null;
		String gln = null;

		// Consulta de prueba
		fechaOpDesde = "07/11/2013";
		fechaOpHasta = "13/11/2013";
		fechaTransaccionDesde = "07/11/2013";
		fechaTransaccionHasta = "13/11/2013";

		// Only the operation-date and transaction-date ranges are set; every other filter stays
		// null.
		WebServiceResultOperacionesNoConfirmadas txNoConfirmadas = new DispatcherImpl().getTransaccionesNoConfirmadas(
				idTransaccionGlobal, glnAgenteInformador, glnAgenteOrigen,
				glnAgenteDestino, idEvento, fechaOpDesde, fechaOpHasta,
				fechaTransaccionDesde, fechaTransaccionHasta,
				fechaVencimientoDesde, fechaVencimientoHasta, nRemito,
				nFactura, idEstado, gln);

		return txNoConfirmadas;
	}
	
	public static void main(String args[]) throws RemoteException {
		testAugusto();
	}

	private static void testAugusto() {
		TrazabilidadController controller = new TrazabilidadController();
		TrazabilidadManager manager = new TrazabilidadManager();
		// The manager is handed to the controller first, and the query below goes through that
		// same manager instance rather than through a validator held here.
		controller.setTrazabilidadManager(manager);
	    
		controller.setValidatorType(AbstractValidator.Validator.TCODE);
		controller.setAmbienteProduccion(false);
		controller.setUser(usuario);
		controller.setPassword(pass );
		controller.setUrlTCODETest("resources/demo-tcode.wsdl");
		// Called only after the type, environment, credentials and test WSDL path are all set,
		// since it takes no arguments of its own.
		controller.setValidator();

		ResultTransaccionesNoConfirmadas txNoConfirmadas = manager.getTransaccionesNoConfirmadas();
		
		List<Transaccion> transacciones = txNoConfirmadas.getTransaccion();
		imprimirFormateado(transacciones);
	}

	private static void imprimirFormateado(List<Transaccion> txs) {
		StringBuffer tt = new StringBuffer();
		Formatter printf = new Formatter(tt);
		// The header and each row use the same positional format, so the columns line up: widths
		// 15, 15, 20, 20, 10, 15 and 20, right-aligned. For example, a five-character GTIN gets
		// fifteen leading spaces, while a longer value is not cut and pushes the later columns
		// over. A null field prints as null.
		printf.format("%1$15s%2$15s%3$20s%4$20s%5$10s%6$15s%7$20s\n", "Id Tx Global", "Id Tx", "GTIN", "Serie", "Lote", "Venc.", "Fecha");
		for (Transaccion tx : txs) {
			printf.format("%1$15s%2$15s%3$20s%4$20s%5$10s%6$15s%7$20s\n",
					tx.get_id_transaccion_global(),
					tx.get_id_transaccion(),
					tx.get_gtin(),
					tx.get_numero_serial(),
					tx.get_lote(),
					tx.get_vencimiento(),
					tx.get_f_transaccion());
		}
		// The text is taken from the buffer and printed before the Formatter is closed.
		String text = tt.toString();
		System.out.println(text);
		printf.close();
	}
}
