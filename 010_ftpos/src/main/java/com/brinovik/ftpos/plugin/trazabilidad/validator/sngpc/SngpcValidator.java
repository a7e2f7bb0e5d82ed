/*
 * Builds an SNGPC movement message from traceability events and sends it to a SOAP web service as
 * zlib-compressed XML along with an MD5 hash. informarEventos writes the header and then walks
 * each operation. Ticket sales go to createSaidaPorVenda, which reads prescription data from the
 * item's additional data and takes the supplier from the earlier reception event of the same
 * traceable unit. Two kinds of pending-order reception go to createEntrada, which adds invoice
 * data for each event. The XML is schema-validated before sending, and the SOAP proxy is built
 * once and then reused.
 */
package com.brinovik.ftpos.plugin.trazabilidad.validator.sngpc;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.trazabilidad.AbstractValidator;
import com.brinovik.ftpos.commons.trazabilidad.model.Medicamento;
import com.brinovik.ftpos.commons.trazabilidad.model.MedicamentoSerie;
import com.brinovik.ftpos.commons.trazabilidad.model.Result;
import com.brinovik.ftpos.commons.trazabilidad.model.ResultTransaccionesNoConfirmadas;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaTicket;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.ItemReceta;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.ftweb.valores.modelo.ItemValor;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlOptions;
import org.tempuri.SngpcSoap;
import org.tempuri.SngpcSoapProxy;

import galroNix.CtEntradaInsumo;
import galroNix.CtEntradaMedicamento;
import galroNix.CtInsumo;
import galroNix.CtInsumoBasicoEntrada;
import galroNix.CtInsumoVendaAoConsumidor;
import galroNix.CtMedicamentoEntrada;
import galroNix.CtMedicamentoVenda;
import galroNix.CtMsgMovimentacao;
import galroNix.CtMsgMovimentacao.Corpo.Insumos;
import galroNix.CtMsgMovimentacao.Corpo.Medicamentos;
import galroNix.CtNotaFiscal;
import galroNix.CtPrescritor;
import galroNix.CtSaidaInsumoVenda;
import galroNix.CtSaidaMedicamentoVendaAoConsumidor;
import galroNix.MensagemSNGPCDocument;
import galroNix.StClasseTerapeutica;
import galroNix.StConselhoProfissional;
import galroNix.StSimNaoNull;
import galroNix.StTipoOperacaoNotaFiscal;
import galroNix.StTipoReceituario;
import galroNix.StTipoUnidadeInsumo;
import galroNix.StTipoUsoMedicamento;
import galroNix.StUF;
import galroNix.StUnidadeMedidaMedicamento;

/**
 * Behaviour lives in informarEventos and its helpers. configurarWebService reads the inherited
 * wsdlUrl field, and the constructor hands the URL to the superclass together with two null
 * arguments.
 */
public class SngpcValidator extends AbstractValidator {

	protected final Logger logger = Logger.getLogger(this.getClass());

	private final ILocalSession localSession;
	private final ICoreManager coreManager;
	private final IBasicManager<EventoTrazabilidad> eventoTrazabilidadManager;

	/**
	 * Stays null until getWebService is first called. After a successful build the same proxy
	 * serves every later send.
	 */
	private SngpcSoap webService;

	public SngpcValidator(String wsdlurl, ILocalSession localSession, ICoreManager coreManager, IBasicManager<EventoTrazabilidad> eventoTrazabilidadManager) {
		super(wsdlurl, null, null);
		this.localSession = localSession;
		this.coreManager = coreManager;
		this.eventoTrazabilidadManager = eventoTrazabilidadManager;
	}

	/**
	 * Any exception while building the proxy is logged and rethrown as a RuntimeException. The
	 * field then stays null, so the next call tries to build it again.
	 */
	public SngpcSoap getWebService() {
		if (webService == null) {
			try {
				webService = configurarWebService();
			} catch (Exception e) {
				logger.error("Falló la configuración del WebService...");
				throw new RuntimeException(e);
			}
		}
		return webService;
	}

	private SngpcSoap configurarWebService() {
		return new SngpcSoapProxy(wsdlUrl);
	}

	/**
	 * Operations that are neither ticket sales nor one of the two pending-order reception types
	 * are skipped without notice. The Medicamentos and Insumos containers are added to the body
	 * even when they end up empty, and an empty map still produces a header-only message.
	 */
	@Override
	public Result informarEventos(String email, String pwd, Calendar dateFrom, Calendar dateTo, Map<Operacion, List<EventoTrazabilidad>> operaciones) {
		MensagemSNGPCDocument msgSngpc = MensagemSNGPCDocument.Factory.newInstance();
		CtMsgMovimentacao mov = createMovimentacao(msgSngpc, dateFrom, dateTo);
		CtMsgMovimentacao.Corpo corpo = mov.addNewCorpo();
		CtMsgMovimentacao.Corpo.Medicamentos medicamentos = corpo.addNewMedicamentos();
		CtMsgMovimentacao.Corpo.Insumos insumos = corpo.addNewInsumos();

		for (Entry<Operacion, List<EventoTrazabilidad>> entry : operaciones.entrySet()) {
			Operacion operacion = entry.getKey();
			// The instanceof test runs first, so a ticket sale is never treated as an entrada,
			// whatever its operation type.
			if (operacion instanceof OperacionVentaTicket) {
				createSaidaPorVenda(entry, medicamentos, insumos);
			} else if (TipoOperacion.ID_RECIBIR_PEDIDO_PENDIENTE.equals(operacion.getTipoOperacion().getId())
					|| TipoOperacion.ID_RECIBIR_PEDIDO_PENDIENTE_NUEVO.equals(operacion.getTipoOperacion().getId())) {
				createEntrada(entry, medicamentos, insumos);
			}
		}

		// Validando XML
		List validationErrors = new ArrayList();
		// The error listener collects every schema violation into validationErrors. This lets the
		// failed Result report them all, not just the first.
		XmlOptions validationOptions = new XmlOptions();
		validationOptions.setErrorListener(validationErrors);
		boolean valid = msgSngpc.validate(validationOptions);
		// On invalid XML nothing is sent. The result carries a single error with code "-1" and the
		// listener's messages.
		if (!valid) {
			logger.error(validationErrors);
			final Result result = new Result();
			result.setOk(false);
			final List<Result.Error> errors = new ArrayList<Result.Error>(1);
			Result.Error error = new Result.Error("-1", "Invalid Xml: " + validationErrors);
			errors.add(error);
			result.setErrors(errors);
			return result;
		}

		final String fileName = "mensagemSNGPC";
		// Removes CR, LF and tabs everywhere, and spaces between tags. For example "<a>\n\t <b>"
		// becomes "<a><b>". Tabs inside text values are removed as well.
		String xmlContent = msgSngpc.toString().replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "").replaceAll(">[ ]*<", "><");
		// The hash is computed over the compressed bytes, not the XML text, and both go to
		// enviaArquivoSNGPC.
		byte[] zipFileContent = CompressionUtil.encodeZlib(xmlContent, fileName + ".xml");
		String hash = getHashMD5(zipFileContent);
		try {
			String ret = getWebService().enviaArquivoSNGPC(email, pwd, zipFileContent, hash);
			Result result = new Result();
			// Success depends only on the reply text starting with that fixed Portuguese phrase.
			result.setOk(ret.startsWith("Arquivo recebido com sucesso"));
			// The greedy pattern keeps whatever follows the last "foi " after "Hash". A reply
			// ending "Hash ... foi abc123" gives "abc123". If the pattern does not match,
			// replaceFirst returns the whole reply, and that becomes the transaction code.
			String retHash = ret.replaceFirst(".*Hash.*foi (.+)$", "$1");
			result.setTransactionCode(retHash);

			final List<Result.Error> errors = new ArrayList<Result.Error>(1);
			// The full reply is always stored as one error with a null code, even on success, so
			// callers can show the service's message.
			Result.Error error = new Result.Error(null, ret);
			errors.add(error);

			result.setErrors(errors);
			return result;
		} catch (RemoteException e) {
			throw new RuntimeException("Error enviando Xml", e);
		}
	}

	/**
	 * Produces one sale line per event with quantity fixed at one. Each required prescription
	 * datum that is missing throws a RuntimeException naming the item and voucher, which aborts
	 * the whole message rather than just that item. Events with matching prescription data are
	 * grouped under one output element.
	 */
	protected void createSaidaPorVenda(Entry<Operacion, List<EventoTrazabilidad>> entryOpEv, CtMsgMovimentacao.Corpo.Medicamentos medicamentos,
			CtMsgMovimentacao.Corpo.Insumos insumos) {
		Operacion operacion = entryOpEv.getKey();
		Valor comprobante = operacion.getComprobante();
		IPrototipoCoreManager protManager = coreManager.getValorManager().getPrototipoCoreManager();

		for (EventoTrazabilidad evento : entryOpEv.getValue()) {

			ItemValor itemValor = evento.getItemValor();
			// Additional data must be initialized before any buscarDatoAdicional call below can
			// find values. The cast assumes the item is the ftpos ItemValor subtype.
			coreManager.getItemValorManager().initializeDatosAdicionales((com.brinovik.ftpos.valores.modelo.ItemValor) itemValor);

			// tipoRecetario
			String tipoReceta = itemValor.buscarDatoAdicional(PrototipoDatoCodificado.TIPO_RECETARIO);
			if (tipoReceta == null) {
				throw new RuntimeException("Não existe Tipo de Receituário no " + getItemDescription(comprobante, itemValor));
			}

			// numeroNotificacao
			String numeroReceta = itemValor.buscarDatoAdicional(PrototipoDatoCodificado.NUMERO_COMPROBANTE);
			if (numeroReceta == null) {
				throw new RuntimeException("Não existe Número de Notificação no " + getItemDescription(comprobante, itemValor));
			}

			// fechaEmisionReceta (dataPrescricao)
			PrototipoDatoAdicionalDetalle pdadFechaEmisionReceta = itemValor.buscarDatoAdicionalDetalle(PrototipoDatoCodificado.FECHA_EMISION);
			if (pdadFechaEmisionReceta == null) {
				throw new RuntimeException("Não existe Data de Prescrição no " + getItemDescription(comprobante, itemValor));
			}
			// The detail's stored dato is passed through setValue before getObjectData is read.
			// That object is then cast to Date, so this field must yield a Date.
			protManager.setValue(pdadFechaEmisionReceta, pdadFechaEmisionReceta.getDato());
			Date dFechaEmisionReceta = (Date) pdadFechaEmisionReceta.getObjectData();
			// Both dates are cut to the start of the day. This lets findSaida* treat two sales on
			// the same day with the same prescription as one group.
			Calendar fechaEmisionReceta = getDateNoTimeNoTZ(dFechaEmisionReceta);

			// fechaVenta
			Calendar fechaVenta = getDateNoTimeNoTZ(comprobante.getFechaEmision());

			// nombrePrescriptor
			String nombrePrescriptor = itemValor.buscarDatoAdicional(PrototipoDatoCodificado.NOMBRE_PRESCRIPTOR);
			if (nombrePrescriptor == null) {
				throw new RuntimeException("Não existe o Nome do Prescriptor no " + getItemDescription(comprobante, itemValor));
			}

			// numeroMatricula
			String numeroMatricula = itemValor.buscarDatoAdicional(PrototipoDatoCodificado.NUMERO_MATRICULA);
			if (numeroMatricula == null) {
				throw new RuntimeException("Não existe o Número de Registro Profissional no " + getItemDescription(comprobante, itemValor));
			}

			// concejoProfesional
			String concejoProfesional = itemValor.buscarDatoAdicional(PrototipoDatoCodificado.CONSEJO_PROFESIONAL);
			if (concejoProfesional == null) {
				throw new RuntimeException("Não existe o Conselho Profissional no " + getItemDescription(comprobante, itemValor));
			}

			// estadoConcejo
			String estadoConcejo = itemValor.buscarDatoAdicional(PrototipoDatoCodificado.PROVINCIA_ESTADO);
			if (estadoConcejo == null) {
				throw new RuntimeException("Não existe a Unidade Federativa no " + getItemDescription(comprobante, itemValor));
			}

			// tratamientoProlongado
			String tratamientoProlongado = itemValor.buscarDatoAdicional(PrototipoDatoCodificado.TIPO_TRATAMIENTO);
			if (tratamientoProlongado == null) {
				throw new RuntimeException("Não existe o Uso Prolongado no " + getItemDescription(comprobante, itemValor));
			}

			Producto producto = (Producto) evento.getUnidadTrazable().getProducto();
			// The event's GTIN fills both the medicamento MS registration and the insumo code.
			String registroMS = evento.getGtin();
			String codigoDCB = evento.getGtin();
			String lote = evento.getLote();
			// Called for every event, whichever branch follows. A medicamento sale with no earlier
			// qualifying reception therefore also aborts, even though only the insumo branch uses
			// the CNPJ.
			Proveedor fornecedor = getFornecedor(evento);
			String cnpjFornecedor = fornecedor.getCuit();
			String unidadMedida = producto.getUnidadDeMedida();

			StSimNaoNull.Enum stUsoProlongado = StSimNaoNull.Enum.forString(tratamientoProlongado);
			BigDecimal cantidad = BigDecimal.ONE;
			BigDecimal cantidadDeInsumoPorUnidadFarmacotecnica = BigDecimal.ONE;

			// tipoUso
			String tipoUso =  itemValor.buscarDatoAdicional(PrototipoDatoCodificado.TIPO_USO_MEDICAMENTO);
			if (tipoUso == null) {
				throw new RuntimeException("Não existe o Tipo de Uso no " + getItemDescription(comprobante, itemValor));
			}

			// tipoProducto equal to 1 selects the medicamento branch. Any other value, including
			// other codes, is written as an insumo.
			boolean isMedicamento = producto.getTipoProducto() == 1;

			if (isMedicamento) {
				// Reuses an existing saida when prescription, dates, use and prescriber all match,
				// and otherwise creates one. In both cases the new medicamento line is appended to
				// it.
				CtSaidaMedicamentoVendaAoConsumidor saidaM = findOrCreateSaidaMedicamentoVenda(medicamentos, tipoReceta, numeroReceta, fechaEmisionReceta,
						fechaVenta, tipoUso, nombrePrescriptor, numeroMatricula, concejoProfesional, estadoConcejo);

				CtMedicamentoVenda medicamento = saidaM.addNewMedicamentoVenda();
				medicamento.setRegistroMSMedicamento(registroMS);
				medicamento.setNumeroLoteMedicamento(lote);
				medicamento.setQuantidadeMedicamento(cantidad.intValue());
				medicamento.setUnidadeMedidaMedicamento(StUnidadeMedidaMedicamento.Enum.forString(unidadMedida));
				medicamento.setUsoProlongado(stUsoProlongado);

			} else {
				CtSaidaInsumoVenda saidaI = findOrCreateSaidaInsumoVenda(insumos, tipoReceta, numeroReceta, fechaEmisionReceta, fechaVenta,
						tipoUso, nombrePrescriptor, numeroMatricula, concejoProfesional, estadoConcejo);

				CtInsumoVendaAoConsumidor insumoVC = saidaI.addNewSubstanciaInsumoVendaAoConsumidor();
				insumoVC.setQuantidadeDeInsumoPorUnidadeFarmacotecnica(cantidadDeInsumoPorUnidadFarmacotecnica);
				insumoVC.setQuantidadeDeUnidadesFarmacotecnicas(cantidad);
				insumoVC.setUnidadeDeMedidaDoInsumo(StTipoUnidadeInsumo.Enum.forString(unidadMedida));
				insumoVC.setUsoProlongado(stUsoProlongado);

				CtInsumo insumo = insumoVC.addNewInsumoVendaAoConsumidor();
				insumo.setCodigoInsumo(codigoDCB);
				insumo.setNumeroLoteInsumo(lote);
				insumo.setInsumoCNPJFornecedor(cnpjFornecedor);
			}
		}
	}

	/**
	 * Builds the suffix of the missing-data messages from the item's product description and the
	 * voucher's type and code.
	 */
	protected String getItemDescription(Valor comprobante, ItemValor itemValor) {
		return " item " + itemValor.getProducto().getDescripcion() + " do valor " + comprobante.getTipoValor().getDescripcion() + " " + comprobante.getCodificacion();
	}

	/**
	 * For example, two events from the same prescription number, prescription date, sale date, use
	 * type and prescriber end up as two MedicamentoVenda children of one saida. A change in any of
	 * those fields starts a new saida carrying its own prescriber block.
	 */
	protected CtSaidaMedicamentoVendaAoConsumidor findOrCreateSaidaMedicamentoVenda(Medicamentos medicamentos, String tipoReceta, String numeroReceta,
			Calendar fechaEmisionReceta, Calendar fechaVenta, String tipoUso, String nombrePrescriptor, String numeroMatricula, String concejoProfesional,
			String estadoConcejo) {
		CtSaidaMedicamentoVendaAoConsumidor saidaM = findSaidaMedicamentoVenda(medicamentos, tipoReceta, numeroReceta, fechaEmisionReceta, fechaVenta, tipoUso,
				nombrePrescriptor, numeroMatricula, concejoProfesional, estadoConcejo);
		if (saidaM != null) {
			return saidaM;
		}

		saidaM = medicamentos.addNewSaidaMedicamentoVendaAoConsumidor();
		saidaM.setTipoReceituarioMedicamento(StTipoReceituario.Enum.forString(tipoReceta));
		saidaM.setNumeroNotificacaoMedicamento(numeroReceta);
		saidaM.setDataPrescricaoMedicamento(fechaEmisionReceta);
		saidaM.setDataVendaMedicamento(fechaVenta);
		saidaM.setUsoMedicamento(StTipoUsoMedicamento.Enum.forString(tipoUso));

		CtPrescritor presM = saidaM.addNewPrescritorMedicamento();
		fillPrescriptor(presM, nombrePrescriptor, numeroMatricula, concejoProfesional, estadoConcejo);

		return saidaM;
	}

	/**
	 * Mirrors findOrCreateSaidaMedicamentoVenda for insumos. The insumo use field is filled from
	 * the same StTipoUsoMedicamento enum.
	 */
	protected CtSaidaInsumoVenda findOrCreateSaidaInsumoVenda(Insumos insumos, String tipoReceta, String numeroReceta, Calendar fechaEmisionReceta,
			Calendar fechaVenta, String tipoUso, String nombrePrescriptor, String numeroMatricula, String concejoProfesional, String estadoConcejo) {
		CtSaidaInsumoVenda saidaI = findSaidaInsumoVenda(insumos, tipoReceta, numeroReceta, fechaEmisionReceta, fechaVenta, tipoUso, nombrePrescriptor,
				numeroMatricula, concejoProfesional, estadoConcejo);
		if (saidaI != null) {
			return saidaI;
		}

		saidaI = insumos.addNewSaidaInsumoVendaAoConsumidor();
		saidaI.setTipoReceituarioInsumo(StTipoReceituario.Enum.forString(tipoReceta));
		saidaI.setNumeroNotificacaoInsumo(numeroReceta);
		saidaI.setDataPrescricaoInsumo(fechaEmisionReceta);
		saidaI.setDataVendaInsumo(fechaVenta);
		saidaI.setUsoInsumo(StTipoUsoMedicamento.Enum.forString(tipoUso));

		CtPrescritor presI = saidaI.addNewPrescritorInsumo();
		fillPrescriptor(presI, nombrePrescriptor, numeroMatricula, concejoProfesional, estadoConcejo);

		return saidaI;
	}

	/**
	 * Linear scan over the saidas already added in this message, so the cost grows with the number
	 * of earlier groups. The first match wins.
	 */
	protected CtSaidaMedicamentoVendaAoConsumidor findSaidaMedicamentoVenda(Medicamentos medicamentos, String tipoReceta, String numeroReceta,
			Calendar fechaEmisionReceta, Calendar fechaVenta, String tipoUso, String nombrePrescriptor, String numeroMatricula, String concejoProfesional,
			String estadoConcejo) {
		StTipoReceituario.Enum tipoReceituario = StTipoReceituario.Enum.forString(tipoReceta);
		StTipoUsoMedicamento.Enum tipoUsoMedicamento = StTipoUsoMedicamento.Enum.forString(tipoUso);
		for (CtSaidaMedicamentoVendaAoConsumidor saida : medicamentos.getSaidaMedicamentoVendaAoConsumidorArray()) {
			// Enums are compared by intValue and dates by compareTo, which compares instants. Both
			// sides must therefore carry the same day truncation for a match.
			if (tipoReceituario.intValue() == saida.getTipoReceituarioMedicamento().intValue() && numeroReceta.equals(saida.getNumeroNotificacaoMedicamento())
					&& fechaEmisionReceta.compareTo(saida.getDataPrescricaoMedicamento()) == 0 && fechaVenta.compareTo(saida.getDataVendaMedicamento()) == 0
					&& tipoUsoMedicamento.intValue() == saida.getUsoMedicamento().intValue() 
					&& equals(nombrePrescriptor, numeroMatricula, concejoProfesional, estadoConcejo, saida.getPrescritorMedicamento())) {
				return saida;
			}
		}
		return null;
	}

	/**
	 * Same matching rules as findSaidaMedicamentoVenda, applied to the insumo saidas and their
	 * fields.
	 */
	protected CtSaidaInsumoVenda findSaidaInsumoVenda(Insumos insumos, String tipoReceta, String numeroReceta, Calendar fechaEmisionReceta, Calendar fechaVenta,
			String tipoUso, String nombrePrescriptor, String numeroMatricula, String concejoProfesional, String estadoConcejo) {
		StTipoReceituario.Enum tipoReceituario = StTipoReceituario.Enum.forString(tipoReceta);
		StTipoUsoMedicamento.Enum tipoUsoMedicamento = StTipoUsoMedicamento.Enum.forString(tipoUso);
		for (CtSaidaInsumoVenda saida : insumos.getSaidaInsumoVendaAoConsumidorArray()) {
			if (tipoReceituario.intValue() == saida.getTipoReceituarioInsumo().intValue() && numeroReceta.equals(saida.getNumeroNotificacaoInsumo())
					&& fechaEmisionReceta.compareTo(saida.getDataPrescricaoInsumo()) == 0 && fechaVenta.compareTo(saida.getDataVendaInsumo()) == 0
					&& tipoUsoMedicamento.intValue() == saida.getUsoInsumo().intValue()
					&& equals(nombrePrescriptor, numeroMatricula, concejoProfesional, estadoConcejo, saida.getPrescritorInsumo())) {
				return saida;
			}
		}
		return null;
	}

	/**
	 * An overload, not Object.equals. It matches a prescriber on exact name, exact registration
	 * number, council code and UF code. The strings are converted to enums first so they can be
	 * compared with the stored enum values.
	 */
	protected boolean equals(String nombrePrescriptor, String numeroMatricula, String concejoProfesional, String estadoConcejo, CtPrescritor prescritor) {
		int conselhoProfissional = StConselhoProfissional.Enum.forString(concejoProfesional).intValue();
		int uf = StUF.Enum.forString(estadoConcejo).intValue();
		if (nombrePrescriptor.equals(prescritor.getNomePrescritor()) && numeroMatricula.equals(prescritor.getNumeroRegistroProfissional())
				&& conselhoProfissional == prescritor.getConselhoProfissional().intValue() && uf == prescritor.getUFConselho().intValue()) {
			return true;
		}
		return false;
	}

	/**
	 * The events of the unit are listed newest first. Everything is skipped until the sale event
	 * itself is found by id, and then the first older event that is a reception and neither
	 * no-inform nor missing-data is used. Example list [V2, R2, V1, R1], sale V1: V2 and R2 are
	 * passed over, V1 sets foundMe, and R1 supplies the supplier.
	 */
	private Proveedor getFornecedor(EventoTrazabilidad eventoDeSaida) {
		// Busco Fornecedor en una entrada de la misma mercadoria que esta siendo vendida
		// -> EV NO_INFORMAR, EV Faltan Datos, EV Recepcion

		// Buscar el Evento de Entrada... (solo considerando EV Recepcion..) Estamos asumiendo que si tengo una
		// un unidadTrazable con un Evento de Venta, debo tener su correspondiente entrada de la mercadería...
		UnidadTrazable unidadTrazable = eventoDeSaida.getUnidadTrazable();
		List<EventoTrazabilidad> etDesc = findETOrderedByDateDesc(unidadTrazable);
		boolean foundMe = false;
		for (EventoTrazabilidad eventoAnterior : etDesc) {
			if (foundMe && !eventoAnterior.isEstadoNoInformar() && !eventoAnterior.isEstadoFaltanDatos() && eventoAnterior.isRecepcion()) {
				// Encontramos el evento de entrada, veo si el evento involucra a un Fornecedor..
				EventoTrazabilidad eventoDeEntrada = eventoAnterior;
				// The operation of the entry event and its data are initialized before use. This
				// is needed because getProveedor reads the comprobante and its entity.
				eventoTrazabilidadManager.initialize(eventoDeEntrada, eventoDeEntrada.getOperacion());
				Operacion opEntrada = (Operacion) eventoDeEntrada.getOperacion();
				coreManager.getOperacionManager().initializeAll(opEntrada);
				return getProveedor(opEntrada);
			} else if (!foundMe && eventoAnterior.getId().equals(eventoDeSaida.getId())) {
				// nos saltamos todos los eventos más nuevos que este, buscando el primer evento de entrada anterior a este
				foundMe = true;
			}
		}

		// Reached when the sale event is absent from the list or no qualifying reception is older
		// than it.
		throw new RuntimeException("Nao se encontrou o Fornecedor do produto " + unidadTrazable.getProducto().getDescripcion()
				+ "! Nao se encontrou um evento de entrada da mesma mercadoria para obter dela o Fornecedor involucrado.");
	}

	/**
	 * Loads the full entity of the operation's voucher by id and entity type. The cast throws
	 * ClassCastException if that entity is not a Proveedor.
	 */
	protected Proveedor getProveedor(Operacion operacionEntrada) {
		Valor remito = operacionEntrada.getComprobante();
		return (Proveedor) coreManager.getGenericEntidadManager().findHeavyById(remito.getEntidad().getId(), remito.getEntidad().getTipoEntidad());
	}

	/**
	 * Filters by the unit's id and sorts on fechaCreacion. getFornecedor depends on this order
	 * being newest first.
	 */
	private List<EventoTrazabilidad> findETOrderedByDateDesc(UnidadTrazable unidadTrazable) {
		List<EventoTrazabilidad> eventosOrdenados = eventoTrazabilidadManager.find(eventoTrazabilidadManager.map(new Object[] { "unidadTrazable.id",
				unidadTrazable.getId() }), "fechaCreacion", false);

		return eventosOrdenados;
	}

	/**
	 * Groups the events by the prescription that buscarReceta finds for each item. A
	 * prescription's additional data is initialized only the first time it appears as a map key.
	 */
	@SuppressWarnings("unused")
	private Map<Receta, List<EventoTrazabilidad>> getMapRecetas(Operacion operacion, List<EventoTrazabilidad> events) {
		Map<Receta, List<EventoTrazabilidad>> map = new HashMap<Receta, List<EventoTrazabilidad>>();
		for (EventoTrazabilidad et : events) {
			Receta receta = buscarReceta(operacion, et.getItemValor());
			List<EventoTrazabilidad> eventsRC = map.get(receta);
			if (eventsRC == null) {
				coreManager.getValorManager().initializeDatosAdicionales(receta);
				eventsRC = new ArrayList<EventoTrazabilidad>();
				map.put(receta, eventsRC);
			}
			eventsRC.add(et);
		}
		return map;
	}

	/**
	 * An item matches a prescription line by occurrence number. A matching number with a different
	 * product id throws a data-inconsistency error rather than trying other prescriptions. No
	 * match at all is logged and thrown.
	 */
	private Receta buscarReceta(Operacion operacion, ItemValor itemValor) {
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			if (valor instanceof Receta) {
				Receta receta = (Receta) valor;
				for (ItemReceta ir : receta.getItemsReceta()) {
					if (itemValor.getNumeroOcurrencia().equals(ir.getNumeroOcurrencia())) {
						if (itemValor.getProducto().getId().equals(ir.getProducto().getId())) {
							return receta;
						} else {
							throw new RuntimeException("Inconsistencia de dados: o Produto #" + ir.getNumeroOcurrencia() + ": " + ir.getProducto().getDescripcion()
									+ " da Receita nao concorda com o Producto #" + itemValor.getNumeroOcurrencia() + " do Comprovante: "
									+ itemValor.getProducto().getDescripcion());
						}
					}
				}
			}
		}
		String errorMsg = "Venda de produto com rastreabilidade: " + itemValor.getProducto().getDescripcion() + " sem uma Receita associada! CF Nº: "
				+ operacion.getComprobante().getCodificacion();
		logger.error(errorMsg);
		throw new RuntimeException(errorMsg);
	}

	/**
	 * Unlike sales, receptions are not grouped: every event gets its own entrada element with its
	 * own copy of the invoice. The reception date comes from the operation's creation and the
	 * invoice date from the voucher's emission.
	 */
	protected void createEntrada(Entry<Operacion, List<EventoTrazabilidad>> entryOpEv, CtMsgMovimentacao.Corpo.Medicamentos medicamentos,
			CtMsgMovimentacao.Corpo.Insumos insumos) {
		Operacion operacion = entryOpEv.getKey();
		coreManager.getOperacionManager().initializeAll(operacion);
		Calendar fechaRecepcion = getDateNoTimeNoTZ(operacion.getFechaCreacion());
		Calendar fechaRemito = getDateNoTimeNoTZ(operacion.getComprobante().getFechaEmision());
		// The voucher code must be a plain decimal integer. Anything else throws
		// NumberFormatException and aborts the message.
		int nroNF = Integer.parseInt(operacion.getComprobante().getCodificacion());
		Proveedor proveedor = getProveedor(operacion);
		String cnpjFornecedor = proveedor.getCuit();
		// The origin is the supplier's tax id, and the destination is the tax id of the session's
		// node.
		String cnpjOrigem = proveedor.getCuit();
		String cnpjDestino = localSession.getNodoSesion().getCuit();

		for (EventoTrazabilidad evento : entryOpEv.getValue()) {

			Producto producto = (Producto) evento.getUnidadTrazable().getProducto();
			String registroMS = evento.getGtin();
			String lote = evento.getLote();

			String unidadMedida = producto.getUnidadDeMedida();
			// A product without a unit of measure falls back to "1", so the enum lookup below
			// still receives a value.
			if (unidadMedida == null) {
				unidadMedida = "1";
			}
			// The same therapeutic class and a quantity of one are written for every entry.
			String classeTerapeutica = "2";
			BigDecimal cantidad = BigDecimal.ONE;

			boolean isMedicamento = producto.getTipoProducto() == 1;
			if (isMedicamento) {
				CtEntradaMedicamento entradaM = medicamentos.addNewEntradaMedicamentos();
				entradaM.setDataRecebimentoMedicamento(fechaRecepcion);
				CtNotaFiscal nf = entradaM.addNewNotaFiscalEntradaMedicamento();
				fillNFCompra(nf, nroNF, fechaRemito, cnpjOrigem, cnpjDestino);

				CtMedicamentoEntrada medicamento = entradaM.addNewMedicamentoEntrada();
				medicamento.setClasseTerapeutica(StClasseTerapeutica.Enum.forString(classeTerapeutica));
				medicamento.setRegistroMSMedicamento(registroMS);
				medicamento.setNumeroLoteMedicamento(lote);
				medicamento.setQuantidadeMedicamento(cantidad.intValue());
				medicamento.setUnidadeMedidaMedicamento(StUnidadeMedidaMedicamento.Enum.forString(unidadMedida));
			} else {
				CtEntradaInsumo entradaI = insumos.addNewEntradaInsumos();
				entradaI.setDataRecebimentoInsumo(fechaRecepcion);
				CtNotaFiscal nf = entradaI.addNewNotaFiscalEntradaInsumo();
				fillNFCompra(nf, nroNF, fechaRemito, cnpjOrigem, cnpjDestino);

				CtInsumoBasicoEntrada insumo = entradaI.addNewInsumoEntrada();
				insumo.setClasseTerapeutica(StClasseTerapeutica.Enum.forString(classeTerapeutica));
				insumo.setCodigoInsumo(registroMS);
				insumo.setNumeroLoteInsumo(lote);
				insumo.setQuantidadeInsumo(cantidad);
				insumo.setInsumoCNPJFornecedor(cnpjFornecedor);
				insumo.setTipoUnidade(StTipoUnidadeInsumo.Enum.forString(unidadMedida));
			}
		}
	}

	/**
	 * Every invoice written here carries operation type X_1, together with the given number, date
	 * and the two tax ids.
	 */
	protected void fillNFCompra(CtNotaFiscal notaFiscal, int nroNotaFiscal, Calendar dataNotaFiscal, String cnpjOrigem, String cnpjDestino) {
		notaFiscal.setTipoOperacaoNotaFiscal(StTipoOperacaoNotaFiscal.X_1);
		notaFiscal.setNumeroNotaFiscal(nroNotaFiscal);
		notaFiscal.setDataNotaFiscal(dataNotaFiscal);
		notaFiscal.setCnpjOrigem(cnpjOrigem);
		notaFiscal.setCnpjDestino(cnpjDestino);
	}

	/**
	 * Three-way result: FALSE for NORMAL, TRUE for PROLONGADO, and null when the prescription has
	 * no treatment type or any other type.
	 */
	protected Boolean isTratamientoProlongado(Receta receta) {
		if (receta.getTipoTratamiento() != null) {
			if (TipoTratamiento.NORMAL.equals(receta.getTipoTratamiento().getId())) {
				return Boolean.FALSE;
			} else if (TipoTratamiento.PROLONGADO.equals(receta.getTipoTratamiento().getId())) {
				return Boolean.TRUE;
			}
		}
		return null;
	}

	/**
	 * Shared by the medicamento and insumo saidas. The council and UF strings are stored as their
	 * schema enums.
	 */
	protected void fillPrescriptor(CtPrescritor presM, String nombrePrescriptor, String numeroMatricula, String concejoProfesional, String estadoConcejo) {
		presM.setNomePrescritor(nombrePrescriptor);
		presM.setNumeroRegistroProfissional(numeroMatricula);
		presM.setConselhoProfissional(StConselhoProfissional.Enum.forString(concejoProfesional));
		presM.setUFConselho(StUF.Enum.forString(estadoConcejo));
	}

	/**
	 * The emitter tax id comes from the session's node and the transmitter CPF from the
	 * application parameters. The period limits are cut to day start in the same way as the other
	 * dates.
	 */
	protected CtMsgMovimentacao createMovimentacao(MensagemSNGPCDocument msgSngpc, Calendar dateFrom, Calendar dateTo) {
		CtMsgMovimentacao mov = msgSngpc.addNewMensagemSNGPC();
		String cpfTransmissor = Parametro.getManagerInstance().getCpfResponsavelTecnico();
		String cnpjEmissor = localSession.getNodoSesion().getCuit();

		CtMsgMovimentacao.Cabecalho cab = mov.addNewCabecalho();
		cab.setCnpjEmissor(cnpjEmissor);
		cab.setCpfTransmissor(cpfTransmissor);
		cab.setDataInicio(getDateNoTimeNoTZ(dateFrom));
		cab.setDataFim(getDateNoTimeNoTZ(dateTo));

		return mov;
	}

	/**
	 * Retorna una fecha con el dia, mes y año indicados y las horas en cero
	 * 
	 * @param day
	 *            dia
	 * @param month
	 *            mes
	 * @param year
	 *            año
	 * @return Calendar fecha sin hora
	 */
	private Calendar getDateNoTimeNoTZ(int day, int month, int year) {

		Calendar date = getDateNoTimeNoTZ(Calendar.getInstance());
		date.set(year, month + 1, day);

		return date;
	}

	/**
	 * Calls getTime on the argument, so unlike the Date overload a null Calendar is not tolerated.
	 */
	private Calendar getDateNoTimeNoTZ(Calendar date) {
		return getDateNoTimeNoTZ(date.getTime());
	}

	/**
	 * Retorna la fecha seteando las horas a las cero
	 * 
	 * @param date
	 *            fecha
	 * @return Calendar fecha sin hora, o null si la fecha es null
	 */
	private Calendar getDateNoTimeNoTZ(Date date) {

		if (date == null) {
			return null;
		}

		Calendar newDate = Calendar.getInstance();
		newDate.setTime(date);
		// truncate returns a new Calendar at the start of the day in the default zone, so 14:35
		// becomes 00:00 of the same day. Clearing ZONE_OFFSET then leaves that field marked as
		// unset.
		newDate = DateUtils.truncate(newDate, Calendar.DAY_OF_MONTH);
		newDate.clear(Calendar.ZONE_OFFSET);

		return newDate;
	}

	/**
	 * Both a null input and a missing MD5 provider give null. The digest is read as a positive
	 * number and written in lowercase hexadecimal, padded with leading zeros to 32 characters.
	 */
	public String getHashMD5(byte[] content) {
		try {
			if (content == null) {
				return null;
			}

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(content);
			BigInteger hash = new BigInteger(1, md.digest());
			return String.format("%032x", hash);
		} catch (NoSuchAlgorithmException ns) {
			// A missing MD5 provider only prints the stack trace. The caller then sends a null
			// hash.
			ns.printStackTrace();
		}
		return null;
	}

	@Override
	public Result send(Medicamento medicamento) throws Exception {
		throw new IllegalAccessError("Unimplemented method!");
	}

	@Override
	public Result send(List<Medicamento> medicamentos) throws Exception {
		throw new IllegalAccessError("Unimplemented method!");
	}

	@Override
	public Result sendSerial(MedicamentoSerie medicamento) throws Exception {
		throw new IllegalAccessError("Unimplemented method!");
	}

	@Override
	public Result sendSerial(List<MedicamentoSerie> medicamentos) throws Exception {
		throw new IllegalAccessError("Unimplemented method!");
	}

	@Override
	public ResultTransaccionesNoConfirmadas getTransaccionesNoConfirmadas() {
		throw new IllegalAccessError("Unimplemented method!");
	}

	@Override
	public ResultTransaccionesNoConfirmadas getTransaccionesNoConfirmadas(String glnOrigen, String glnDestino, Integer intervalo, String remito, String factura) {
		throw new IllegalAccessError("Unimplemented method!");
	}

	@Override
	public Result confirmarRecepcion(List<Long> idsTransaccion, Calendar fechaCreacion) {
		throw new IllegalAccessError("Unimplemented method!");
	}

	@Override
	public Result sendCancelacion(Long idTransaccion) {
		throw new IllegalAccessError("Unimplemented method!");
	}

	@Override
	public Result sendCancelacionParcial(Long idTransaccion, String gtin, String serie) {
		throw new IllegalAccessError("Unimplemented method!");
	}

}
