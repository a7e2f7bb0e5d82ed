/*
 * Dialog that lists one customer's values that are in states from which a recibo can be entered,
 * lets the user select several, and shows their totals. Its behavior comes from
 * SumaComprobantesDialog. This subclass swaps in the recibo provider, row types and totals grid,
 * and at construction loads the provider's filter with states, subtype and entity. Only confirm
 * and cancel buttons are created.
 */
package com.brinovik.ftpos.plugin.ventas.search.valor;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.search.valor.AbstractComprobanteAsyncProvider;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.CambioEstado;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog de selección de comprobantes: Hereda de SumaComprobantesDialog para
 *  aprovechar los Comportamientos.
 */

public class ReciboComprobantesDialog extends SumaComprobantesDialog<ReciboComprobanteSearchGridRow> {
	
	/**
	 * Own totals grid typed for ReciboSumaComprobantesGridRow; null until createGridTotales runs,
	 * and setTotalesRows depends on it.
	 */
	private GridAnnotatedBuilder<ReciboSumaComprobantesGridRow> gridSumaTickets;

	public ReciboComprobantesDialog(Shell parentShell, ICoreManager coreManager, IPuestoVentaManager puestoVentaManager, 			
			IFTPosUsuarioManager usuarioManager, PuestoVentaThin puestoVenta, List<SubTipoValor> subTiposValor, TipoOperacionVentaProvider tipoOperacionProvider,
			ILocalSession localSession,  Entidad cliente, IEntidadManager<Caja, EntidadRelacion> cajaManager) {
		super(ReciboComprobanteSearchGridRow.class, parentShell, coreManager, puestoVentaManager, usuarioManager, puestoVenta, subTiposValor,
				tipoOperacionProvider, localSession, cajaManager);

		setWindowTitle("Comprobantes Cuenta Corriente");
		// setearFiltros reads getDataAsyncProvider and coreManager, so it runs after the parent
		// constructor.
		setearFiltros(subTiposValor, cliente);
	}
	
	/** 
	 * Establece en el filtro los estados origen de los cambios de estado que ingresan un recibo,
	 * el subtipo de valor y la entidad recibida.
	 * <p>
	 * @param subTiposValor subtipos de valor; se usa el primero
	 * @param cliente entidad cargada en la venta.
	 **/
	private void setearFiltros(List<SubTipoValor> subTiposValor, Entidad cliente) {
		// With null or empty subtypes the filter is left untouched, including the entity.
		if((subTiposValor == null) || (subTiposValor.isEmpty()) ) return;
		List<EstadoValor> estadosValorFiltro = new ArrayList<EstadoValor>();
		// Only the first subtype's state changes are read; any later subtypes are ignored.
		Collection<CambioEstado> cambiosEstados = coreManager.getCircuitoEstadoManager().getCambiosEstado(subTiposValor.get(0));
		List<Object> idsEstadosFiltro = new ArrayList<Object>();
		for(CambioEstado ce: cambiosEstados){
			// Keeps the origin state of each change whose operation type enters a recibo, skipping
			// changes with no origin and origins whose id was already collected. Example: recibo
			// changes with origins A, A, B plus one other change from C give the list A, B.
			if(ce.getTipoOperacion().isTipoOperacionIngresarRecibo() && ce.getEstadoOrigen() != null && !idsEstadosFiltro.contains(ce.getEstadoOrigen().getId())){
				idsEstadosFiltro.add(ce.getEstadoOrigen().getId());
				estadosValorFiltro.add(ce.getEstadoOrigen());
			}
		}
		// estadoValor can be an empty list when no change qualifies.
		getDataAsyncProvider().getFilter().put("estadoValor", estadosValorFiltro);
		getDataAsyncProvider().getFilter().put("subTipoValor", subTiposValor.get(0));
		getDataAsyncProvider().getFilter().put("entidad", cliente);
		getDataAsyncProvider().getFilter().put("comprobante", false);
		
	}

	@Override
	protected void createButtonsForButtonBar(Composite composite) {
		// Only the confirm and cancel buttons are created here.
		createConfirmButton(composite);
		createCancelButton(composite);
	}
	
	@Override
	protected void createGridTotales(Composite area) throws InvalidGridException {
		gridSumaTickets = new GridAnnotatedBuilder<ReciboSumaComprobantesGridRow>(area, ReciboSumaComprobantesGridRow.class); 
		gridSumaTickets.build();
	}	
	@Override
	protected ComprobanteTemporalTotalesGridRow crearRowTotales(String concepto, BigDecimal monto){
			return new ReciboSumaComprobantesGridRow(concepto, monto);
		} 

	@Override
	protected ComprobanteTemporalTotalesGridRow crearRowTotales(TipoValor tipoValor, BigDecimal monto){
			return new ReciboSumaComprobantesGridRow(tipoValor, monto);
		} 
		
	@Override
	protected void setTotalesRows(List<? extends ComprobanteTemporalTotalesGridRow> rows) {
		gridSumaTickets.setGridRows(rows);
	} 
	
	@Override
	protected AbstractComprobanteAsyncProvider<ReciboComprobanteSearchGridRow> createProvider(){
		return (AbstractComprobanteAsyncProvider<ReciboComprobanteSearchGridRow>) new ReciboComprobanteAsyncProvider<ReciboComprobanteSearchGridRow>(coreManager, tipoOperacionProvider);				
	}
}
