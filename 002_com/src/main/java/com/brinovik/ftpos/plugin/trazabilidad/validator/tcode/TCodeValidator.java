/*
 * Adapts the application's traceability validator contract to a web-service port generated from a
 * WSDL. To send one medicine or one serial range, the code copies it field by field into the
 * service's DTO, sends it with the configured user and turns the service's answer back into a
 * Result. Queries for unconfirmed transactions go through the same lazily created port, and each
 * returned row is copied into the application's Transaccion model. The port is held in one field
 * that every call on the instance shares, and the send methods accept only one item per call.
 */
package com.brinovik.ftpos.plugin.trazabilidad.validator.tcode;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.trazabilidad.AbstractValidator;
import com.brinovik.ftpos.commons.trazabilidad.model.AbstractMedicamento;
import com.brinovik.ftpos.commons.trazabilidad.model.Medicamento;
import com.brinovik.ftpos.commons.trazabilidad.model.MedicamentoSerie;
import com.brinovik.ftpos.commons.trazabilidad.model.Result;
import com.brinovik.ftpos.commons.trazabilidad.model.ResultTransaccionesNoConfirmadas;
import com.brinovik.ftpos.commons.trazabilidad.model.Transaccion;
import com.brinovik.tcode.webservices.Dispatcher;
import com.brinovik.tcode.webservices.DispatcherImplService;
import com.brinovik.tcode.webservices.MedicamentosDTOTcode;
import com.brinovik.tcode.webservices.MedicamentosDTOdhSerieTcode;
import com.brinovik.tcode.webservices.TransaccionPlainWS;
import com.brinovik.tcode.webservices.WebServiceResultOperacionesNoConfirmadas;
import com.brinovik.tcode.webservices.WebServiceResultTcode;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class TCodeValidator extends AbstractValidator {

	public static String PATH_SERVICE;

	/**
	 * Cached port, filled by getProxy() on first use and null until then, so code should go
	 * through getProxy() rather than read this field.
	 */
	private Dispatcher proxy;

	/**
	 * wsdlUrl and user are kept by the superclass; getProxy() reads wsdlUrl, and every send passes
	 * user to the service.
	 */
	public TCodeValidator(String wsdlUrl, String user, String password) {
		super(wsdlUrl, user, password);
	}

	/**
	 * Builds the service port on first use and reuses it afterwards. If building throws, an
	 * IllegalStateException carrying the cause is thrown and proxy stays null, so a later call tries again.
	 */
	private Dispatcher getProxy() {
		if (proxy == null) {
			try {
				// The service is built from the WSDL that the validator was given (a setting)
				URL wsdlLocation = new URL(wsdlUrl);
				proxy = new DispatcherImplService(wsdlLocation).getDispatcherImplPort();
			} catch (Exception e) {
				throw new IllegalStateException("No se pudo crear el servicio TCODE desde " + wsdlUrl, e);
			}
		}
		return proxy;
	}

	@Override
	public Result send(List<Medicamento> medicamentos) throws RemoteException {
		// Only one item fits a service transaction, so a list of two or more is rejected before
		// any call is made; an empty list reaches get(0), which throws IndexOutOfBoundsException.
		if (medicamentos.size() > 1) {
			throw new IllegalAccessError("¡En TCODE no es posible enviar en una única transacción una lista de medicamentos!");
		}
		return send(medicamentos.get(0));
	}

	@Override
	public Result sendSerial(List<MedicamentoSerie> medicamentos) throws RemoteException {
		// Same single-item rule as send(List), here applied to serial-range items.
		if (medicamentos.size() > 1) {
			throw new IllegalAccessError("¡En TCODE no es posible enviar en una única transacción una lista de medicamentos!");
		}
		return sendSerial(medicamentos.get(0));
	}

	@Override
	public Result send(Medicamento medicamento) throws RemoteException {
		Result result = null;
		// The DTO is wrapped in a one-element list because the service operation takes a list.
		MedicamentosDTOTcode m = createMedicamentoDTO(medicamento);
		WebServiceResultTcode wsResult = getProxy().sendMedicamentos(Arrays.asList(m), user);
		result = createResult(wsResult);
		return result;
	}

	@Override
	public Result sendSerial(MedicamentoSerie medicamento) throws RemoteException {
		MedicamentosDTOdhSerieTcode m = createMedicamentoDTOSerie(medicamento);
		// The serial-range DTO goes to a different service operation from the single-serial one
		// used by send(Medicamento).
		WebServiceResultTcode wsResult = getProxy().sendMedicamentosDHSerie(Arrays.asList(m), user);
		return createResult(wsResult);
	}

	/**
	 * ok is the service's outcome and the transaction code is copied as is. The whole errores value becomes one Error with no
	 * code, so errors always holds exactly one entry, even when the service reports nothing.
	 */
	private Result createResult(WebServiceResultTcode wsResult) {
		Result result = new Result();
		// Comparing through Boolean.TRUE.equals means any value other than true, null included,
		// gives ok = false.
		result.setOk(Boolean.TRUE.equals(wsResult.getResultado()));
		result.setTransactionCode(wsResult.getCodigoTransaccionTcode());

		// Only the initial capacity comes from the error text's length; it has no effect on the
		// list's contents.
		List<Result.Error> errors = new ArrayList<Result.Error>(wsResult.getErrores().length());
		errors.add(new Result.Error(null, wsResult.getErrores()));
		result.setErrors(errors);
		return result;
	}

	private MedicamentosDTOTcode createMedicamentoDTO(Medicamento medicamento) {
		MedicamentosDTOTcode m = new MedicamentosDTOTcode();
		// The shared shipment fields are copied first; the lines after that add person, address
		// and serial fields that only the single-serial DTO carries.
		copyProperties(medicamento, m);
		m.setIdEvento(medicamento.getIdEvento());
		m.setApellido(medicamento.getApellido());
		m.setCalle(medicamento.getCalle());
		m.setDireccion(medicamento.getDireccion());
		m.setDpto(medicamento.getDpto());
		m.setLocalidad(medicamento.getLocalidad());
		m.setNAsociado(medicamento.getNAsociado());
		m.setNDocumento(medicamento.getNDocumento());
		m.setNPostal(medicamento.getNPostal());
		m.setNombres(medicamento.getNombres());
		m.setNumero(medicamento.getNumero());
		m.setNumeroSerial(medicamento.getNumeroSerial());
		m.setPiso(medicamento.getPiso());
		m.setSexo(medicamento.getSexo());
		m.setTelefono(medicamento.getTelefono());
		m.setTipoDocumento(medicamento.getTipoDocumento());
		return m;
	}

	private MedicamentosDTOdhSerieTcode createMedicamentoDTOSerie(MedicamentoSerie medicamento) {
		MedicamentosDTOdhSerieTcode m = new MedicamentosDTOdhSerieTcode();
		// Same shared fields as the single-serial DTO, plus a from/to serial pair, so one DTO
		// covers a range of serial numbers.
		copyProperties(medicamento, m);
		m.setIdEvento(medicamento.getIdEvento());
		m.setDesdeNumeroSerial(medicamento.getDesde_numero_serial());
		m.setHastaNumeroSerial(medicamento.getHasta_numero_serial());
		return m;
	}

	@Override
	public ResultTransaccionesNoConfirmadas getTransaccionesNoConfirmadas() {
		// Fixed filters: going by the parameter names the test class uses for the same call, the
		// third and fourth positions are the origin and destination agents and the last is the
		// querying agent. Every other filter, dates included, is left null.
		WebServiceResultOperacionesNoConfirmadas resTCode = getProxy().getTransaccionesNoConfirmadas(
				null, null, "9999999999918", "glnws", null, null, null, null, null, null, null, null, null, null, "glnws");

		List<TransaccionPlainWS> transacciones = resTCode.getTransaccion();
		List<Transaccion> froms = new ArrayList<Transaccion>(transacciones.size());
		// Each service row is copied into a new Transaccion in the service's order; an empty
		// answer gives an empty list.
		for (TransaccionPlainWS tx : transacciones) {
			Transaccion mytx = new Transaccion();
			copyTransaccion(tx, mytx);
			froms.add(mytx);
		}
		ResultTransaccionesNoConfirmadas res = new ResultTransaccionesNoConfirmadas();
		res.setTransaccion(froms);
		return res;
	}

	@Override
	public ResultTransaccionesNoConfirmadas getTransaccionesNoConfirmadas(String glnOrigen, String glnDestino,
			Integer intervalo, String remito, String factura) {

		// Query range: from "intervalo" days ago up to today
		Calendar fecha = Calendar.getInstance();
		// The end date is formatted before the Calendar is moved back, because add() changes the
		// same object. For example, with intervalo 7 the range runs from seven days before today
		// up to today. A null intervalo fails on unboxing when it is negated.
		String fechaHasta = ApplicationConfigurationsFormatters.formatDate(fecha.getTime());
		fecha.add(Calendar.DATE, -intervalo);
		String fechaDesde = ApplicationConfigurationsFormatters.formatDate(fecha.getTime());

		WebServiceResultOperacionesNoConfirmadas resTCode = null;
		// Positions follow the test class's parameter names: origin and destination agents, then
		// the operation-date range, the delivery note and invoice numbers, and the destination
		// again as the querying agent. The transaction and expiry date ranges stay null.
		resTCode = getProxy().getTransaccionesNoConfirmadas(null, null, glnOrigen, glnDestino, null, fechaDesde, fechaHasta,
								null, null, null, null, remito, factura, null, glnDestino);

		// Reached only if the call returned without throwing; the success notice appears even when
		// no rows come back.
		NotifierDialog.notify("@@Traceability", "@@CommunicationWithANMATWasSuccessful", NotificationType.SUCCESS);

		List<TransaccionPlainWS> transacciones = resTCode.getTransaccion();
		// An empty result warns the user but still falls through and returns an empty list, not
		// null.
		if (transacciones.isEmpty()) {
			NotifierDialog.notify("@@Traceability",
					"@@NoPendingTransactionsWereFoundForTheSelectedParameters",
					 NotificationType.WARN);
		} 
		List<Transaccion> froms = new ArrayList<Transaccion>(transacciones.size());
		for (TransaccionPlainWS tx : transacciones) {
			Transaccion mytx = new Transaccion();
			copyTransaccion(tx, mytx);
			froms.add(mytx);
		}
		ResultTransaccionesNoConfirmadas res = new ResultTransaccionesNoConfirmadas();
		res.setTransaccion(froms);
		return res;
	}

	private void copyTransaccion(TransaccionPlainWS from, Transaccion to) {
		// Field-by-field copy from the service row to the application model; a field added on
		// either side has to be added here by hand.
		to.set_id_transaccion(from.getIdTransaccion());
		to.set_id_transaccion_global(from.getIdTransaccionGlobal());
		to.set_f_evento(from.getFEvento());
		to.set_f_transaccion(from.getFTransaccion());
		to.set_gtin(from.getGtin());
		to.set_lote(from.getLote());
		to.set_numero_serial(from.getNumeroSerial());
		to.set_nombre(from.getNombre());
		to.set_id_detalle_evento(from.getIdDetalleEvento());
		to.set_d_evento(from.getDEvento());
		to.set_id_estado(from.getIdEstado());
		to.set_gln_origen(from.getGlnOrigen());
		to.set_razon_social_origen(from.getRazonSocialOrigen());
		to.set_gln_destino(from.getGlnDestino());
		to.set_razon_social_destino(from.getRazonSocialDestino());
		to.set_n_remito(from.getNRemito());
		to.set_n_factura(from.getNFactura());
		to.set_vencimiento(from.getVencimiento());
	}

	private void copyProperties(AbstractMedicamento from, com.brinovik.tcode.webservices.AbstractMedicamento to) {
		// Fields common to both the single-serial and the serial-range DTOs; both builders call
		// this before setting their own fields.
		to.setFEvento(from.getFEvento());
		to.setHEvento(from.getHEvento());
		to.setGlnOrigen(from.getGlnOrigen());
		to.setCuitOrigen(from.getCuitOrigen());
		to.setGlnDestino(from.getGln_destino());
		to.setCuitDestino(from.getCuitDestino());
		to.setNRemito(from.getNRemito());
		to.setNFactura(from.getNFactura());
		to.setVencimiento(from.getVencimiento());
		to.setGtin(from.getGtin());
		to.setLote(from.getLote());
	}

	@Override
	public Result confirmarRecepcion(List<Long> idsTransaccion, Calendar fechaCreacion) { return null; }

	@Override
	public Result sendCancelacion(Long idTransaccion) { return null; }

	@Override
	public Result sendCancelacionParcial(Long idTransaccion, String gtin, String serie) { return null; }

}
