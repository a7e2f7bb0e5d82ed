package com.brinovik.ftpos.impl.operacion.manager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.circuitoEstados.manager.ICircuitoEstadoManager;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.contabilidad.manager.IContabilidadManager;
import com.brinovik.ftpos.contabilidad.modelo.PeriodoContable;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.saldo.manager.ISaldoManager;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.promocion.modelo.Promocion;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.receta.modelo.RecetaPrecioBase;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoIvaException;
import com.brinovik.ftweb.contrato.promocion.PromoAplicacion;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class OperacionManager extends SimpleManager<Operacion> implements IOperacionManager {
	
	protected INodoManager nodoManager;

	protected IValorManager valorManager;
	protected ICircuitoEstadoManager circuitoEstadoManager;
	protected ISaldoManager saldoManager;
	protected IStockManager stockManager;
	protected IContabilidadManager contabilidadManager;
	protected IConvenioManager convenioManager;

	/**
	 * Valida que el Valor Comprobante no supere los limites definidos por el Tipo de Operacion
	 * (importe maximo, cantidad maxima de Items, cantidad maxima de unidades por Item).
	 * Si los supera agrega los mensajes de error a errores.
	 */
	@Override
	public void validarLimitesComprobante(Operacion operacion, StringBuffer errores) {
		// Los limites o Cantidades Maximas no se validan para algunas Operaciones.
		if (!aplicaValidacionLimites(operacion)) {
			return;
		}
		BigDecimal importeMaximo = operacion.getImporteMaximo();
		int cantMaximaItems = operacion.getCantMaximaItems();
		BigDecimal cantMaximaUnidadesPorItem = operacion.getCantMaximaUnidadesPorItem();
		// Manual emission skips the amount and per-item quantity limits, but the item count limit
		// below still applies.
		boolean manual = operacion.getTipoOperacion().isTipoEmisionManual();

		// Importe Maximo en el Comprobante
		if (!manual && !valorManager.validarImporteMaximo(operacion.getComprobante(), importeMaximo)) {
			errores.append(new StringBuilder("El total bruto de la operación supera el importe máximo permitido para el Impresor: ").append(importeMaximo).append(".\n").toString());
		}
		// Buscamos en cada Item del Valor
		for (ItemValor iv : operacion.getComprobante().getItemsValor()) {
			// Items without a product are skipped, including for the item count check.
			if (iv.getProducto() == null) {
				// Puede haber Items sin Producto.
				continue;
			}
			IItemValorManager<ItemValor> ivManager = valorManager.getItemValorManager();
			// Validar cantidad maxima por Item
			if (!manual && !ivManager.validarLimiteCantidad(iv, cantMaximaUnidadesPorItem)) {
				errores.append("El producto ").append(iv.getProducto().getNombre()).append(new StringBuilder(" tiene una cantidad inválida: ").append(iv.getCantidad()).append(".\n").toString());
			}
			// Validar importe maximo por Item
			if (!manual && !ivManager.validarLimiteImporte(iv, importeMaximo)) {
				errores.append("El producto ").append(iv.getProducto().getNombre()).append(new StringBuilder(" supera el importe máximo por fila permitido para el Impresor: ").append(importeMaximo).append(".\n").toString());
			}
			// Validar cantidad de items
			if (cantMaximaItems > 0 && iv.getNumeroOcurrencia().shortValue() > cantMaximaItems) {
				errores.append(new StringBuilder("El comprobante tiene demasiados ítems: #").append(iv.getNumeroOcurrencia()).append(" > ").append(cantMaximaItems).append(".\n").toString());
			}
		}
	}
	
	/**
	 * Valida las Formas de Pago de la Operacion.
	 */
	protected void validarFormasDePago(Operacion operacion, StringBuffer errores, StringBuffer advertencias, StringBuffer erroresInconsistencia, Set<ItemValor> itemsInconsistentes) {
		Valor comp = operacion.getComprobante();
		// For a credit note that annuls a comprobante, negative payments and excess quantities are
		// passed to agregarMensaje with false instead of true.
		boolean soloAdvertencia = isAnulacionDeComprobante(operacion);
		for (Convenio valor : operacion.getConvenios()) {
			// Formas de Pago negativas
			if (AbstractFormaDePago.TIPOS_VALOR.contains(valor.getTipoValor().getId())) {
				if (BigDecimalUtils.negative(valor.getMontoPrincipal())) {
					StringBuffer sb = new StringBuffer();
					sb.append("La forma de pago ").append(valor.getTipoValor().getDescripcion()).append(" tiene un importe negativo.\n");
					agregarMensaje(!soloAdvertencia, "Formas de pago", sb.toString(), errores, advertencias);
				}
			}
			for (ItemValor iv : valor.getItemsValor()) {
				// Items are matched by occurrence number, not by product. Unmatched items always
				// go to erroresInconsistencia, whatever soloAdvertencia is.
				ItemValor ivComp = comp.findItemValor(iv.getNumeroOcurrencia());
				if (ivComp == null) {
					erroresInconsistencia.append("El ítem ").append(iv.toString()).append(" no corresponde a ningún ítem del comprobante\n");
					// itemsInconsistentes may be null when the caller does not collect the items.
					if (itemsInconsistentes != null) {
						itemsInconsistentes.add(iv);
					}
				} else {
					// Incongruencia: cantidad mayor al comprobante
					if (BigDecimalUtils.biggerThan(iv.getCantidad(), ivComp.getCantidad())) {
						StringBuffer sb = new StringBuffer();
						sb.append("El ítem ").append(iv.getProducto().getDescripcion())
							.append(" del Valor ").append(iv.getValor().getTipoValor().getDescripcion())
							.append(" tiene una cantidad ").append(iv.getCantidad())
							.append(" mayor a la del Comprobante: ").append(ivComp.getCantidad())
							.append(". Se puede corregir manualmente en F9 CTRL+M (Forzar Coberturas).")
							.append('\n');
						agregarMensaje(!soloAdvertencia, "Cantidad inválida", sb.toString(), errores, advertencias);
					}
				}
			}
		}
	}
	
	private boolean isAnulacionDeComprobante(Operacion operacion) {
		Long idTipoOperacion = operacion.getTipoOperacion().getId();
		ValorBase comprobanteAnulado = operacion.getComprobante().getComprobante();
		// True only for a POS credit note that references the comprobante it annuls.
		if (TipoOperacion.ID_NOTA_DE_CREDITO_POS.equals(idTipoOperacion) && comprobanteAnulado != null) {
			return true;
		}
		return false;
	}

	/**
	 * Valida que todos los OperacionesValor tengan el mismo Nodo que el de la sesión.
	 */
	protected void validarNodo(Operacion operacion, StringBuffer sb) {
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			// El Nodo 1 es el FTW.
			if (valor.getNodoCreacion().getId().equals(1L)) {
				sb.append("El valor ").append(valor.getTipoValor().getDescripcion()).append(" tiene nodo FTW.\n");
			} else if (!nodoManager.getNodoSesion().equals(valor.getNodoCreacion())) {
				sb.append("El valor ").append(valor.getTipoValor().getDescripcion()).append(" tiene un nodo distinto a ").append(nodoManager.getNodoSesion().getDescripcion()).append(".\n");
			}
		}
	}

	/**
	 * Valida que el Comprobante tenga los conceptos principales (Importe Exento / Importe Gravado).
	 */
	protected void validarConceptos(Operacion operacion, StringBuffer sb) {
		Valor comprobante = operacion.getComprobante();
		// A zero principal amount needs neither concept.
		if (BigDecimalUtils.zero(comprobante.getMontoPrincipal())) {
			// Monto principal en 0
			return;
		}
		// Valido la presencia del Concepto Importe Exento o del Importe Gravado
		Long idConImporteExento = ConceptoBase.ID_CONCEPTO_TOTAL_NETO_NO_GRAVADO;
		Long idConImporteGravado = ConceptoBase.ID_CONCEPTO_TOTAL_NETO_GRAVADO;
		IConceptoManager cm = valorManager.getConceptoManager();
		SubTipoValor stv = comprobante.getSubTipoValor();
		// The check applies only if the subtype allows at least one of the two concepts.
		if (!cm.permiteConcepto(stv, idConImporteExento) && !cm.permiteConcepto(stv, idConImporteGravado)) {
			// No aplica para este SubTipoValor de comprobante
			return;
		}
		ValorConcepto vcImporteExento = comprobante.buscarValorConcepto(idConImporteExento);
		ValorConcepto vcImporteGravado = comprobante.buscarValorConcepto(idConImporteGravado);
		String descConImpExento = ((SubTipoValorCpto) cm.obtenerConceptos(stv, idConImporteExento).get(0)).getDescripcion();
		String descConImpGravado = ((SubTipoValorCpto) cm.obtenerConceptos(stv, idConImporteGravado).get(0)).getDescripcion();
		// The error is raised only when both concepts are missing or zero. One non-zero concept is
		// enough.
		if ((vcImporteExento == null || BigDecimalUtils.zero(vcImporteExento.getMonto())) && (vcImporteGravado == null || BigDecimalUtils.zero(vcImporteGravado.getMonto()))) {
			sb.append("El comprobante no tiene los conceptos ").append(descConImpExento).append(" ni ").append(descConImpGravado).append(".\n");
		}
	}

	/**
	 * Valida que los ValorConcepto de cada Operacion Valor correspondan a su SubTipoValor.
	 */
	protected void validarConsistenciaConceptos(Operacion operacion, StringBuffer sb){
		for (OperacionValor ov : operacion.getOperacionesValor()){
			// A failure reading one value's concepts is logged, and the remaining values are still
			// checked.
			try {
				for (ValorConcepto vc : ov.getValor().getValoresConcepto()) {
					SubTipoValorCpto stvc = vc.getSubTipoValorCpto();
					SubTipoValor stvPadre = ov.getValor().getSubTipoValor();
					// Subtypes are compared by id, not by object identity.
					if (!stvc.getSubTipoValor().getId().equals(stvPadre.getId())) {
						sb.append("El Concepto ").append(stvc.getNombre()).append(" no pertenece al Valor ").append(stvPadre.getNombre()).append(".\n");
					}
				}
			} catch (Exception e) {
				logger.warn(new StringBuilder("No se pudieron obtener los conceptos del valor ").append(ov.getValor()).toString(), e);
			}
		}
	}
	
	/**
	 * Valida que el Monto de cada Receta coincida con la sumatoria de los montos cubiertos de sus itemValor.
	 * Las diferencias se agregan como mensaje de error.
	 */
	private void validarItemsConvenios(Operacion operacion, StringBuffer errores, StringBuffer advertencias) {
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			if (ov.getValor() instanceof Receta && !(ov.getValor() instanceof RecetaPrecioBase)) {
				// Both sides are rounded to 2 decimals before comparing. A principal of 100.004
				// against items 60.00 + 40.00 is therefore not a difference.
				BigDecimal montoAcumuladoIC = BigDecimal.ZERO;
				List<String> montosIC = new ArrayList<String>();
				for (ItemValor iv : ov.getValor().getItemsValor()) {
					// Assumes every item of a non-base-price Receta is an ItemConvenio.
					ItemConvenio ic = (ItemConvenio)iv;
					// Items with zero coverage are left out of both the sum and the listed
					// amounts.
					if (BigDecimalUtils.nonZero(ic.getMontoTotalCubierto())) {
						montoAcumuladoIC = montoAcumuladoIC.add(ic.getMontoTotalCubierto());
						montosIC.add(ApplicationConfigurationsFormatters.formatDecimal(ic.getMontoTotalCubierto()));
					}
				}
				// Valido el monto total del convenio
				if (BigDecimalUtils.different(BigDecimalUtils.round(ov.getValor().getMontoPrincipal(), 2), BigDecimalUtils.round(montoAcumuladoIC, 2))) {
					// Los montos son distintos: Se genera un error para que se muestre el mensaje
					StringBuffer sb = new StringBuffer();
					sb.append("El Monto del Convenio ").append(ov.getValor().getTipoValor().getDescripcion()).append(": ")
					.append(ApplicationConfigurationsFormatters.formatDecimal(ov.getValor().getMontoPrincipal()))
					.append(" difiere de la suma de los montos de los ítem del convenio: ").append(ApplicationConfigurationsFormatters.formatDecimal(montoAcumuladoIC)).append(" - ").append(montosIC).append(".");
					logger.warn(sb.toString());
					// Always reported with true. Unlike the payment checks, this is not downgraded
					// for annulments.
					agregarMensaje(true, "Inconsistencias Items convenio", sb.toString(), errores, advertencias);
				}
			}
		}
	}

	/**
	 * Valida que la Operacion sea correcta para grabarse en la BD.
	 * Si es correcta devuelve true.
	 * Si hay un error se lanza una Exception de validacion con el mensaje amenazante.
	 */
	private boolean validar(Operacion operacion, boolean validarConceptoPrincipal, Nodo nodoSesion) throws ValidationException {
		boolean restaurarEstados = false;
		ValidationException validacion = new ValidationException();
		// A missing type or comprobante throws at once, because every later step dereferences
		// both.
		if (operacion.getTipoOperacion() == null) {
			validacion.addError(new ValidationException("", new Exception("La operación no tiene Tipo")));
			throw validacion;
		} else if (operacion.getComprobante() == null) {
			validacion.addError(new ValidationException("", new Exception("La operación no tiene Comprobante")));
			throw validacion;
		}
		// Stock errors are collected, not thrown, so the remaining checks still run.
		validarStock(operacion, validacion);
		try {
			// Destination states are set before validarTipoOperaValorYEstados, which decides
			// whether they must be restored. A failure here throws at once, before any restore.
			circuitoEstadoManager.setearEstadosDestinoOperacion(operacion);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			validacion.addError(new ValidationException("", e));
			throw validacion;
		}
		restaurarEstados = validarTipoOperaValorYEstados(operacion, validacion);
		// Only logs. A disallowed entity type never blocks saving.
		validarTipoEntidad(operacion);
		if (validarConceptoPrincipal) {
			validarConceptoPrincipal(operacion);
		}
		// This can change the promotions' application counts and their objetosAdicionales even if
		// validation fails later.
		validarCantidadMaximaPromociones(operacion, validacion);
		
		PeriodoContable periodoContable = null;
        // IVA is imputed only if no error has been collected so far. Its failures become warnings
        // on the operation, not errors, and periodoContable stays null for validarContabilidad.
        if (validacion.getErrors().size() == 0) {
    		try {
    	        periodoContable = contabilidadManager.imputarIva(operacion, false);
    		} catch (NingunPeriodoIvaException ex) {
    			logger.error(ex.getMessage(), ex);
    			operacion.addWarning(ex.getMessage());
    		} catch (Exception ex) {
    			logger.error(ex.getMessage(), ex);
    			operacion.addWarning(ex.getMessage());
    		}
        }
        // periodoContable may be null here if imputation was skipped or failed.
        validarContabilidad(operacion, periodoContable, validacion, nodoSesion);
		
		// Asigna la entidad del comprobante, usando la entidad completa si ya esta inicializada.
		setEntidadComprobante(operacion, (operacion.getComprobante().getEntidadHeavy() != null && isInitialized(operacion.getComprobante().getEntidadHeavy())) ?
				operacion.getComprobante().getEntidadHeavy() :
					operacion.getComprobante().getEntidadThin());
		validarAlivioCaja(Arrays.asList(operacion), validacion);
		
		if (validacion.getErrors().size() > 0) {
			// Restores the states set above before throwing, using the flag returned by
			// validarTipoOperaValorYEstados.
			restaurar(operacion, restaurarEstados);
			// Paso los errores desde la excepcion de validacion al logger, para poder verlos.
			for (Object error : validacion.getErrors()) {
				// Only errors that are Throwables are logged.
				if (error instanceof Throwable) {
					logger.error(error);
				}
			}
			throw validacion;
		}
		// Never returns false. Any failure leaves by throwing validacion.
		return true;
	}

	/**
	 * Validamos los límites de aplicaciones sobre una operación 
	 * @param operacion 
	 * @param validacion 
	 */
	private void validarCantidadMaximaPromociones(Operacion operacion, ValidationException validacion) {
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor=ov.getValor();
			if((Object) valor instanceof Promocion){
				Promocion promocion = (Promocion)(Object)valor;
				Collection<Object> objetosAdicionales = valor.getObjetosAdicionales();
				Collection<Object> objetosAdicionalesElim = new ArrayList<Object>();
				Collection<Object> objetosAdicionalesAdd = new ArrayList<Object>();
				
				//Si la promocion no tiene objetos adicionales, se valida a partir de su PromocionPrioridad
				if(objetosAdicionales.isEmpty() && operacion.isRescateTemporal() && promocion.getIdPromoUso()!=null && promocion.getCantidadAplicaciones()>0) {
					PromocionPrioridad pu = (PromocionPrioridad)convenioManager.getPromocionManager().getPromocionPrioridadManager().findById(Long.parseLong(promocion.getIdPromoUso()));
					Integer cantNueva = promocion.getCantidadAplicaciones();
					validarCantidadAcumuladaPromo(pu.getPromoAplicacion(), operacion, objetosAdicionalesAdd, promocion, cantNueva, validacion);
				}
				
				for (Object o : objetosAdicionales) {
					if (o instanceof PromoAplicacion) {
						PromoAplicacion paAnt = (PromoAplicacion)o;
						// Validates with the temporary accumulated count before that count
						// replaces the promotion's application count.
						validarCantidadAcumuladaPromo(paAnt, operacion, objetosAdicionalesAdd, promocion, paAnt.getAcumuladoAplicacionTemp(), validacion);
						objetosAdicionalesElim.add(o);
						//setea la cantidad de aplicaciones con el acumulado temporal
						promocion.setCantidadAplicaciones(paAnt.getAcumuladoAplicacionTemp());
					}
				}
				// Removal happens after the loop so the collection is not changed while it is
				// iterated. The handled PromoAplicacion objects are replaced by the updated ones.
				objetosAdicionales.removeAll(objetosAdicionalesElim);
				objetosAdicionales.addAll(objetosAdicionalesAdd);
			}
		}
	}

	/**
	 * Validamos el limite de cada Promocion. Si el stock es insuficiente generamos error.
	 * @param paAnt 
	 * @param operacion
	 * @param objetosAdicionalesAdd 
	 * @param promocion 
	 * @param cantNueva 
	 * @param validacion
	 */
	private void validarCantidadAcumuladaPromo(PromoAplicacion paAnt, Operacion operacion, Collection<Object> objetosAdicionalesAdd, Promocion promocion, Integer cantNueva, ValidationException validacion) {
		// Only the first PromocionPrioridad found for this PromoAplicacion is used. If none is
		// found, nothing is validated.
		List<PromocionPrioridad> list = convenioManager.getPromocionManager().getPromocionPrioridadManager().find(convenioManager.getPromocionManager().getPromocionPrioridadManager().map("promoAplicacion", paAnt));
		if(list!=null && list.size()>0) {
			PromocionPrioridad pu = list.get(0);
			PromoAplicacion pa = pu.getPromoAplicacion();
			//stock insuficiente
			if(pa.getCantidadAplicacion() != null  && cantNueva + pa.getAcumuladoAplicacion() > pa.getCantidadAplicacion()) {
				validacion.addError(new ValidationException("Promociones", new Exception(new StringBuilder("La Promoción ")
					.append(pu.toString()).append(" quedó sin stock suficiente para esta venta").toString())));
				
			//stock suficiente: sumamos a los que ya tenia antes sumados los que estamos aplicando ahora
			} else {//si el comprobante no es temporal
				// On a temporal comprobante the limit is only checked. Nothing is accumulated or
				// added to objetosAdicionalesAdd.
				if (!operacion.getComprobante().isEstadoTEMPORAL()){
					pa.setAcumuladoAplicacion(cantNueva + pa.getAcumuladoAplicacion());
					objetosAdicionalesAdd.add(pa);
				}
			}
		}		
	}

	/**
	 * Valida que cada Valor tenga el Valor Concepto Principal y que coincida con el Monto Principal.
	 * Si falta el Valor Concepto Principal lo agrega.
	 * Los errores solo se loguean.
	 */
	private void validarConceptoPrincipal(Operacion operacion) throws ValidationException {
		// The outer try turns any failure, including a mismatch found below, into a log entry, so
		// this step never stops the operation from being saved.
		try {
			IConceptoManager conceptoManager = valorManager.getConceptoManager();
			for (OperacionValor ov : operacion.getOperacionesValor()) {
				Valor valor = ov.getValor();
				try {
					// Concepts that cannot be initialized are ignored, and the value is still
					// checked with whatever is loaded.
					initialize(valor, valor.getValoresConcepto());
				} catch (Exception e) {
					// Se continua aunque no se puedan inicializar los conceptos
				}
				ValorConcepto vcPrincipal = conceptoManager.obtenerValorConceptoPrincipal(valor.getValoresConcepto());
				if (vcPrincipal != null) {
					if (BigDecimalUtils.different(vcPrincipal.getMonto(), valor.getMontoPrincipal())) {
						initialize(vcPrincipal.getSubTipoValorCpto(), vcPrincipal.getSubTipoValorCpto().getConcepto());
						// This exception is caught by the outer catch below, so a mismatch is only
						// logged, and the remaining values of the operation are not checked.
						throw new ValidationException(new StringBuilder("¡El Monto del Concepto Principal ").append(vcPrincipal).append(" DIFIERE del Monto Principal del Valor ").append(valor).append("!").toString());
					}
				} else {
					// Falta el Item principal
					SubTipoValorCpto conceptoPrincipal = conceptoManager.obtenerConceptoPrincipal(valor.getSubTipoValor());
					if (conceptoPrincipal == null) {
						// !Falta el ConceptoPrincipal para este SubTipoValor
						logger.warn(new StringBuilder("¡El Valor ").append(valor).append(" NO TIENE Concepto Principal configurado!").toString());
						continue;
					}
					// The missing principal concept is added with the value's principal amount, so
					// both match afterwards.
					vcPrincipal = valor.addValorConcepto(conceptoPrincipal, valor.getMontoPrincipal());
					// Solo loguea el error, no impide guardar el comprobante.
					logger.error(new StringBuilder("¡El Valor ").append(valor).append(" NO TENIA Concepto Principal! Se agregó automáticamente ").append(vcPrincipal).toString());
				}
			}
		} catch (Exception e) {
			// Los errores solo se loguean para no impedir que se guarde la operacion.
			logger.error("Error al validar el Concepto Principal", e);
		}
	}

	/**
	 * Valida que el Tipo de Entidad de cada Valor este permitido para su Tipo de Valor.
	 * Si no esta permitido solo loguea el error.
	 */
	private void validarTipoEntidad(Operacion operacion) {
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			TipoValor tipoValor = ov.getValor().getTipoValor();
			// A value without an entity is checked with a null entity type.
			TipoEntidad tipoEntidad = (ov.getValor().getEntidad() != null) ? ov.getValor().getEntidad().getTipoEntidad() : null;
			if (!valorManager.permiteTipoEntidad(tipoValor, tipoEntidad)) {
				logger.error(new StringBuilder("La entidad ")
					.append(tipoEntidad != null ? tipoEntidad.getDescripcion() : "NULL")
					.append(" no está permitida para el Valor ").append(tipoValor.getDescripcion()).append(". Verificar si hace falta agregar la configuración en tipo_valor_entidad.").toString());
			}
		}
	}

	/**
	 * Valida el Stock de la Operacion delegando en el StockManager.
	 */
	private void validarStock(Operacion operacion, ValidationException validacion) {
		try {
			stockManager.validarStock(operacion);
		} catch (Exception e) {
			logger.error("Error en OperacionManager.validarStock", e);
			// The exception is collected in validacion instead of being thrown, so validar can
			// report it with other errors.
			validacion.addError(new ValidationException("", e));
		}
	}
	
	/**
	 * Ajusta el stock de la Operacion delegando en el StockManager.
	 */
	private void ajustarStock(Operacion operacion, Nodo nodo) throws ValidationException {
		try {
			stockManager.ajustarStock(operacion, nodo);
		} catch (Exception e) {
			logger.error("Error al ajustar stock.", e);
			// Any failure is wrapped in a ValidationException so callers handle a single exception
			// type.
			ValidationException v = new ValidationException();
			v.addError(new ValidationException("", e));
			throw v;
		}
	}

	/**
	 * Actualiza los saldos de la Operacion delegando en el SaldoManager.
	 * Si falla lanza ValidationException.
	 */
	private void actualizarSaldos(Operacion operacion) throws ValidationException {
		try {
			saldoManager.actualizarSaldo(operacion);
		} catch (Exception e) {
			// Any failure is wrapped in a ValidationException, the same as in ajustarStock.
			logger.error(e);
			ValidationException v = new ValidationException();
			v.addError(new ValidationException("", e));
			throw v;
		}
	}
}
