/*
 * Supplies the amounts, bases and rates used to compute withholdings and perceptions on a payment
 * by passing each call straight to static methods of RetencionDAOHelper. Methods that read stored
 * data, such as monthly accumulated totals, income-tax rates by invoice category and IIBB rates,
 * also pass the session from getCurrentSession(), fetched anew on each call. The rest pass only
 * their own arguments. Errors follow three rules: most methods let the helper's exceptions
 * through, two lookups log and return null, and the three income-tax scale lookups log and rethrow
 * as IllegalStateException.
 */
package com.brinovik.ftweb.operaciones.tesoreria.pago;

import com.brinovik.ftweb.contabilidad.modelo.AlicuotasImpuesto;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.operaciones.exception.OperacionesException;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class RetencionDAOBase implements IRetencionDAO {

	/**
	 * Built from getClass(), so entries are logged under the concrete subclass's name rather than
	 * this base class.
	 */
	protected Logger logger = Logger.getLogger(getClass());

	@Override
	public BigDecimal getMontoMensual(OperacionBase op, long concepto) {
		// The operation type id, voucher and selected node all come from op, so a null op, or an
		// op whose type is null, fails here with a NullPointerException before the helper runs.
		return RetencionDAOHelper.getMontoMensual(op.getTipoOperacion().getId(), op.getComprobante(), concepto, getNodoSeleccionado(op), getCurrentSession());
	}

	@Override
	public BigDecimal getBaseRetencionIIBB(Integer jurisdiccionParaIIBB) {
		return RetencionDAOHelper.getBaseRetencionIIBB(jurisdiccionParaIIBB);
	}

	@Override
	public BigDecimal getBasePercepcionIIBB(Integer jurisdiccionParaIIBB) {
		return RetencionDAOHelper.getBasePercepcionIIBB(jurisdiccionParaIIBB);
	}

	@Override
	public BigDecimal getBrutoAcumuladoMes(Calendar fechaEmision) {
		return RetencionDAOHelper.getBrutoAcumuladoMes(fechaEmision, getCurrentSession());
	}

	@Override
	public BigDecimal getRetenidoIGAcumuladoMes(Long idEntidad, Calendar fechaEmision, Short rubroFactura, List<Long> idsNodos) {
		// The helper takes the date before the entity id, the reverse of this method's order, so
		// the two must be kept aligned if either signature changes.
		return RetencionDAOHelper.getRetenidoIGAcumuladoMes(fechaEmision, idEntidad, getCurrentSession(), rubroFactura, idsNodos);
	}

	@Override
	public BigDecimal getMontoRetencionIGMinimo() {
		return RetencionDAOHelper.getMontoRetencionIGMinimo();
	}

	@Override
	public BigDecimal getMontoRetencionIGMinimoAlquileresNoInscripto() {
		return RetencionDAOHelper.getMontoRetencionIGMinimoAlquileresNoInscripto();
	}

	@Override
	public BigDecimal getAlicuotaIG(Short rubroFactura, Calendar fechaPago) {
		// Unlike the IIBB defaults, this rate depends on both the invoice category and the payment
		// date, and it is read through the session.
		return RetencionDAOHelper.getAlicuotaIG(getCurrentSession(), rubroFactura, fechaPago);
	}
	
	@Override
	public BigDecimal getAlicuotaRetencionIIBBDefault(Integer jurisdiccionNodo) {
		return RetencionDAOHelper.getAlicuotaRetencionIIBBDefault(jurisdiccionNodo);
	}

	@Override
	public BigDecimal getAlicuotaPercepcionIIBBDefault(Integer jurisdiccionNodo) {
		return RetencionDAOHelper.getAlicuotaPercepcionIIBBDefault(jurisdiccionNodo);
	}

	@Override
	public AlicuotasImpuesto getAlicuotaIIBB(Nodo nodo, String cuit, Short situacionIngresosBrutos, Collection<Direccion> direccionesCliente, Calendar fechaEmision, String modoCargaOperacion) throws OperacionesException {
		// An OperacionesException from the helper reaches the caller unchanged, and nothing is
		// logged here.
		return RetencionDAOHelper.getAlicuotaIIBB(nodo, cuit, situacionIngresosBrutos, direccionesCliente, fechaEmision, modoCargaOperacion, getCurrentSession());
	}

	@Override
	public AlicuotasImpuesto getAlicuotaIIBBParaJurisdiccion(Nodo nodo, String cuit, Short situacionIngresosBrutos, Calendar fechaEmision, Integer jurisdiccionParaIIBB) throws OperacionesException {
		return RetencionDAOHelper.getAlicuotaIIBBParaJurisdiccion(nodo, cuit, situacionIngresosBrutos, fechaEmision, jurisdiccionParaIIBB, getCurrentSession());
	}

	@Override
	public BigDecimal getMontoMinNoImponibleIG(Short rubroFactura, Calendar fechaPago) {
		// Unlike the scale lookups, a failure here yields null rather than an exception, so callers must
		// check for null before doing arithmetic.
		try {
			return RetencionDAOHelper.getMontoMinNoImponibleIG(getCurrentSession(), rubroFactura, fechaPago);
		} catch(Exception e) {
			logger.error("Error al obtener el Monto Mínimo No Imponible IG", e);
			return null;
		}
	}

	@Override
	public ModeloRubroFacturaIG getModeloRubroFacturaIG(Short rubroFactura, Calendar fechaPago) {
		try {
			// Uses the same null-on-failure rule as the minimum non-taxable amount, so callers
			// must check the model for null before reading it.
			return RetencionDAOHelper.getModeloRubroFacturaIG(getCurrentSession(), rubroFactura, fechaPago);
		} catch(Exception e) {
			logger.error("Error al obtener el Modelo Rubro Factura IG", e);
			return null;
		}
	}

	@Override
	public BigDecimal getBaseRetencionIVA() {
		return RetencionDAOHelper.getBaseRetencionIVA();
	}

	@Override
	public BigDecimal getAlicuotaRetencionIGFacturasM() {
		return RetencionDAOHelper.getAlicuotaRetencionIGFacturasM();
	}

	@Override
	public BigDecimal getAlicuotaEscalaIG(BigDecimal importe, Short rubroFactura, Calendar fechaPago) {
		// Any failure reading the scale is logged and rethrown unchecked, so the payment fails
		// instead of going on with no rate from the scale.
		try {
			// The amount, category and date are passed through as given, and no rounding or
			// validation happens in this class.
			return RetencionDAOHelper.getAlicuotaEscalaIG(getCurrentSession(), importe, rubroFactura, fechaPago);
		} catch(Exception e) {
			logger.error("Error al obtener alícuota según escala de retención IG", e);
			throw new IllegalStateException("Error al obtener alícuota según escala de retención IG", e);
		}
	}

	@Override
	public BigDecimal getRetencionFijaEscala(BigDecimal importe, Short rubroFactura, Calendar fechaPago) {
		// Same rule as the scale rate: a failure is logged and rethrown unchecked.
		try {
			return RetencionDAOHelper.getRetencionFijaEscala(getCurrentSession(), importe, rubroFactura, fechaPago);
		} catch(Exception e) {
			logger.error("Error al obtener retención fija según escala de retención IG", e);
			throw new IllegalStateException("Error al obtener retención fija según escala de retención IG", e);
		}
	}

	@Override
	public BigDecimal getExcedenteEscala(BigDecimal importe, Short rubroFactura, Calendar fechaPago) {
		// A failure is logged and rethrown unchecked, matching the other scale lookups.
		try {
			return RetencionDAOHelper.getExcedenteEscala(getCurrentSession(), importe, rubroFactura, fechaPago);
		} catch(Exception e) {
			logger.error("Error al obtener el excedente según escala de retención IG", e);
			throw new IllegalStateException("Error al obtener el excedente según escala de retención IG", e);
		}
	}

	@Override
	public BigDecimal getRetenidoIIBBAcumuladoMes(Long idEntidad, Calendar fechaEmision, List<Long> idsNodos) {
		// As with the income-tax total, the helper expects the date first and the entity id
		// second.
		return RetencionDAOHelper.getRetenidoIIBBAcumuladoMes(fechaEmision, idEntidad, getCurrentSession(), idsNodos);
	}

	@Override
	public BigDecimal getAlicuotaRetencionSUSS() {
		return RetencionDAOHelper.getAlicuotaRetencionSUSS();
	}

	@Override
	public BigDecimal getBaseRetencionSUSSAcumMensual() {
		// Takes no date or session, so the caller cannot ask for the base of a particular period
		// through this call.
		return RetencionDAOHelper.getBaseRetencionSUSSAcumMensual();
	}

	@Override
	public BigDecimal getAlicuotaRetencionIVAServiciosRI() {
		return RetencionDAOHelper.getAlicuotaRetencionIVAServiciosRI();
	}

	@Override
	public BigDecimal getBaseRetencionIVAServiciosAcumMensual() {
		return RetencionDAOHelper.getBaseRetencionIVAServiciosAcumMensual();
	}
}
