/*
 * Reuses the card manager's flow for receipts. The entity is resolved with getEntidad2PorValor
 * instead of getEntidadPorValor, authorization calls the client's receipt operation, and reversal
 * annuls a receipt. Refunds, post-processing, the node lookup and the observation text are
 * inherited unchanged.
 */
package com.brinovik.ftpos.commons.validaciononline.ccorriente;

import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.ws.tarjeta.cliente.AccionesDelClienteTarjetaBrinovikWebService;

import java.math.BigDecimal;

public class ReciboWebServiceClientManager extends MediosDePagoWebServiceManager {

	@Override
	public String getWSUrl(final OperacionValorAdapter operacionValorAdapter) {
		// Only the entity resolution changes. The parent's Tarjeta check and URL lookup still
		// apply to this second entity.
		return getWSUrl(ValidadorHelper.getEntidad2PorValor(operacionValorAdapter.getValorUnico(), getConvenioManager()));
	}

    @Override
    public boolean isEnabled(final OperacionValorAdapter operacionValorAdapter) {
        return isEnabled(ValidadorHelper.getEntidad2PorValor(operacionValorAdapter.getValorUnico(), getConvenioManager()));
    }

	@Override
	protected AccionesDelClienteTarjetaBrinovikWebService accionAutorizarWS(final TarjetaOperacionData tarOpDat, final Entidad entidadComprobante, final String codigoDeMontoExcedido, final String observaciones){
		// Unpacks the operation data and delegates to the receipt overload.
		return accionAutorizarWS(tarOpDat.getTarjetaCodigo(), tarOpDat.getMonto(), tarOpDat.getCuotas(), entidadComprobante, codigoDeMontoExcedido, observaciones);
	}

	protected AccionesDelClienteTarjetaBrinovikWebService accionAutorizarWS(final String tarjetaComoEntidadRelacionCodigo, final BigDecimal monto, final Short cuotas, final Entidad entidadComprobante, final String codigoDeMontoExcedido, final String observacion){
        // The receipt request sends the card code, session node hierarchical code, amount and
        // observation.
        return getWSImpl().reciboConObservacion(tarjetaComoEntidadRelacionCodigo, coreManager.getNodoManager().getNodoSesion().getCodigoJerarquico(), monto, observacion);
	}

	@Override
	protected AccionesDelClienteTarjetaBrinovikWebService accionReversoWS(final String tarjetaComoEntidadRelacionCodigo, final String nroDeReferenciaATicket, final String nodoCodigoJerarquico, final String observaciones){
	    // Takes the same argument order as the parent's reversal but calls the receipt annulment
	    // instead of the sale annulment.
	    return getWSImpl().anularReciboConObservacion(tarjetaComoEntidadRelacionCodigo, nodoCodigoJerarquico, nroDeReferenciaATicket, observaciones);
	}

}
