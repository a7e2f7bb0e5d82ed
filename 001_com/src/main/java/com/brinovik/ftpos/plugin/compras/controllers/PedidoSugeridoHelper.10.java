package com.brinovik.ftpos.plugin.compras.controllers;

import com.brinovik.ftpos.commons.interconsultaStock.IInterconsultaStockWsManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidoSugeridoBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.views.FiltrarPorGruposDialog;
import com.brinovik.ftpos.web.service.delegate.ISucursalWebServiceDelegate;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.producto.INodoGrupoListaProveedorManager;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

/**
 * Holds each supplier order's proveedor added by filtrarItemsPS; entries are appended on every run
 * and never removed here.
 */
public class PedidoSugeridoHelper extends AbstractComprasHelper {
	private final List<String> proveedoresMarcados = new ArrayList<>();

	/**
	 * Totals cover every non-discarded suggested-replenishment row, computed for the active row's
	 * supplier; with no supplier, the totals view is left as it was.
	 */
	public void actualizarTotalesComprasView(final ItemPedidoSugeridoGridRow activeRow) {
		if(activeRow.getProveedor() != null) {
			List<ItemPedidoSugeridoGridRow> allRows = getItemsValorComprasView().getRowsReposicionSugerida();
			List<ItemPedidoSugeridoGridRow> nonDiscardedRows = new ArrayList<>();
			for(ItemPedidoSugeridoGridRow r : allRows) {
				if(!r.isDiscarded()) nonDiscardedRows.add(r);
			}
			getTotalesComprasView().setTotalesCompras(getController().calcularTotalesPedidos(activeRow.getProveedor(), nonDiscardedRows));
		}
	}

	/**
	 * The guard checks the entity on the row's value, but the totals are computed for the row's
	 * supplier.
	 */
	public void actualizarTotalesComprasView(final PedidosBaseGridRow activeRow) {
		if(activeRow.getValor().getEntidad() != null) {
			List<ItemPedidoSugeridoGridRow> allRows = getItemsValorComprasView().getRowsReposicionSugerida();
			List<ItemPedidoSugeridoGridRow> nonDiscardedRows = new ArrayList<>();
			for(ItemPedidoSugeridoGridRow r : allRows) {
				if(!r.isDiscarded()) nonDiscardedRows.add(r);
			}
			getTotalesComprasView().setTotalesCompras(getController().calcularTotalesPedidos(activeRow.getProveedor(), nonDiscardedRows));
		}
	}

	protected INodoGrupoListaProveedorManager getNodoGrupoListaProveedorManager() {
		return getController().getNodoGrupoListaProveedorManager(); 
	};

	@Override
	public void fireCtrlG(){	
		filtrarItemsPS();
	}

	public void filtrarItemsPS() {
		FiltrarPorGruposDialog dialog = new FiltrarPorGruposDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getController().getGrupoManager());
		dialog.open();
		// Cancelling the dialog leaves both grids and the totals untouched.
		if(dialog.getReturnCode() == Window.CANCEL) return;

		List<ItemPedidoSugeridoGridRow> aFiltrar = new ArrayList<>();
		List<List<Long>> gruposAFiltrar = dialog.getGruposAFiltrar();
		
		actualizarPSBase();

		// Every supplier order row is marked selected before llenarGrillaPedidoSugerido runs; the
		// group filter then works on whatever items that fill leaves in the grid.
		for(PedidoSugeridoBaseGridRow cgr : getPedidoView().getPedidosSugeridoBaseGridBuilder().getRows()){
			cgr.setSelected(true);
			proveedoresMarcados.add(cgr.getProveedorPedido());
		}
		llenarGrillaPedidoSugerido();
		for(ItemPedidoSugeridoGridRow cgr : getItemsValorComprasView().getRowsReposicionSugerida()){
			Producto producto = cgr.getProducto();
			List<GrupoBase> gruposProducto = producto.getGrupos();
			// With no group sets chosen, cumple stays true, so every item is kept and selected.
			boolean cumple = true;
			// the product must belong to at least one group of every selected set
			for(List<Long> idsORGrupo : gruposAFiltrar){
				boolean tieneGrupo = false;
				for(GrupoBase grupo : gruposProducto){
					for(Long idGrupo : idsORGrupo){
						if(idGrupo.equals(grupo.getId())){
							tieneGrupo = true;
						}
					}
				}
				if(!tieneGrupo){
					cumple = false;
					break;
				}
			}
			if(!cumple){
				aFiltrar.add(cgr);
			} else {
				cgr.setSelected(true);
			}
		}
		// Failing items are removed from the grid rather than flagged as discarded.
		getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().removeGridRows(aFiltrar);
		getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
		

		
		// This runs after the item removal so it sees only the remaining items; supplier orders
		// with no item of the same supplier id are dropped.
		List<PedidoSugeridoBaseGridRow> pedidosAFiltrar = new ArrayList<>();
		for(PedidoSugeridoBaseGridRow rowPedido : getPedidoView().getPedidosSugeridoBaseGridBuilder().getRows()){
			boolean tieneItems = false;
			for(ItemPedidoSugeridoGridRow rowItem : getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getGridRows()){
				if(rowItem.getProveedor().getId().equals(rowPedido.getProveedor().getId())){
					tieneItems = true;
				}
			}
			if(!tieneItems){
				pedidosAFiltrar.add(rowPedido);
			}
		}
		getPedidoView().getPedidosSugeridoBaseGridBuilder().removeGridRows(pedidosAFiltrar);
		getPedidoView().getPedidosSugeridoBaseGridBuilder().refresh();

		// Totals are recomputed from the first remaining item; if no item remains, they stay
		// cleared.
		getTotalesComprasView().clearActiveGrid();
		if(!getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getRows().isEmpty()) {
			actualizarTotalesComprasView(getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getRow(0));
		}
	}

	@Override
	public void guardarCambios(boolean ti) {
		if(modoConsultaSinMensaje()) return;
		boolean editado = false;
		if(getItemsValorComprasView().getReposicionSugeridaComprasGrid() != null) {
			for(ItemPedidoSugeridoGridRow ivRow : getItemsValorComprasView().getRowsReposicionSugerida()) {
				if(ivRow.isModificado()) {
					editado = true;
					break;
				}
			}
		}
		if(!editado) {
			for(final PedidoSugeridoBaseGridRow ivRow : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()){
				if(ivRow.isSelected() && ivRow.isModificado()){
					editado = true;
					break;
				}
			}
		}
		if(editado) {
			grabarCambiosPedidoSugerido();
		}
		
	}

	/**
	 * Numbers rows 1..n in the active grid's sorted order, for example 1, 2 and 3 for three rows,
	 * and marks each one modified. Because the counter is a short, more than 32767 rows would wrap
	 * to negative values.
	 */
	private void actualizarNroOcurrencia() {
		short nroOcurrencia = 0;
		
		List<ItemPedidoSugeridoGridRow> rows = getItemsValorComprasView().getActiveGrid().getSortedGridRows();
		for(ItemPedidoSugeridoGridRow ivRow : rows) {
			nroOcurrencia++;
			ivRow.getItemValor().setNumeroOcurrencia(nroOcurrencia);
			ivRow.setModificado(true);
		}		
	}
	
	/**
	 * Clears the condition on the row and on its underlying order item; amounts become zero, not
	 * null.
	 */
	private void limpiarCondicion(ItemPedidoSugeridoGridRow row) {
		row.setCondicionesCompraId(null);
		row.setCondicionesCompra("");
		row.setCondicionCompra1(BigDecimal.ZERO);
		row.setCondicionCompra2(BigDecimal.ZERO);
		row.setCondicionCompra3(BigDecimal.ZERO);
		row.setCondicionCompra4(BigDecimal.ZERO);
		row.setCantidad1Esperado(BigDecimal.ZERO);
		row.setCantidad2Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setCondicionProveedor(null);
		row.getItemValor().getItemValorPedido().setDescuento1Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setDescuento2Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setDescuento3Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setDescuento4Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setCantidad1Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setCantidad2Esperado(BigDecimal.ZERO);
		
	}


	/**
	 * No listeners are added to the items grid here.
	 */
	@Override
	protected void addListenersGrillaItemsValorCompras(
			GridAnnotatedBuilder<? extends ComprasBaseGridRow> itemsValorGrillaCompras) {
	}
	
	public ISucursalWebServiceDelegate getSucursalWebServiceDelegate() {
		return getController().getSucursalWebServiceDelegate();
	}
	
	public void setSucursalWebServiceDelegate(ISucursalWebServiceDelegate sucursalWebServiceDelegate) {
		getController().getSucursalWebServiceDelegate();
	}
	
	public IInterconsultaStockWsManager getInterconsultaStockWsManager(){
		return getController().getInterconsultaStockWsManager();
	}
	
	@Override
	public INodoManager getNodoManager(){
		return getController().getNodoManager();
	}

	
}
