/*
 * Manual test harness for the ANMAT traceability web service, run from main. Main only runs the
 * controller-based test, which configures a TrazabilidadController with a TrazabilidadManager, the
 * ANMAT validator, the test environment, credentials and a local WSDL file. It then asks the
 * manager for unconfirmed transactions and prints them as a fixed-width table. The other private
 * helpers are not called by main. They build sample medication DTOs or a cancellation, and send
 * them through a new WebService built from the constant URL and credentials.
 */
package com.brinovik.ftpos.plugin.trazabilidad.validator.anmat.test;

import com.melberia.mywebservice.business.MedicamentosDTO;
import com.melberia.mywebservice.business.MedicamentosDTODHSerie;
import com.melberia.mywebservice.business.WebServiceError;
import com.melberia.mywebservice.business.WebServiceResult;
import com.brinovik.ftpos.commons.trazabilidad.AbstractValidator;
import com.brinovik.ftpos.commons.trazabilidad.TrazabilidadManager;
import com.brinovik.ftpos.commons.trazabilidad.model.ResultTransaccionesNoConfirmadas;
import com.brinovik.ftpos.commons.trazabilidad.model.Transaccion;
import com.brinovik.ftpos.plugin.trazabilidad.controller.TrazabilidadController;
import com.brinovik.ftpos.plugin.trazabilidad.validator.anmat.cliente.WebService;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

/**
 * The WSDL URL and credentials below are shared by every send helper and by the controller setup.
 */
public class TestAnmat {

	private static final String urlWsdl = "https://servicios.pami.org.ar/trazamed.WebService?wsdl";
    private static final String usuario = "pruebasws";
    private static final String pass = "PASSWORD_PLACEHOLDER";
	
	private WebServiceResult enviarMedicamento() throws Exception {
		MedicamentosDTO medicamento1 = new MedicamentosDTO();
		medicamento1.setFEvento("14/07/2013");
		medicamento1.setHEvento("12:00");
		medicamento1.setGlnOrigen("glnws");
		medicamento1.setCuitOrigen("20259171289");
		medicamento1.setGlnDestino("9999999999925");
		medicamento1.setCuitDestino("20259171289");
		medicamento1.setNRemito("2");
		medicamento1.setNFactura("2");
		medicamento1.setVencimiento("31/07/2014");
		medicamento1.setGtin("GTIN1");
		medicamento1.setLote("1");
		medicamento1.setIdEvento("127");
		medicamento1.setNumeroSerial("668");
		
		List<MedicamentosDTO> list = new ArrayList<MedicamentosDTO>();
		list.add(medicamento1);
		
		// A new client is built on each call, and the same user and password are passed again to
		// the send method.
		return new WebService(urlWsdl, usuario, pass).sendMedicamentos(list, usuario, pass);
	}
	
	/**
	 * Origin and destination share one GLN/CUIT pair, and the record carries a from/to serial pair
	 * (10 and 19) instead of a single serial.
	 */
	private WebServiceResult enviarMedicamentoDHSerie() throws Exception {
		MedicamentosDTODHSerie medicamento1 = new MedicamentosDTODHSerie();
		
		medicamento1.setIdEvento("1");
		
		medicamento1.setFEvento("18/07/2013");
		medicamento1.setHEvento("14:40");
		medicamento1.setGlnOrigen("glnws");
		medicamento1.setCuitOrigen("20259171289");
		medicamento1.setDesdeNumeroSerial("10");
		
		medicamento1.setGlnDestino("glnws");
		medicamento1.setCuitDestino("20259171289");
		medicamento1.setHastaNumeroSerial("19");
		
		medicamento1.setNRemito("2");
		medicamento1.setNFactura("2");
		
		medicamento1.setVencimiento("02/05/2011");
		medicamento1.setGtin("GTIN1");
		medicamento1.setLote("1");
		
		List<MedicamentosDTODHSerie> list = new ArrayList<MedicamentosDTODHSerie>();
		list.add(medicamento1);
		
		return new WebService(urlWsdl, usuario, pass).sendMedicamentosDHSerie(list, usuario, pass);
	}
	
	/**
	 * Builds a client the same way as the senders and cancels the transaction with the given
	 * numeric code.
	 */
	private WebServiceResult enviarCancelacion(long transactionCode) throws Exception {	
		return new WebService(urlWsdl, usuario, pass).sendCancelacTransacc(transactionCode, usuario, pass);
	}
	
	public static void main(String args []) throws Exception {
		testAugusto();		
	}

	/**
	 * Not reached from main; it cancels one fixed transaction code and prints the outcome.
	 */
	private static void test() throws Exception {
		TestAnmat anmat = new TestAnmat();
		WebServiceResult resultado = anmat.enviarCancelacion(18914511L);
		
		System.out.println("Resultado " + (resultado.isResultado() ? "OK" : "FALLIDO"));
		System.out.println("Código Transacción: " + resultado.getCodigoTransaccion());
		
		// A null or empty error list skips the loop, so a successful result prints only the two
		// summary lines.
		if (resultado.getErrores() != null && resultado.getErrores().size() > 0) {
			for (WebServiceError error : resultado.getErrores()) {
				System.out.println("Error [" + error.getCError() + "] "+error.getDError());
			}
		}
	}

	private static void testAugusto() {
		TrazabilidadController controller = new TrazabilidadController();
		TrazabilidadManager manager = new TrazabilidadManager();
		controller.setTrazabilidadManager(manager);
		controller.setValidatorType(AbstractValidator.Validator.ANMAT);
		controller.setAmbienteProduccion(false);
		controller.setUser(usuario);
		controller.setPassword(pass);
		controller.setUrlANMATTest("file:/home/usuario/workspace/ws-ftpos/ftpos-trazabilidad/resources/trazaMedWebService.wsdl");
		// setValidator is called only after the type, environment flag, credentials and test WSDL
		// location have been set on the controller.
		controller.setValidator();
		
		ResultTransaccionesNoConfirmadas txNoConfirmadas = manager.getTransaccionesNoConfirmadas();
		// A null result ends the run without printing anything.
		if (txNoConfirmadas == null) {
			return;
		}
		List<Transaccion> transacciones = txNoConfirmadas.getTransaccion();
		
		imprimirFormateado(transacciones);
	}
	
	/**
	 * Ojo, puede ser muy ineficiente si se la llama repetidas veces.
	 */
	private static void imprimirFormateado(List<Transaccion> transacciones) {
		StringBuffer tt = new StringBuffer();
		Formatter printf = new Formatter(tt);
		// Each %n$Ns pads on the left to the given width (15, 15, 20, 20, 10, 15), so "Lote"
		// becomes six spaces plus "Lote"; longer values are not cut and push later columns right.
		printf.format("%1$15s%2$15s%3$20s%4$20s%5$10s%6$15s\n", "Id Tx Global", "Id Tx","GTIN","Serie","Lote","Venc.");
		for (Transaccion tx : transacciones) {
			printf.format("%1$15s%2$15s%3$20s%4$20s%5$10s%6$15s\n", tx.get_id_transaccion_global(), tx.get_id_transaccion(), tx.get_gtin(),tx.get_numero_serial(), tx.get_lote(), tx.get_vencimiento());
		}
		String text = tt.toString();
		// The whole table is built in the buffer first and printed with one println.
		System.out.println(text);
		printf.close();
	}
}
