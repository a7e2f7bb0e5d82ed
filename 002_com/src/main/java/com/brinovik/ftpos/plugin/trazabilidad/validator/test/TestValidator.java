/*
 * Stands in for a traceability validator without any remote service: every send, confirmation and
 * cancellation succeeds at once with an empty error list, and the pending-transactions query
 * returns a fixed list of seven transactions. One counter numbers both the result codes and the
 * listed transactions, so numbers keep rising across all calls on one instance.
 */
package com.brinovik.ftpos.plugin.trazabilidad.validator.test;

import com.brinovik.ftpos.commons.trazabilidad.AbstractValidator;
import com.brinovik.ftpos.commons.trazabilidad.model.Medicamento;
import com.brinovik.ftpos.commons.trazabilidad.model.MedicamentoSerie;
import com.brinovik.ftpos.commons.trazabilidad.model.Result;
import com.brinovik.ftpos.commons.trazabilidad.model.ResultTransaccionesNoConfirmadas;
import com.brinovik.ftpos.commons.trazabilidad.model.Transaccion;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TestValidator extends AbstractValidator {
	/**
	 * Incremented before use, so the first number handed out is 10001; shared by createResult and
	 * crearTransaccion.
	 */
	private int txId = 10000;
	
	public TestValidator() {
		// No collaborators are given to the base validator; none of the overrides here use them.
		super(null, null, null);
	}
	
	@Override
	public Result send(List<Medicamento> medicamentos) throws RemoteException {
		// Only the first element is sent and the rest are ignored; an empty list throws
		// IndexOutOfBoundsException.
		return send(medicamentos.get(0));
	}

	@Override
	public Result sendSerial(List<MedicamentoSerie> medicamentos) throws RemoteException {
		return sendSerial(medicamentos.get(0));
	}
	
	@Override
	public Result send(Medicamento medicamento) throws RemoteException {		
		return createResult();
	}

	@Override
	public Result sendSerial(MedicamentoSerie medicamento) throws RemoteException {		
		return createResult();		
	}

	@Override
	public Result confirmarRecepcion(List<Long> idsTransaccion, Calendar fechaCreacion) {
		return createResult();
	}

	@Override
	public Result sendCancelacion(Long idTransaccion) {
		return createResult();
	}

	/**
	 * Builds a successful result with a fresh code, e.g. the third call on a new instance yields
	 * "10003", and an empty but non-null error list that callers can iterate.
	 */
	private Result createResult() {
		Result result = new Result();
		result.setTransactionCode(Integer.valueOf(++txId).toString());
		result.setOk(true);
		List<Result.Error> errors = new ArrayList<Result.Error>();
		result.setErrors(errors);

		return result;
	}

	@Override
	public ResultTransaccionesNoConfirmadas getTransaccionesNoConfirmadas() {
		// Passes all filters as null; the filtered overload does not read them.
		return getTransaccionesNoConfirmadas(null, null, null, null, null);
	}

	@Override
	public ResultTransaccionesNoConfirmadas getTransaccionesNoConfirmadas(String glnOrigen, String glnDestino, Integer intervalo, String remito,
			String factura) {
		List<Transaccion> listTx = new ArrayList<>();
		listTx.add(crearTransaccion("07790440485910", "LoteA", "00000000000100", "30/06/2020"));
		listTx.add(crearTransaccion("7794640263064", "LoteB", "00000000000100", "30/06/2020"));
		listTx.add(crearTransaccion("07791848234070", "LoteC", "00000000000100", "30/06/2020"));
		listTx.add(crearTransaccion("7795349000493", "LoteD", "00000000000100", "30/06/2020"));
		listTx.add(crearTransaccion("07793640210221", "LoteE", "00000000000100", "30/06/2020"));
		listTx.add(crearTransaccion("7795368000528", "LoteF", "00000000000100", "30/06/2020"));
		// Same product and lot as the entry before, but a different serial, giving two units of
		// one lot.
		listTx.add(crearTransaccion("7795368000528", "LoteF", "00000000000101", "30/06/2020"));
		
		ResultTransaccionesNoConfirmadas res = new ResultTransaccionesNoConfirmadas();
		
		res.setTransaccion(listTx);
		
		return res;
	}

	private Transaccion crearTransaccion(String gtin, String lote, String serie, String vencimiento) {		
		// Only the id, GTIN, lot, serial and expiry vary; every other field is fixed placeholder
		// text or numbers.
		return new Transaccion(Integer.toString(++txId), "id_transaccion_global", "f_evento",  "f_transaccion", gtin, lote, serie, "nombre", 99999L, "d_evento", 100L, "gln_origen", "razon_social_origen", "gln_destino", 
				"razon_social_destino", "n_remito", "n_factura", vencimiento);
	}
	
	@Override
	public boolean isAnmat() {
		return true;
	}

	@Override
	public Result sendCancelacionParcial(Long idTransaccion, String gtin, String serie) {
		// Gives callers null instead of a Result.
		return null;
	}
	
}
