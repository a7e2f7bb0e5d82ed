package com.brinovik.ftpos.impl.operacion.manager;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaAnularTransferenciaSucursal;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaFactura;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaNotaCredito;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaNotaDebito;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Cierre;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.RecetaPrecioBase;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.contabilidad.modelo.AlicuotasPercepcionIIBBParaJurisdicciones;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.TipoCentroEmision;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class OperacionManager extends SimpleManager<Operacion> implements
		IOperacionManager {

	protected IValorManager valorManager;
	protected IGenericEntidadManager genericEntidadManager;


	protected IImpresionManager impresionManager;
	

	protected ITalonarioManager talonarioManager;

	protected IBasicManager<SituacionIVA> situacionIvaManager;

	protected ILocalSession localSession;
	
	/**
	 * Item amounts that differ from their computed net by more than this are errors, but only when
	 * printing; see validarConsistenciaMontoDescuentos.
	 */
	private final BigDecimal cincuentaCentavos = new BigDecimal("0.50");	

	@Override
	public boolean isCentroEmisionElectronico() {

		EntidadThin centroEmisionThin = localSession.getPuestoVenta().getCentroEmisionThin();
		
		// With no centro de emisión on the puesto de venta, the answer is false. Otherwise it is
		// true only when the tipo's name is exactly "E".
		if (centroEmisionThin != null) {
			Entidad findHeavyById = genericEntidadManager.findHeavyById(centroEmisionThin.getId(), centroEmisionThin.getTipoEntidad());
			TipoCentroEmision tce = ((CentroEmision)findHeavyById).getTipoCentroEmision();
			
			if (tce != null && "E".equals(tce.getNombre())) {
				return true;
			}
		}
		
		return false;
	}


	@Transactional
	private void setDatosAnulador(OperacionValor ov) {
		Operacion operacion = ov.getOperacion();

		Long idTipoOp = operacion.getTipoOperacion().getId();

		if (operacion instanceof OperacionVentaNotaCredito
				|| operacion instanceof OperacionVentaAnularTransferenciaSucursal
				|| TipoOperacion.ID_EMITIR_NOTA_DE_CREDITO_ELECTRONICA_OBRA_SOCIAL.equals(idTipoOp)) {

			Valor valor = ov.getValor();
			String anulacion = valor.getAnulacion();
			if (StringUtils.isBlank(anulacion)) {
				// Only a blank anulación is filled, so a mark already on the valor is kept.
				valor.setAnulacion("R");
			}
		}
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public void setEntidadComprobante(Operacion operacion, Entidad entidad) {

		Valor comprobante = operacion.getComprobante();
		genericEntidadManager.setEntidadValor(comprobante, entidad);

		// The entity is read back from the comprobante so that the steps below use the heavy
		// entity.
		entidad = operacion.getComprobante().getEntidadHeavy();

		// This must run after the entity is set, because it reads the entity from the comprobante
		// to get the IVA situation and the invoice letter.
		actualizarComprobante(operacion);

		if (entidad.isTipoEntidadCliente() || entidad.isTipoEntidadNodo()) {

			for (OperacionValor ov : operacion.getOperacionesValor()) {
				Valor valor = ov.getValor();

				// The comprobante itself is skipped. Only payment forms that belong to a different
				// client or node follow the new entity.
				if (valor != comprobante
						&& (valor.getEntidad().isTipoEntidadCliente() || valor.getEntidad().isTipoEntidadNodo())
						&& valor instanceof AbstractFormaDePago
						&& !valor.getEntidad().equals(entidad)) {

					genericEntidadManager.setEntidadValor(valor, entidad);
				}
			}
		}

	}

	@Transactional
	private void actualizarComprobante(Operacion operacion) {
		Valor comprobante = operacion.getComprobante();
		Entidad entidad = operacion.getComprobante().getEntidadHeavy();
		
		if (entidad != null && entidad.isTipoEntidadEntidadComercial()) {
			EntidadComercial ec = (EntidadComercial) entidad;
			comprobante.setSituacionIVA(getSituacionIVA(ec));
		}
		
		if (operacion instanceof OperacionVentaFactura
				|| operacion instanceof OperacionVentaNotaCredito
				|| operacion instanceof OperacionVentaNotaDebito) {

			if (entidad.isTipoEntidadEntidadComercial()) {
				EntidadComercial ec = (EntidadComercial) entidad;

				Nodo nodoOp = operacion.getNodoCreacion();

				// The seller's IVA situation comes from the operation's creation node when that
				// node has one, otherwise from the session node.
				SituacionIVA situacionIVAPropia = getSituacionIVA((nodoOp != null
						&& nodoOp.getObjSituacionIVA() != null ? nodoOp
						: localSession.getNodoSesion()));
				SituacionIVA situacionIVACliente = getSituacionIVA(ec);

				comprobante.setLetraFactura(valorManager.getLetraFactura(
						situacionIVAPropia, situacionIVACliente,
						comprobante.getComprobante()));
			}
		}

	}

	@Transactional
	private SituacionIVA getSituacionIVA(EntidadComercial entidadComercial) {
		Long idSitIva = 0l;
		if (entidadComercial.getObjSituacionIVA() != null
				&& entidadComercial.getObjSituacionIVA().getId() != null) {
			idSitIva = entidadComercial.getObjSituacionIVA().getId();
		}
		return situacionIvaManager.findById(idSitIva);
	}

	@Transactional
	public void autonumerar(OperacionValor ov, Dispositivo dispositivo)
			throws ValidationException {
		Valor valor = ov.getValor();

		if (valor instanceof Cierre) {
			return;
		}

		Long idTV = valor.getTipoValor().getId();

		if (TipoValor.ID_PROGRAMACION.equals(idTV)) {
			return;
		}

		// "-" makes the codificación non-blank, so the blank-codificación paths below never apply
		// to recetas or card installments.
		if ((TipoValor.ID_RECETA.equals(idTV) || TipoValor.ID_CUOTA_TARJETA
				.equals(idTV)) && StringUtils.isBlank(valor.getCodificacion())) {
			valor.setCodificacion("-");
		}

		// Si el dispositivo no numera, se acepta el número ya cargado
		// en la forma de pago.
		boolean dispositivoNumera = impresionManager.isAutonumeraValor(
				valor.getTipoValor(), dispositivo);

		boolean tipoEmisionELECTRONICA = ov.getOperacion().getTipoOperacion()
				.isTipoEmisionELECTRONICA();

		// Electronic emission always counts as device-numbered. A valor that is not INGRESADO
		// overrides this and is never device-numbered.
		if (tipoEmisionELECTRONICA) {
			dispositivoNumera = true;
		}

		if (!valor.isEstadoINGRESADO()) {

			dispositivoNumera = false;
		}

		boolean vieneDeTemporal = (valor.getEstadoOrigen() != null && valor
				.getEstadoOrigen().isTemporal());

		if (dispositivoNumera) {
			// A factura coming from a temporal keeps its previous resumen number and its old
			// codificación as the origin number, then gets the default codificación. No talonario
			// is used when the device numbers.
			if (vieneDeTemporal && valor instanceof Factura
					&& valor.hasCodificacion()) {
				valor.setNumeroResumenPrevio(valor.getNumeroResumen());
				((Factura) valor).setNroComprobanteOrigen(valor
						.getCodificacion());
				valor.setCodificacionNroCpbteDefault();

				return;
			} else if (StringUtils.isBlank(valor.getCodificacion())) {
				valor.setCodificacionNroCpbteDefault();

				return;
			}
		} else if (valor.hasCodificacion()) {
			if (ov.getComprobante()
					&& vieneDeTemporal
					&& valor.isEstadoINGRESADO()
					&& valor instanceof Factura) {
				valor.setNumeroResumenPrevio(valor.getNumeroResumen());
				((Factura) valor).setNroComprobanteOrigen(valor
						.getCodificacion());
			} else {
				return;
			}
		}

		TipoOperacion tipoOperacao = null;

		// The tipo de operación is passed to the talonario lookup only under this parameter and
		// only for nota manual or venta con ticket temporal. In every other case it stays null.
		if (Parametro.getManagerInstance().getUsaTouchAndSaleBrasil()) {

			tipoOperacao = ov.getOperacion().getTipoOperacion();

			if (tipoOperacao.getId().equals(TipoOperacion.ID_NOTA_MANUAL) || tipoOperacao.getId().equals(TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL)) {
				// informo el tipo operacao
			} else {
				// limpa
				tipoOperacao = null;
			}
		}

		// modificar el comprobante o actualizar el resumen flag de
		// temporales
		boolean puedeReNumerar = ov.getComprobante()
				|| StringUtils.isBlank(valor.getCodificacion()) ? true : false;

		// The talonario is applied only when the device does not number, and only to the
		// comprobante or to a valor with a blank codificación.
		if (!puedeReNumerar || dispositivoNumera) {
			return;
		}

		Talonario talonario = talonarioManager.getTalonario(valor, tipoOperacao);

		// These three types always get setAplicacionTalonario(false, true). Other types get (true,
		// true) only when no value is set yet, so an earlier choice is preserved.
		if (TipoValor.ID_RENDICION_CAJA.equals(idTV)
				|| TipoValor.ID_NOTA_DE_ANULACION.equals(idTV)
				|| TipoValor.ID_RDP_PEDIDO.equals(idTV)) {
			valor.setAplicacionTalonario(false, true);
		} else { // si esta en NULL
			if (valor.getAplicacionTalonarioValor() == null) {
				valor.setAplicacionTalonario(true, true);
			}
		}

		boolean autonumeroOk = talonarioManager.aplicarTalonario(valor,talonario);
		// A successfully numbered nota de anulación gets the "ROLLBACK-" prefix, and the prefixed
		// code is copied to its comprobante.
		if (TipoValor.ID_NOTA_DE_ANULACION.equals(idTV)
				&& autonumeroOk == true) {
			valor.setCodificacion("ROLLBACK-" + valor.getCodificacion());
			valor.getComprobante().setCodificacion(valor.getCodificacion());
		}
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public String getErrors(Operacion operacion, StringBuffer advertencias,
			StringBuffer erroresInconsistencia, Set<ItemValor> itemsInconsistentes, Boolean imprime) {

		// All validators append to the same buffers, so their order here is the order of the
		// messages. An empty result means no errors; warnings go to advertencias.
		StringBuffer errores = new StringBuffer();

		validarEntidades(operacion, errores);
        validarEntidadComprobante(operacion, errores, advertencias, imprime);
		validarItemsComprobante(operacion, errores, advertencias, imprime);
        validarConsistenciaItemsModificadores(operacion, errores, erroresInconsistencia, itemsInconsistentes);
		validarLimitesComprobante(operacion, errores);
		validarFormasDePago(operacion, errores, advertencias,
				erroresInconsistencia, itemsInconsistentes);
		validarIntegridadOperacion(operacion, errores, advertencias);
		validarDatosComprobante(operacion, errores);
		validarAjustePorRedondeo(operacion, errores, advertencias);
		validarNodo(operacion, errores);
		// Validación Percepción y Retención de IIBB (búsqueda de conceptos de Percepción IIBB):
		validarConceptos(operacion, errores);
		validarConsistenciaConceptos(operacion, errores);
		// Validación errores percepcion IIBB por jurisdiccion
		validaConceptosPercepcionIIBB(operacion, errores);
		// Validación Convenios
		validarItemsConvenios(operacion, errores, advertencias);
		// Validar consistencia montos en descuentos.
		validarConsistenciaMontoDescuentos(operacion, errores, advertencias, imprime);		

		return errores.toString().trim();
	}


	private void validaConceptosPercepcionIIBB(Operacion operacion, StringBuffer errores) {
		// Busco conceptos que son candidatos a recalclar su monto por error en el padron de los percepcion IIBB
		List<ValorConcepto> conceptosParaValidar = operacion.getComprobante().buscarValoresConcepto(ConceptoBase.IDS_CONCEPTOS_PARA_RECALCULAR_PERCEPCION_IIBB);
		if (CollectionUtils.isEmpty(conceptosParaValidar)) {
			return;
		}
		
		// Si encuentro percepciones IIBB la candidatas a recalcular voy a buscar si el padron puede fallar para ese cuit.
		EntidadComercial cliente = (EntidadComercial) operacion.getComprobante().getEntidadHeavy();
		AlicuotasPercepcionIIBBParaJurisdicciones alicuotasPercIIBB = cliente.getAlicuotasPercepcionIIBBParaJurisdicciones();
		// Las percepciones IIBB con error en el padron que sigan editables deben bloquearse, sino no permito grabar la operación
		StringBuffer sbConceptosParaBloquear = new StringBuffer();
		for (ValorConcepto vc : conceptosParaValidar) {
			Long idConcepto = vc.getSubTipoValorCpto().getConcepto().getId();
			// The total concept is skipped; only the per-jurisdiction concepts are checked.
			if (ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL.equals(idConcepto)) {
				continue;
				//Me ocupo de las jurisdicciones.
			}
			
			Integer jurisdiccion = vc.getSubTipoValorCpto().getCodigo();
			// A concept is flagged only when its jurisdiction code is set, the padrón reports an
			// error for that jurisdiction, and the formula is still editable.
			if (jurisdiccion == null || !alicuotasPercIIBB.isErrorPercepcionIIBB(jurisdiccion) || !vc.esEditable()) {
				continue;
			}
			
			sbConceptosParaBloquear.append("'"+vc.getSubTipoValorCpto().getNombre()+"'") .append(" ");
		}
		
		if (sbConceptosParaBloquear.length() > 0) {
			errores.append("Debe bloquear las fórmulas e ingresar los datos manualmente para: ")
				.append(sbConceptosParaBloquear.toString())
				.append(".\n");
		}
	}
	
	private void validarConsistenciaMontoDescuentos(
			Operacion operacion, StringBuffer errores, StringBuffer advertencias,Boolean imprime) {
		
		Valor comprobante = operacion.getComprobante();
		for (ItemValor iv : comprobante.getItemsValor()) {
			BigDecimal totalNeto = iv.getTotalNeto();
			// Every mismatch is logged, whatever its size.
			if (BigDecimalUtils.notEquals(totalNeto, iv.getMonto())) {
				StringBuffer sb = new StringBuffer();
				sb.append("El precio unitario por la cantidad menos los descuentos: ")
				.append(ApplicationConfigurationsFormatters.formatDecimal(totalNeto))
					.append(" no coincide con el monto del ítem #")
					.append(iv.getNumeroOcurrencia())
					.append(": ").append(ApplicationConfigurationsFormatters.formatDecimal(iv.getMonto()));
				logger.warn(sb.toString());
				// Lanzar error SOLO si estoy imprimiendo con diferencia mayor a 50 ctvs.
				if (imprime) {
					// A null item amount counts as zero. For example, a net of 100.00 against a
					// monto of 99.40 differs by 0.60 and is an error, while 99.60 differs by 0.40
					// and is only logged.
					BigDecimal montoItem = iv.getMonto() != null ? iv.getMonto() : BigDecimal.ZERO;
					BigDecimal diferencia = totalNeto.subtract(montoItem).abs();
					if (BigDecimalUtils.biggerThan(diferencia, cincuentaCentavos)) {
						agregarMensaje(true, "Inconsistencias totales", sb.toString(), errores, advertencias);
					}
				}
			}
		}
		
	}


	/**
	 * @param operaciones
	 * @param validacion
	 */
	@Override
	public void validarAlivioCaja(List<Operacion> operaciones, ValidationException validacion) {
		// The check runs only with an open rendición and when at least one of the two thresholds
		// is positive.
		if (localSession.getRendicion() != null) {
			BigDecimal montoAvisoAlivioCaja = Parametro.getManagerInstance().getMontoAvisoAlivioCaja();
			BigDecimal montoBloqueoAlivioCaja = Parametro.getManagerInstance().getMontoBloqueoAlivioCaja();
			if (BigDecimalUtils.positive(montoAvisoAlivioCaja) || BigDecimalUtils.positive(montoBloqueoAlivioCaja)) {
				BigDecimal nuevoMonto = BigDecimal.ZERO;
				for (Operacion operacion : operaciones) {
					for (OperacionValor ov : operacion.getOperacionesValor()) {
						// Only cash-like valores count: billetes, vuelto, rendición de vuelto and
						// envío de caja, and only with a positive amount.
						if (!(ov.getValor() instanceof Billete)
							&& !(TipoValor.ID_VUELTO.equals(ov.getValor().getTipoValor().getId()))
							&& !(TipoValor.ID_REND_VUELTO.equals(ov.getValor().getTipoValor().getId()))
							&& !(TipoValor.ID_ENVIO_DE_CAJA.equals(ov.getValor().getTipoValor().getId()))) {
							continue;
						} 
						if (!BigDecimalUtils.positive(ov.getValor().getMontoPrincipal())) {
							continue;
						}
						TipoOperaValor tipoOperaValor =
								getTipoOperacionManager().findTipoOperaValor(ov.getValor().getTipoValor(), operacion.getTipoOperacion());
						if (tipoOperaValor != null && (TipoOperacion.AUMENTA.equals(tipoOperaValor.getModificaSaldo()) 
								|| TipoOperacion.AUMENTA_NEW.equals(tipoOperaValor.getModificaSaldo()))) {
							// Increases add to the running total. Decreases only set a negative
							// saldoEfectivoTemp and are not subtracted. saldoEfectivoTemp is
							// overwritten per valor, so the last counted valor wins.
							nuevoMonto = nuevoMonto.add(ov.getValor().getMontoPrincipal());
							operacion.setSaldoEfectivoTemp(ov.getValor().getMontoPrincipal());
						} else if (tipoOperaValor != null && (TipoOperacion.DISMINUYE.equals(tipoOperaValor.getModificaSaldo()) 
								|| TipoOperacion.DISMINUYE_NEW.equals(tipoOperaValor.getModificaSaldo()))) {
							operacion.setSaldoEfectivoTemp(ov.getValor().getMontoPrincipal().negate());
						}
					}
				}
				boolean esCajaEncargado = esCajaEncargado();
				if (BigDecimalUtils.positive(nuevoMonto)) {
					BigDecimal nuevoSaldoTotal = localSession.getSaldoActualEfvo().add(nuevoMonto);
					// The hard block compares the saldo before this operation. For example, with a
					// block threshold of 10000 and a saldo of 11000, a non-encargado gets an
					// error. With a saldo of 9000 plus 2000 new, the new total passes the block
					// threshold but only a popup is shown.
					if (BigDecimalUtils.biggerThan(localSession.getSaldoActualEfvo(), montoBloqueoAlivioCaja)) {
						if (!esCajaEncargado) {
							StringBuffer sb = new StringBuffer();
							sb.append(MessagesManager.tra("@@CashierReliefBlock"));
							validacion.addError(new ValidationException(MessagesManager.tra("@@CashierRelief"),
												new Exception(sb.toString())));
						}
						return;
					} 
					if (BigDecimalUtils.biggerThan(nuevoSaldoTotal, montoBloqueoAlivioCaja)) {
						if (!esCajaEncargado) {
							// The popup goes on the first operation. The list is not empty here,
							// because a positive total needs at least one counted valor.
							operaciones.get(0).addWarningPopUp(MessagesManager.tra("@@CashierReliefBlock"));
						}
						return;
					}
					// For example, with a warning threshold of 5000, a saldo of 4000 plus 2000 new
					// gives 6000 and shows the warning. A caja encargado is never blocked or
					// warned.
					if (BigDecimalUtils.biggerThan(nuevoSaldoTotal, montoAvisoAlivioCaja) && !esCajaEncargado) {
						operaciones.get(0).addWarningPopUp(MessagesManager.tra("@@CashierReliefWarining"));
						return;
					}
				}
			}
		} 
	}

	private boolean esCajaEncargado() {
		boolean soyEncargado = false;
		try {
			PuestoVentaThin pv = localSession.getPuestoVenta();
			if (pv != null && pv.getCajaThin() != null){
				Caja caja = genericEntidadManager.findHeavyById(Caja.class, pv.getCajaThin().getId());
				if (caja != null) {
					soyEncargado = Caja.ENCARGADO.equals(caja.getCodigoTipoCaja());
				}
			}
		} catch (Exception e) {
			// Any lookup failure treats the caja as non-encargado, so the relief restrictions
			// still apply.
			logger.warn("Consulta si caja encargado (si hay error, devuelve false): ", e);
		}
		return soyEncargado;
	}


	/**
	 * Verifica si los montos de las formas de pago de la operación
	 * coinciden con el monto del comprobante.
	 * 
	 * @param operacion
	 * @param errores
	 * @param advertencias
	 */
	protected void validarIntegridadOperacion(Operacion operacion,
			StringBuffer errores, StringBuffer advertencias) {
		Long idTipoOperacion = operacion.getTipoOperacion().getId();

		// These operation types carry no payments to reconcile against the comprobante.
		if (TipoOperacion.ID_ENTREGAR_VALE.equals(idTipoOperacion)
				|| TipoOperacion.ID_RETIRAR_VALE.equals(idTipoOperacion)
				|| TipoOperacion.ID_EMITIR_REMITO.equals(idTipoOperacion)
				|| TipoOperacion.ID_EMITIR_ENCARGO_A_CLIENTE.equals(idTipoOperacion)
				|| TipoOperacion.ID_EMITIR_ENCARGO_INTERNO.equals(idTipoOperacion)
				|| TipoOperacion.ID_EMITIR_ENCARGO_POR_DEMANDA_NO_SATISFECHA.equals(idTipoOperacion)
				|| TipoOperacion.ID_IGNORAR_CANASTO.equals(idTipoOperacion)
				|| TipoOperacion.ID_EMITIR_EVENTO.equals(idTipoOperacion)) {
			return;
		}

		List<BigDecimal> montosFdP = new ArrayList<BigDecimal>();
		BigDecimal montoAcumuladoFP = BigDecimal.ZERO;

		boolean anulador = operacion.getComprobante().isAnulador();

		for (OperacionValor ov : operacion.getOperacionesValor()) {

			boolean anulado = ov.getValor().isAnulado();

			// The comprobante's own line is excluded. In an anulador, valores already anulados are
			// also excluded.
			if (!ov.getComprobante() && (!anulador || (anulador && !anulado))) {
				// Only convenios and retention certificates are summed, and RecetaPrecioBase
				// convenios are left out.
				if ((ov.getValor() instanceof Convenio || TipoValorBase.isTipoValorCertificadoRetencion(ov.getValor().getTipoValor().getId()))
						&& !(ov.getValor() instanceof RecetaPrecioBase)) {

					BigDecimal montoPrincipal = ov.getValor().getMontoPrincipal();
					
					montoAcumuladoFP = montoAcumuladoFP.add(montoPrincipal);
					montosFdP.add(montoPrincipal);
				}
			}
		}

		BigDecimal montoPrincipalCpte = operacion
				.getComprobante().getMontoPrincipal();
		if (BigDecimalUtils.notEquals(montoPrincipalCpte,montoAcumuladoFP)) {

			boolean soloAdvertencia = isAnulacionDeComprobante(operacion); 
			
			StringBuffer sb = new StringBuffer();

			sb.append("La suma de los montos de los convenios y formas de pago: ")
			.append(montosFdP)
			.append(" no coincide con el monto total del comprobante: ")
			.append(montoPrincipalCpte);
			
			logger.error(sb.toString());
			
			// A mismatch is an error, downgraded to a warning when isAnulacionDeComprobante holds.
			agregarMensaje(!soloAdvertencia, "Formas de Pago", sb.toString(), errores, advertencias);

		}
	}

}
