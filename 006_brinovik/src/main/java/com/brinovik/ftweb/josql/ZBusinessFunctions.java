/*
 * Exposes a parameter provider, an operation and an item convenio as functions that a JoSQL query
 * can call once this object is added as a function handler, as JoSQL.validateWithOperacion and
 * getWithParamProvider do. The three references are fixed at construction and any of them may be
 * null; most functions then answer null, false or 0, while alicuotaIva throws. The operation
 * checks walk operacion.getOperacionesValor(), compare each value's tipo valor id with a
 * TipoValorBase constant or a query argument, and stop at the first match. The two promotion
 * checks share obtenerItemsPromocion, which pairs promotion items with this item by occurrence
 * number.
 */
package com.brinovik.ftweb.josql;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.gestion.entidad.nodo.NodoPorTipoAlicuotaIva;
import com.brinovik.ftweb.operaciones.IOperacion;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.valores.IItemConvenio;
import com.brinovik.ftweb.valores.IReceta;
import com.brinovik.ftweb.valores.IValor;
import com.brinovik.ftweb.valores.modelo.ItemValor;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.parametro.manager.IParametroProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.josql.QueryExecutionException;

/**
 * Funciones de negocio para consultas JoSQL
 * 
 * 
 */
public class ZBusinessFunctions {

	private static Logger logger = Logger.getLogger(ZBusinessFunctions.class);

	/**
	 * getWithParamProvider builds this with only a provider, so in that path operacion and
	 * itemConvenio are null.
	 */
	private final IParametroProvider parametroProvider;
	
	private final IOperacion operacion;
	
	private final IItemConvenio itemConvenio;
	
	/**
	 * 
	 * @param parametroProvider
	 * @param operacion
	 * @param itemConvenio
	 */
	public ZBusinessFunctions(IParametroProvider parametroProvider, IOperacion operacion, IItemConvenio itemConvenio) {
		this.parametroProvider = parametroProvider;
		this.operacion = operacion;
		this.itemConvenio = itemConvenio;
	}

	/**
	 * 
	 * @return Operacion
	 */
	public IOperacion operacion() {
		return operacion;
	}
	
	/**
	 * 
	 * @return ItemConvenio
	 */
	public IItemConvenio itemConvenio() {
		return itemConvenio;
	}

	/**
	 * 
	 * @return montoPrincipal
	 */
	public BigDecimal montoPrincipal() {
		// Null rather than zero when there is no operation.
		return operacion != null ? operacion.getComprobante().getMontoPrincipal() : null;
	}
	
	/**
	 * 
	 * @return itemConvenio.getPrecioUnitarioBase()
	 */
	public BigDecimal precioUnitario() {
		return itemConvenio != null ? itemConvenio.getPrecioUnitarioBase() : null;
	}

	/**
	 * 
	 * @return envioDomicilio
	 */
	public boolean envioADomicilio() {
		return operacion != null ? operacion.getComprobante().isEnvioDomicilio() : false;
	}
	
	/**
	 * @return
	 */
	public BigDecimal alicuotaIva() {
		// A missing item and a product without NodoPorTipoAlicuotaIva both end in
		// IllegalStateException, so a query that calls this without an item fails instead of
		// reading null.
		NodoPorTipoAlicuotaIva nxTAIva = itemConvenio != null ? itemConvenio.getProducto().getNodoPorTipoAlicuotaIva() : null;
		if (nxTAIva == null) {
			String error = "No se puede obtener la alícuota de IVA, se recibió un objeto Producto sin configuración de NodoPorTipoAlicuotaIva";
			logger.error(error);
			throw new IllegalStateException(error);
		}
		return nxTAIva.getAlicuota();
	}

	/**
	 * 
	 * @param idTipoValor
	 * @return
	 */
	public boolean tieneTipoValor(Object idTipoValor) throws QueryExecutionException {
		// Only Number arguments pass, and the id is compared with n.longValue(), so a query
		// argument of 5.7 is truncated and compared as 5.
		if (!(idTipoValor instanceof Number)) {
			String error = "Value passed in is of type: " + idTipoValor.getClass().getName() + " only: " + Number.class.getName() + " is supported.";
			logger.error(error);
			throw new QueryExecutionException(error);
		}
		Number n = (Number) idTipoValor;
		if (operacion != null) {
			// True at the first value whose tipo valor id matches; no operation or no match gives
			// false.
			for (OperacionValorBase ov : operacion.getOperacionesValor()) {
				if (ov.getValor().getTipoValor().getId().equals(n.longValue())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return
	 */
	public boolean itemParticipaEnPromocion() {
		List<IItemConvenio> itemsPromocionAsociados = obtenerItemsPromocion();
		if (!itemsPromocionAsociados.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return
	 */
	public boolean itemTieneDescuentoDePromocion() {
		List<IItemConvenio> itemsPromocionAsociados = obtenerItemsPromocion();
		if (!itemsPromocionAsociados.isEmpty()) {
			for (IItemConvenio ip : itemsPromocionAsociados) {
				// A promotion item counts when getDescuentoAfiliado or
				// getDescuentoAfiliadoCorridaAnterior is non-zero per BigDecimalUtils.nonZero, and
				// the first such item ends the search.
				if (BigDecimalUtils.nonZero(ip.getDescuentoAfiliado()) || 
						BigDecimalUtils.nonZero(ip.getDescuentoAfiliadoCorridaAnterior())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Items de los valores de promocion con el mismo numero de ocurrencia que itemConvenio
	 * 
	 * @return
	 */
	private List<IItemConvenio> obtenerItemsPromocion() {
		// Starts empty and is never null, so callers can test isEmpty directly; with no operation
		// it stays empty.
		List<IItemConvenio> itemsPromocionAsociados = new ArrayList<IItemConvenio>(0);
		if (operacion != null) {
			for (OperacionValorBase ov : operacion.getOperacionesValor()) {
				if (!TipoValorBase.ID_PROMOCION.equals(ov.getValor().getTipoValor().getId())) {
					continue;
				}
				for (ItemValor ip : ov.getValor().getItemsValor()) {
					// itemConvenio is read as an ItemValor to get its occurrence number, and items
					// from every promotion value are collected, so two promotion values that each
					// hold an item with occurrence 2 give a list of two.
					if (ip.getNumeroOcurrencia().equals(((ItemValor)itemConvenio).getNumeroOcurrencia())) {
						itemsPromocionAsociados.add((IItemConvenio)ip);
					}
				}
			}
		}
		return itemsPromocionAsociados;
	}

	public boolean tieneOferta() throws QueryExecutionException {
		logger.error("¡Función 'tieneOferta' no implementada!");
		return false;
	}

	/**
	 * @return
	 */
	public boolean tieneTrazabilidad() {
		// Each level is null-checked; the result is true as soon as any item of the comprobante
		// has at least one trazabilidad event.
		if (operacion != null && operacion.getComprobante() != null 
				&& operacion.getComprobante().getItemsValor() != null) {
			for (ItemValor item : operacion.getComprobante().getItemsValor()) {
				if (item.getEventosTrazabilidad() != null && item.getEventosTrazabilidad().size() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * @return parametroProvider
	 */
	public IParametroProvider parametro() {
		return parametroProvider;
	}

	/**
	 * 
	 * @return cuotas tarjeta
	 */
	public long cuotasTarjeta() throws QueryExecutionException {
		if (operacion != null) {
			for (OperacionValorBase ov : operacion.getOperacionesValor()) {
				if (ov.getValor().getTipoValor().getId().equals(TipoValorBase.ID_CUOTA_TARJETA)) {
					// Only the first cuota tarjeta value counts, and its plan de pago gives the
					// cuotas; 0 means there is no such value or no operation.
					IValor valor = (IValor) ov.getValor();
					return valor.getPlanPago().getCuotas();
				}
			}
		}
		return 0;
	}
	
	/**
	 * 
	 * @return cuotas cuenta corriente
	 */
	public long cuotasCuentaCorriente() throws QueryExecutionException {
		if (operacion != null) {
			for (OperacionValorBase ov : operacion.getOperacionesValor()) {
				// Same search as cuotasTarjeta, for the cuenta corriente value type.
				if (ov.getValor().getTipoValor().getId().equals(TipoValorBase.ID_CUENTA_CORRIENTE)) {
					IValor valor = (IValor) ov.getValor();
					return valor.getPlanPago().getCuotas();
				}
			}
		}
		return 0;
	}
	
	/**
	 * 
	 * @param nroCobertura
	 * @return
	 */
	public boolean tieneCoberturaNro(Object nroCobertura) throws QueryExecutionException {
		// Only Number arguments pass; among receta values only, the result is true at the first
		// one whose tipo receta id equals n.longValue(), so 3.0 is compared as 3.
		if (!(nroCobertura instanceof Number)) {
			String error = "Value passed in is of type: " + nroCobertura.getClass().getName() + " only: " + Number.class.getName() + " is supported.";
			logger.error(error);
			throw new QueryExecutionException(error);
		}
		Number n = (Number) nroCobertura;
		if (operacion != null) {
			for (OperacionValorBase ov : operacion.getOperacionesValor()) {
				if (TipoValorBase.ID_RECETA.equals(ov.getValor().getTipoValor().getId())) {
					IReceta receta = (IReceta) ov.getValor();
					if (receta.getTipoReceta().getId().equals(n.longValue())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
}
