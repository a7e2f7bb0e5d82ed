/*
 * Declares what an electronic-invoice web service manager offers: state lists for events, a
 * service-availability check, authorization of pending invoices through a client set from outside,
 * an authorized count that can be read and set, pending invoices ordered by date, and an amount
 * looked up per CUIT.
 */
package com.brinovik.ftpos.commons.ws.facturaelectronica;

import com.brinovik.ftpos.web.service.client.AfipAutorizarComprobanteWebServiceClient;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.ws.model.ResultadoFEAvailableWS;

import java.math.BigDecimal;
import java.util.List;

public interface IAfipFacturaElectronicaWSManager {
	public List<EstadoValor> getEstadosDestinoEventos();
	public List<EstadoValor> getEstadosEventos();
	public ResultadoFEAvailableWS isServiceAvailable();
	public void autorizarComprobantesPendientes();
	public void setCantidadAutorizada( int cantidadAutorizada) ;
	public int getCantidadAutorizada() ;
	public void setAutorizarCompWSClient( AfipAutorizarComprobanteWebServiceClient autorizarCompWSClient) ;
	public List<FacturaElectronica> findPendingOperationsOrderByDate();
	public BigDecimal getMontoObligadoRecepcionFCE (String cuit);
}
