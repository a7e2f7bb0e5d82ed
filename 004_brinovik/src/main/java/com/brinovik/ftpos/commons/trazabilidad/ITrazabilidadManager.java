/*
 * Declares the operations a traceability manager must offer: sending pending transactions,
 * querying unconfirmed ones, reading event states and types, retrying failed sends, tracing sales
 * manually and creating event types.
 */
package com.brinovik.ftpos.commons.trazabilidad;

import com.brinovik.ftpos.commons.trazabilidad.model.ResultTransaccionesNoConfirmadas;
import com.brinovik.ftpos.commons.trazabilidad.model.TransaccionesNoConfirmadasRequest;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;

import java.util.Calendar;
import java.util.List;

/**
 * Interface que debe ser implementada por el manager de trazabilidad.
 */
public interface ITrazabilidadManager {
	
	/**
	 * Each flag selects one kind of pending transaction: sales, receptions, adjustments or stock
	 * equalization.
	 */
	public void sendPendingTransactions(boolean ventas, boolean recepciones, boolean ajustes, boolean igualarStock);
	
	/**
	 * Overload that picks pending transactions by segment, group code and a Calendar date range
	 * instead of by transaction kind.
	 */
	public void sendPendingTransactions(String segmento, String codigoGrupo, Calendar fechaDesde, Calendar fechaHasta);
	
	public void setValidator(AbstractValidator validator);
	
	public ResultTransaccionesNoConfirmadas getTransaccionesNoConfirmadas();
	/**
	 * Overload whose request object carries the query criteria; the form above takes none.
	 */
	public ResultTransaccionesNoConfirmadas getTransaccionesNoConfirmadas(TransaccionesNoConfirmadasRequest request);

	public IBasicManager<EventoTrazabilidad> getEventoTrazabilidadManager();
	
	public List<EstadoValor> getEstadosEventos();
	
	public List<EstadoValor> getEstadosDestinoEventos();
	
	public List<EstadoValor> getTiposEvento();

	public List<EventoTrazabilidad> getEventosTrazabilidadAInformarFiltradosXPuesto();

	public void reintentarFallidos();
	
	public void trazarVentasManualmente();
	
	public List<EventoTrazabilidad> getEventosRecepcionIncompletos(List<Pedido> itemsAConsiderar); 
	
	/**
	 * Takes a code, a description and the Long identifier of a parent.
	 */
	public EstadoValor createTipo(String codigo, String descripcion, Long padre);
	
}
