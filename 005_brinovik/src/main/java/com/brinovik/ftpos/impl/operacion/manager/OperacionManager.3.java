package com.brinovik.ftpos.impl.operacion.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.irsa.manager.IIrsaManager;
import com.brinovik.ftpos.irsa.manager.IrsaManager;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.IOperacionValorManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Anulador;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.producto.modelo.ReglaPreparacion;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionInterceptor;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class OperacionManager extends SimpleManager<Operacion> implements IOperacionManager {

	protected IOperacionValorManager operacionValorManager;
	protected IValorManager valorManager;
	protected IItemValorManager<ItemValor> itemValorManager;
	protected IImpresionManager impresionManager;
	private IBasicManager<FacturaElectronica> facturaElectronicaManager;
	@Autowired
	private IIrsaManager irsaManager;
	protected ILocalSession localSession;

	@FunctionalInterface
	private interface PasoDeEventos {
		void ejecutar(Operacion operacion) throws Exception;
	}

	private void actualizarCodificacionCuentaCorriente(Operacion operacion) {
		Valor comprobante = operacion.getComprobante();
		String codificacion = comprobante.getCodificacion();

		if (codificacion == null || comprobante.isCodificacionNroCpbteDefault()
				|| !(comprobante instanceof Factura)) {
			return;
		}

		String tipoComprobante = comprobante.getTipoValor().getCodigoIva();
		String letraComprobante = comprobante.getLetraFactura();

		// A blank letter becomes one space, so the type and the number always stay separated. For
		// example, type "T", letter "B" and number "0001-00000042" give "T B0001-00000042"; with a
		// blank letter they give "T  0001-00000042".
		if (StringUtils.isBlank(letraComprobante)) {
			letraComprobante = " ";
		}

		Collection<Valor> valoresCtaCte = new ArrayList<Valor>();

		for (OperacionValor opVal : operacion.getOperacionesValor()) {
			Valor valor = opVal.getValor();

			if (IDS_TV_CC.contains(valor.getTipoValor().getId())) {
				boolean registrarCodificacion = false;

				// When the comprobante is an anulador, only the current-account values that are
				// themselves anuladores are recoded; otherwise every current-account value is.
				if (!operacion.getComprobante().isAnulador()) {
					registrarCodificacion = true;
				}

				if (operacion.getComprobante().isAnulador() && valor.isAnulador()) {
					registrarCodificacion = true;
				}

				if (registrarCodificacion) {
					valor.setCodificacion(
							tipoComprobante + " " + letraComprobante + codificacion);
					valoresCtaCte.add(valor);
				}
			}
		}

		// A failed save is only logged. The codification set in memory stays on the values and no
		// exception reaches the caller.
		try {
			valorManager.save(valoresCtaCte);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void guardarEventosAInformar(List<Operacion> operaciones) throws ValidationException {
		// Stops at the first operation whose steps condemned the transaction, so the remaining
		// operations get no events at all.
		for (Operacion operacion : operaciones) {
			boolean transaccionViva = informarEventosDe(operacion);

			if (!transaccionViva) {
				return;
			}
		}
	}

	/**
	 * The && chain short-circuits: as soon as a step leaves the transaction rollback-only, the
	 * later steps are skipped, because anything they wrote would be discarded anyway.
	 */
	private boolean informarEventosDe(Operacion operacion) {
		return ejecutarPaso(operacion, "saveImpresiones", impresionManager::saveImpresiones)
				&& ejecutarPaso(operacion, "saveEventoAFIP", this::saveEventoAFIP)
				&& ejecutarPaso(operacion, "saveEventosCuponPreparacionYRobots",
						this::saveEventosCuponPreparacionYRobots)
				&& ejecutarPaso(operacion, "saveEventoValidadorIRSA", this::saveEventoValidadorIRSA);
	}

	private void trazarEntradaAlGrabado(String metodo, Operacion operacion) {
		// The guard avoids building the message when debug logging is off. Failures while
		// describing the operation are ignored.
		if (!logger.isDebugEnabled()) {
			return;
		}

		try {
			logger.debug(metodo + "(" + idTipoOperacionDe(operacion) + ", " + codificacionDe(operacion)
					+ ")");
		} catch (Exception e) {
			// la traza de depuracion no debe interrumpir el grabado
		}
	}

	/**
	 * Runs one event step and reports whether the following steps may still run. A failure inside
	 * the step is logged and swallowed, so it only stops the chain if it left the transaction
	 * marked rollback-only.
	 */
	private boolean ejecutarPaso(Operacion operacion, String paso, PasoDeEventos ejecucion) {
		try {
			ejecucion.ejecutar(operacion);
		} catch (Exception e) {
			// Describing the operation can itself fail, so the fallback logs only the step name
			// with the original exception.
			try {
				logger.error("Excepcion en " + paso + " " + idTipoOperacionDe(operacion) + " "
						+ e.getMessage(), e);
			} catch (Exception describir) {
				logger.error("Excepcion en " + paso, e);
			}
		}

		// If the rollback state cannot be read, the step counts as not condemned and the chain
		// goes on.
		try {
			return !seDescartaElResto(operacion, paso);
		} catch (Exception e) {
			// si no se logra establecer si la transaccion quedo condenada se sigue de largo
			logger.error("No se pudo determinar si la transacción quedó condenada en " + paso, e);
			return true;
		}
	}

	private static String mensajeDelCorte(String paso) {
		return "La transacción quedó marcada para rollback en " + paso + ": se descartan los eventos ya"
				+ " escritos y no se ejecutan los pasos siguientes";
	}

	private static String codificacionDe(Operacion operacion) {
		Valor comprobante = operacion.getComprobante();
		String codificacion = comprobante != null ? comprobante.getCodificacion() : null;
		return StringUtils.isBlank(codificacion) ? "un comprobante sin numerar" : codificacion;
	}

	private static String idTipoOperacionDe(Operacion operacion) {
		TipoOperacion tipoOperacion = operacion.getTipoOperacion();
		return tipoOperacion != null ? String.valueOf(tipoOperacion.getId()) : "sin tipo de operación";
	}

	private boolean seDescartaElResto(Operacion operacion, String paso) {
		if (!isRollbackOnly()) {
			return false;
		}

		try {
			logger.warn(mensajeDelCorte(paso) + " de " + codificacionDe(operacion) + ".");
		} catch (Exception e) {
			logger.warn(mensajeDelCorte(paso) + ".", e);
		}

		return true;
	}

	protected boolean isRollbackOnly() {
		// currentTransactionStatus() throws when no interceptor-managed transaction is bound, so
		// the active-transaction check has to come first. The call can still throw for a
		// transaction opened outside the interceptor, and ejecutarPaso catches that.
		if (TransactionSynchronizationManager.isActualTransactionActive()
				&& (TransactionInterceptor.currentTransactionStatus().isRollbackOnly())) {
			return true;
		}
		return false;
	}

	private void saveEventoValidadorIRSA(Operacion operacion) {
		Valor comprobante = operacion.getComprobante();
		// The configuration check comes first, so when the validator is not configured the
		// operation type, value type and state are never read.
		if (!irsaManager.isValidadorIrsaConfigurado()) {
			return;
		}
		if (!IrsaManager.OPERACIONES_PERMITIDAS.contains(operacion.getTipoOperacion().getId())) {
			return;
		}
		if (!IrsaManager.VALORES_PERMITIDOS.contains(comprobante.getTipoValor().getId())) {
			return;
		}
		if (IrsaManager.ESTADOS_NO_PERMITIDOS.contains(comprobante.getEstado().getId())) {
			return;
		}
		saveEventoMotor(operacion, FacturaElectronica.COD_MOTOR_IRSA);
	}
	private void saveEventosCuponPreparacionYRobots(Operacion operacion) {
		// A null preparar flag counts as true; only an explicit false skips preparation.
		if (BooleanUtils.isNotFalse(operacion.isPreparar())
		&& operacionAplicaPreparacion(operacion)) {
			
			boolean isVenta = isOperacionVenta(operacion);
			boolean isAnulacion = isOperacionAnulacion(operacion);
			boolean isAnulacionTemporal = isOperacionAnulacionTemporal(operacion);
			boolean isTemporal = operacion.getComprobante().isEstadoTEMPORAL();
			boolean isRescateTemporal = operacion.isRescateTemporal();

			// Se definen las reglas que sacan datos, teniendo en cuenta que predominan las devoluciones.
			short[] motores = null;
			// A return emits only the refund-coupon rule; any other operation emits both the
			// preparation-coupon and the robot rules. Each rule is then checked on its own.
			if (operacion.isAnulacion()) {
				motores = new short[] {ReglaPreparacion.TIPO_REGLA_CUPON_DEVOLUCION};
			} else {
				motores = new short[] {
						ReglaPreparacion.TIPO_REGLA_CUPON_PREPARACION,
						ReglaPreparacion.TIPO_REGLA_ROBOT_PREPARACION};
			}

			// Validación por regla según el tipo de cierre y su correspondiente generación de electrónica para el canal.
			for (short motor : motores) {
				boolean generarEvento = debeGenerarEventoPorReglaSegunTipoCierre(motor, isTemporal, 
						isRescateTemporal, isVenta, isAnulacion, isAnulacionTemporal);
				if (generarEvento) {
					saveElectronica(operacion, motor);
				}
			}
		}
	}

	private boolean isOperacionVenta(Operacion operacion) {
		// The list is rebuilt on every call; membership is by the operation type id.
		List<Long> idsOperacionesVenta = Arrays.asList(
				TipoOperacion.ID_VENTA_CON_TICKET_POS,
				TipoOperacion.ID_VENTA_CON_TICKET_ENVIO_DOMICILIO_POS,
				TipoOperacion.ID_VENTA_CON_FACTURA_POS,
				TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS,
				TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME,
				TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_MIPYME);
		return idsOperacionesVenta.contains(operacion.getTipoOperacion().getId());
	}

	private boolean isOperacionAnulacion(Operacion operacion) {
		List<Long> idsOperacionesAnulacion = Arrays.asList(
				TipoOperacion.ID_NOTA_DE_CREDITO_POS,
				TipoOperacion.ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_POS,
				TipoOperacion.ID_NOTA_DE_CREDITO_MIPYME,
				TipoOperacion.ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_MIPYME);
		return idsOperacionesAnulacion.contains(operacion.getTipoOperacion().getId());
	}

	private boolean isOperacionAnulacionTemporal(Operacion operacion) {
		List<Long> idsOperacionesAnulacion = Arrays.asList(
				TipoOperacion.ID_IGNORAR_VENTA_CON_TICKET_TEMPORAL_PENDIENTE,
				TipoOperacion.ID_IGNORAR_VENTA_CON_FACTURA_TEMPORAL_PENDIENTE,
				TipoOperacion.ID_IGNORAR_TRANSFERENCIA_POS_TEMPORAL_PENDIENTE);
		return idsOperacionesAnulacion.contains(operacion.getTipoOperacion().getId());
	}

	private boolean debeGenerarEventoPorReglaSegunTipoCierre(short motor, boolean isTemporal, boolean isRescateTemporal,
			boolean isVenta, boolean isAnulacion, boolean isAnulacionTemporal) {
		// An annulment counts as a definitive close even when the comprobante is temporary, and as
		// a first emission even on a temporary rescue.
		boolean generarEventoPorCierreDefinitivo =
				(!isTemporal || isAnulacion)
				&& existeReglaSegunCierre(motor, FacturaElectronica.TIPO_CIERRE_DEFINITIVO);
		
		boolean generarEventoPorCierreTemporal =
				isTemporal
				&& existeReglaSegunCierre(motor, FacturaElectronica.TIPO_CIERRE_TEMPORAL);
		
		boolean generarEventoPorAnulacionTemporal =
				isAnulacionTemporal
				&& existeReglaSegunCierre(motor, FacturaElectronica.TIPO_CIERRE_DEFINITIVO);
		
		boolean generarEventoPorCierrePrimeraEmision =
				(!isRescateTemporal || isAnulacion)
				&& existeReglaSegunCierre(motor, FacturaElectronica.TIPO_CIERRE_PRIMERA_EMISION);
		
		boolean generarEventoPorCierreVenta =
				(isVenta || isAnulacion)
				&& existeReglaSegunCierre(motor, FacturaElectronica.TIPO_CIERRE_VENTA);
		
		// True when at least one close type both applies and has a rule for this motor.
		if (!generarEventoPorCierreDefinitivo && !generarEventoPorCierreTemporal
				&& !generarEventoPorCierrePrimeraEmision && !generarEventoPorCierreVenta
				&& !generarEventoPorAnulacionTemporal) {
			return false;
		}
		return true;
	}

	private void saveEventoAFIP(Operacion operacion) {
		// Temporary or pending comprobantes, and operation types that are not electronically
		// issued, get no electronic-invoice event.
		boolean noCrearElectronica = operacion.getComprobante().isEstadoTEMPORAL()
				|| operacion.getComprobante().isEstadoPENDIENTE()
				|| !operacion.getTipoOperacion().isTipoEmisionELECTRONICA();

		if (noCrearElectronica) {
			return;
		}
		saveElectronica(operacion);
	}

	/**
	 * Genera el evento de factura electronica
	 */
	@Transactional
	private void saveElectronica(Operacion operacion) {
		saveElectronica(operacion, null);
	}

	@Transactional
	private boolean saveElectronica(Operacion operacion, Short codigoMotorDeEventos) {
		OperacionValorBase ovb = operacion.getOperacionValorComprobante();
		FacturaElectronica fe = new FacturaElectronica(ovb);
		fe.setCodigoMotorDeEventos(codigoMotorDeEventos);
		CommonDataProvider.getInstance().setCommonData(fe);
		
		try {
			facturaElectronicaManager.save(fe);
			return true;
		} catch (ValidationException e) {
			logger.info(e);
			return false;
		}
	}

	protected void setTZValues(Operacion operacion, EventoTrazabilidad tz, boolean esTrazable) {
		// The state is filled only when it is still empty and the item is traceable: "C" for an
		// Anulador comprobante, "A" otherwise.
		if (tz.getEstado() == null && esTrazable) {
			tz.setEstado(operacion.getComprobante() instanceof Anulador ? "C" : "A");
		}
		tz.setOperacion(operacion);

		// Cuit
		Nodo nodoSesion = localSession.getNodoSesion();
		String cuit = nodoSesion.getCuitSoloNumeros();
		if (isCuitValido(cuit)) {
			tz.setCuit(cuit);
		}
	}

	private boolean isCuitValido(String cuit) {
		// se acepta un cuit de hasta 11 caracteres
		if (StringUtils.length(cuit) <= 11) {
			return true;
		}
		return false;
	}

	/**
	 * Inserta los eventos de trazabilidad asociados a los items de la operacion.
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	private void saveTrazabilidad(Operacion operacion, Map<UnidadTrazable, Boolean> utAlreadyPersisted)
	throws ValidationException {
		Valor comprobante = operacion.getComprobante();
		boolean esEmitirVale = operacion.getTipoOperacion().isTipoOperacionEmitirVale();
		boolean esEntregarORetirarVale = (operacion.getTipoOperacion() != null) &&
				(TipoOperacion.ID_ENTREGAR_VALE.equals(operacion.getTipoOperacion().getId()) ||
				TipoOperacion.ID_RETIRAR_VALE.equals(operacion.getTipoOperacion().getId()));

		// Valor principal: los items de valor
		for (ItemValor itemValor : comprobante.getItemsValor()) {
			ItemValor ivVta = itemValorManager.obtenerItemComprobanteVale(itemValor);

			// Si es una emisión de vale no se generan evento en el item
			//  se generan en el puesto de venta para el vale generado.
			if (!esEmitirVale) {
				// Si es producto se debe validar que sea trazable
				boolean esTrazable = valorManager.getPrototipoCoreManager().isProductoTrazablePorUnidad(itemValor, operacion.getTipoOperacion(), comprobante.getSubTipoValor());

				// Los items que provienen de un vale tienen sus eventos de trazabilidad asociados con ivVta
				Set<EventoTrazabilidad> eventosTrazabilidad = ivVta != null ?
						ivVta.getEventosTrazabilidad() :
						itemValor.getEventosTrazabilidad();
				if (isInitialized(eventosTrazabilidad)) {
					for (EventoTrazabilidad et : eventosTrazabilidad) {
						CommonDataProvider.getInstance().setCommonData(et);
						setTZValues(operacion, et, esTrazable);
					}
				}
			}

			// Runs for voucher issues too; only the completion of the events above is skipped for
			// them.
			itemValorManager.saveTrazabilidad(itemValor, utAlreadyPersisted);

			// Si es una entrega o retiro de vale se generan eventos en el item viejo.
			//  (el vale emitido en el puesto de venta)
			if (esEntregarORetirarVale && ivVta != null) {
				itemValorManager.saveTrazabilidad(ivVta, utAlreadyPersisted);
			}

		}

		// Valores relacionados:
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			// The comprobante's own items were handled above, and annulled values are left out.
			if (!comprobante.equals(valor) && !valor.isAnulado()) {
				for (ItemValor itemValor : valor.getItemsValor()) {
					// No es necesario invocar al prototipoCoreManager
					// porque de todas formas los eventos se graban sólo si existen.
					if (itemValor.getEventosTrazabilidad().size() > 0) {
						itemValorManager.saveTrazabilidad(itemValor, utAlreadyPersisted);
					}
				}
			}
		}

	}

	@Override
	@Transactional
	public boolean saveEventoMotor(Operacion operacion, Short codigoMotorDeEventos) {
		return saveElectronica(operacion, codigoMotorDeEventos);
	}

	public void prepararParaImpresion(OperacionValor ov) throws ValidationException {

		// The device is resolved and assigned before any early return, so it is set even when
		// numbering is skipped.
		Dispositivo dispositivo = fillDispositivo(ov);

		Valor valor = ov.getValor();
		if (loNumeraElPuestoMotor(ov)) {
			return;
		} else if (valor instanceof Factura) {
			Factura factura = (Factura) valor;
			boolean suprimirLiquidacionConcomitante = factura.isConcomitante();
			if (suprimirLiquidacionConcomitante) {
				return;
			}
		}

		// Numbers the value when it has no codification yet, or when this link marks it as the
		// comprobante, even if it is already numbered.
		if (valor.getCodificacion() == null || ov.getComprobante()) {
			autonumerar(ov, dispositivo);
		}
	}

	private boolean loNumeraElPuestoMotor(OperacionValor ov) {
		EstadoValor estadoDestino = ov.getEstado();
		boolean quedaNoCreado = estadoDestino != null && estadoDestino.is(EstadoValor.NO_CREADO);
		// A value headed for NO_CREADO whose codification is empty but not null is not numbered
		// here.
		if (quedaNoCreado && "".equals(ov.getValor().getCodificacion())) {
			return true;
		}
		return false;
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public void fillOperacionesValor(Collection<Operacion> operaciones) {
		Map<Operacion, List<OperacionValor>> map = operacionValorManager.findPorOperaciones(operaciones);
		for (Operacion operacion : operaciones) {
			// Null entries are skipped without error.
			if (operacion == null) {
				continue;
			}

			// Operations missing from the map get an empty set instead of keeping their previous
			// collection. The LinkedHashSet keeps the order returned by findPorOperaciones.
			List<OperacionValor> ovList = map.get(operacion);

			evict(operacion);

			if (ovList != null) {
				operacion.setOperacionesValor(new LinkedHashSet<OperacionValor>(ovList));
			} else {
				operacion.setOperacionesValor(new LinkedHashSet<OperacionValor>());
			}

			evict(operacion);
		}
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public void fillOperacionesValorComprobantes(Collection<? extends Operacion> operaciones) {
		List<Valor> comprobantes = new ArrayList<Valor>(operaciones.size());

		for (Operacion operacion : operaciones) {
			// A null comprobante is passed on as it is; every value is loaded in one call.
			comprobantes.add(operacion.getComprobante());
		}

		valorManager.fillOperacionesValor(comprobantes);
	}

	@Transactional
	private Dispositivo fillDispositivo(OperacionValor ov) {
		TipoOperacion tipoOperacion = ov.getOperacion().getTipoOperacion();
		Valor valor = ov.getValor();
		TipoValor tipoValor = valor.getTipoValor();

		PuestoVentaThin puestoVenta = localSession.getPuestoVenta();
		Dispositivo dispositivo = impresionManager.getDispositivo(puestoVenta, tipoOperacion, tipoValor);

		// With no device found, the value keeps whatever device it already had; callers must
		// handle a null return.
		if (dispositivo != null) {
			valor.setDispositivoImpresion(dispositivo);
		}

		return dispositivo;
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public void fillDispositivo(Operacion operacion) {
		if (operacion == null) {
			return;
		}

		for (OperacionValor ov : operacion.getOperacionesValor()) {
			fillDispositivo(ov);
		}
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void reimprimir(Operacion operacion) throws ValidationException {
		// The printouts are gathered from the original operation before the reprint operation is
		// created.
		List<Impresion> impresiones = impresionManager.getImpresionesToSave(operacion, localSession);
		EntidadThin entidad = operacion.getComprobante().getEntidad();

		TipoOperacion toReImprimir = null;
		// Temporary comprobantes are reprinted under their own operation type.
		if (operacion.getComprobante().isEstadoTEMPORAL()) {
			toReImprimir = (TipoOperacion) getTipoOperacionManager().findById(TipoOperacionBase.ID_POS_REIMPRIMIR_TEMPORALES);
		} else {
			toReImprimir = (TipoOperacion) getTipoOperacionManager().findById(TipoOperacionBase.ID_POS_REIMPRIMIR_COMPROBANTES);
		}

		Operacion opReimpresion = null;
		try {
			opReimpresion = obtenerOperacion(toReImprimir, true);
			opReimpresion.setReimpresion(Boolean.TRUE);
			opReimpresion.setOperacionOriginal(operacion);
			opReimpresion.getComprobante().setEntidad(entidad);
			opReimpresion.getComprobante().setComprobante(operacion.getComprobante());
			opReimpresion.setFecha(opReimpresion.getFechaCreacion());
		} catch (Exception e) {
			throw new ValidationException("Imposible obtener operacion", e);
		}

		for (Impresion impresion : impresiones) {
			Valor valor = (Valor) impresion.getOperacionValor().getValor();
			// Reprinted values are marked read-only before being attached to the new operation.
			valor.setSoloLectura(true);
			addOperacionValor(opReimpresion, valor);
		}

		save(opReimpresion, false, false, false);
	}
}
