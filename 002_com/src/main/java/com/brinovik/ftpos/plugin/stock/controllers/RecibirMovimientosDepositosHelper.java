/*
 * Receives stock movements sent between deposits. It lists the pending incoming movements for the
 * session node, lets the user count what arrived, and on confirm records the reception. When
 * counted quantities differ from the sent ones, it also records a return of the difference.
 * getDatosGrilla builds a new transit-egress valor for each pending movement and stores it with
 * the original in valoresRecibirMovimientosDepositos, keyed by the new valor that each grid row
 * carries. Row selection checks unsaved changes with puedeCambiar, then loads items through
 * cargarItemsGrilla and setDetalle. confirmar calls salvarOperacion, which builds and saves the
 * operations, prints the report, then reloads via runOperation and setUpSelectionEventListeners.
 */
package com.brinovik.ftpos.plugin.stock.controllers;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.report.ReportManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.stock.Constants;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemRecibirMovimientosDepositosGridRow;
import com.brinovik.ftpos.plugin.stock.model.RecibirMovimientosDepositosGridRow;
import com.brinovik.ftpos.plugin.stock.model.StockProductoSearchGridRow;
import com.brinovik.ftpos.plugin.stock.views.ReporteAjusteInventarioDialog;
import com.brinovik.ftpos.plugin.stock.views.StockProductoSearchDialog;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.PlatformUI;

/**
 * Cannot be subclassed. Besides what GenericHelper holds, its state is three switches plus two
 * fields: the loaded movements and the last selected movement row.
 */
public final class RecibirMovimientosDepositosHelper extends GenericHelper{

	/**
	 * Only hands the controller to GenericHelper; every other field starts from its declaration.
	 */
	public RecibirMovimientosDepositosHelper(StockController controller) {
		super(controller);
	}
	/**
	 * The movement row selected before the current one. The selection listener compares each newly
	 * selected row against it, and puedeCambiar asks before leaving it when it is marked modified.
	 * It is reset to null by setUpSelectionEventListeners and after a movement is deleted.
	 */
	private RecibirMovimientosDepositosGridRow RecibirMovimientosDepositosAnterior;
	/**
	 * Maps the valor built for each grid row to a two-element list: that built valor first, then
	 * the original pending movement. getDatosGrilla replaces the whole map on every load. Lookups
	 * always use the valor of the selected row, and eliminar and impresion pick the list member
	 * whose type is ID_MOVIMIENTO_INTERNO_STOCK_INGRESO.
	 */
	private HashMap<Valor, List<Valor>> valoresRecibirMovimientosDepositos = new HashMap<Valor, List<Valor>>();
	
	/**
	 * When true, both crearLista methods print every valor with its entities and items to standard
	 * output, and salvarOperacion builds the operations but saves nothing.
	 */
	boolean testearEntidades = false;
	/**
	 * When true, salvarOperacion prints the built operations as plain-text tables through
	 * imprimirOperacion before saving; despite the name, no SQL is printed.
	 */
	boolean imprimirSQL = true;
	/**
	 * When false, salvarOperacion still saves and refreshes stock, but the movement keeps its row:
	 * it is not shown as RECIBIDO, no confirmation report is printed, and the grids are not
	 * reloaded.
	 */
	boolean borrarOperacionOriginal = true;		// ojo que esto es UTILIZADO para probar las operaciones
												// false = no borra el valor original
	@Override
	public void runOperation()
	{
		// Entry point of the operation. It loads the pending movements into the movements grid,
		// hooks a count check onto the items grid, and shows the items of the last movement.
		// salvarOperacion also calls it again after a successful confirm to reload everything.
		logger.debug("runOperation");
		
		// Habilitado únicamente cuando se gestionan varios depósitos
		if (!Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
	        OptionDialog.openWarning("¡ATENCIÓN!", "Recibir Movimientos de Depósitos sólo está habilitado para Depósitos Múltiples.");
	        return;
		}
		
		// salvarOperacion sets the active operation back to null before it calls this method
		// again, so this line restores it on each reload.
		getController().setOperacionActiva(Constants.OperacionStock.RECIBIR_MOVIMIENTOS_DEPOSITOS);
		
		// getDatosGrilla rebuilds valoresRecibirMovimientosDepositos. That must happen before the
		// item lookup further down, which reads the map for the last row.
		getStockView().setStockGridRows(getDatosGrilla());
		enfocarLaGrilla();
		
		if (getItemStockView().getItemRecibirMovimientosDepositosGrid()!=null)
		{
			// Rejects a received count above the sent quantity. For example, with 5 sent and a
			// previous count of 4, typing 7 shows the error and puts 4 back; with no previous
			// count it puts 5 back.
			getItemStockView().getItemRecibirMovimientosDepositosGrid().getPropertyChangeSupport().addPropertyChangeListener(event -> {
				Object oldValue = event.getOldValue();
				Object newValue = event.getNewValue();
				ItemRecibirMovimientosDepositosGridRow row = (ItemRecibirMovimientosDepositosGridRow) event.getSource();
				if (newValue!=null && event.getPropertyName().equalsIgnoreCase("nuevoConteo")) {
					if(row.getNuevoConteo().compareTo(row.getCantidad())>0) {
						OptionDialog.openError("¡ATENCION!", "La cantidad recibida supera a la enviada.");
						if(oldValue!=null) {
							row.setNuevoConteo(new BigDecimal(oldValue.toString()));
						}else {
							row.setNuevoConteo(row.getCantidad());
						}
					}
				}
				// Because && binds tighter than ||, this reads as "changed from one value to a
				// different one, or set for the first time". A change to null therefore does not
				// mark the item or its movement as modified.
				if(oldValue != null && newValue != null && !oldValue.equals(newValue)||oldValue==null && newValue != null) {
					row.setModificado(true);
					getStockView().getRecibirMovimientosDepositosSelectedRow().setModificado(true);
				}
				
			});
		}
		
		// With an empty grid the last row is null and the cast still succeeds; the item loading
		// below is then skipped.
		RecibirMovimientosDepositosGridRow digr = (RecibirMovimientosDepositosGridRow)getStockGrid().getLastRow();
		getStockGrid().selectRow(digr);

		if(digr!=null){ 
			RCPUtils.imBusy(true);
			
			// The items come from the two-valor list stored for the row's valor, so they must be
			// loaded after getDatosGrilla has filled the map.
			getItemStockView().setItemsInventarioGridRows(getController().getRecibirMovimientosDepositosRowItems(valoresRecibirMovimientosDepositos.get(digr.getValor())));
			getItemStockView().getItemRecibirMovimientosDepositosGrid().refresh();	
			
			// Selects the product-name cell of the first item and announces its product. This
			// requires that first row to have an ItemValor.
			if (!getItemStockView().getItemRecibirMovimientosDepositosGrid().getGridRows().isEmpty()){
				getItemStockView().getItemRecibirMovimientosDepositosGrid().selectCell(getItemStockView().getItemRecibirMovimientosDepositosGrid().getRow(0), "nombreProducto");
				getController().fireProductoChanged(getItemStockView().getItemRecibirMovimientosDepositosGrid().getRow(0).getItemValor().getProducto());
			}
			
			actualizarTotalesStockView();
			RCPUtils.imBusy(false);
		}
	}
	
	/**
	 * The keyboard goes to the movements' grid or, while the zoom of the Ítems (Ctrl+I) hides it, to the items' grid:
	 * a hidden grid takes none, and after the confirm's dialogs no key acted.
	 */
	void enfocarLaGrilla() {
		if (!getStockGrid().forceFocus()) {
			getItemStockView().setFocus();
		}
	}

	@Override
	public void openProductSearchDialog() {
		
		// F4 handler for the selected item row, which must exist. The current product name is
		// passed both as the search text and as the old and new value, so the total change fired
		// afterwards carries equal values.
		ItemRecibirMovimientosDepositosGridRow itemRow = getItemStockView().getItemRecibirMovimientosDepositosGrid().getSelectedRow();
		logger.debug("--> F4");
		openProductSearchDialog(itemRow, itemRow.getNombreProducto(), null, itemRow.getNombreProducto());
		
		
		
	}
	
	
	/**
	 * Opens the product search seeded with the typed name and the current product. If a product is
	 * picked, the item row is bound to it. Whether or not one is picked, it then fires a total
	 * change and a product change for the row's item.
	 */
	private void openProductSearchDialog(ItemRecibirMovimientosDepositosGridRow row, String nombreProducto, Object oldValue, Object newValue) {
		logger.debug("openProductSearchDialog");
		StockProductoSearchDialog dialog =
				new StockProductoSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), nombreProducto,
						getProductoManager(), getGrupoManager(), getProveedorManager(), getNodoManager(), getLocalSession(), this);

		if (row.getItemValor()!=null && row.getItemValor().getProducto()!=null)
			dialog.setProductoInicial(row.getItemValor().getProducto());

		StockProductoSearchGridRow productoSearchGridRow = dialog.show();
		Producto p = null;
		if (productoSearchGridRow!=null){
			p =  productoSearchGridRow.getProducto();
			// The stock shown on the row is the one the search dialog computed for the picked
			// product.
			row.setStockActual(productoSearchGridRow.getStock());
		}
		
		if(p!=null) {
			ItemValor iv;
			if(row.getItemValor()!=null) {		// Item existe
				iv = row.getItemValor();
				// An existing item keeps its quantity but never drops below 1: 0 becomes 1, while
				// 3 stays 3.
				iv.setCantidad(BigDecimal.ONE.max(iv.getCantidad()));
			}else { 							// Item es nuevo
				// A new item is attached to the selected movement's valor and starts at quantity
				// 1.
				iv = new ItemValor(getSelectedRow().getValor(),0);
				iv.setCantidad(BigDecimal.ONE);
				row.setItemValor(iv);
			}
			iv.setProducto(p);
			BigDecimal precio =p.getPrecio();
			iv.setPrecioUnitario(precio);
			// The amount is quantity times the product price, e.g. 3 units at 2.50 gives 7.50.
			iv.setMonto(iv.getCantidad().multiply(precio));
			getProductoManager().fillStock(p, getNodoSesion());
			row.setProductoId(p.getId());
			row.setNombreProducto(p.getNombreCorto());
			row.setCodBarras(p.getCodigoExterno());
			
			Grupo fabricante = p.getFabricante();
			if(fabricante!=null)
				row.setFabricante(fabricante.getNombre());
			
			// The row's stock label is copied from the selected movement row.
			row.setaStock( getSelectedRow().getaStock() );				
								
		}
		
		getController().fireTotalPropertyChange(row, oldValue,newValue);
		// This requires the row to have an ItemValor, so after a cancelled search the row must
		// already have had one.
		getController().fireProductoChanged(row.getItemValor().getProducto());
	}
	
	@Override
	protected List<? extends AbstractInventarioGridRow> getDatosGrilla() {
		// Builds one grid row per pending incoming movement of the session node. The busy cursor
		// stays on for the whole loop.
		List<RecibirMovimientosDepositosGridRow> list = new ArrayList<RecibirMovimientosDepositosGridRow>();
		RCPUtils.imBusy(true);
		
		List<Long> valoresID = new ArrayList<Long>();
		// A fresh map replaces the previous one, so rows from an earlier load no longer resolve to
		// any valor.
		valoresRecibirMovimientosDepositos = new HashMap<Valor, List<Valor>>();
		
		Nodo nodoSesion = getNodoManager().getNodoSesion();
		valoresID = getValorManager().findValoresPendientesRecibirMovimientosDepositos(nodoSesion);
			
		for (Object valor : valoresID) {
			// Each id is read through its string form before findById loads the original movement.
			long id = Long.valueOf(valor.toString());
			Valor valorMovimientoIngreso = getValorManager().findById(id);
					
			Valor vRecibirMovimientosDepositos = getValorManager().crearValor(TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_EGRESO_TRANSITO);
			
			// Obtiene los nodos de ambos Depósitos (Destino. Origen)
			
			if(vRecibirMovimientosDepositos.getEntidadSecundariaThin()==null && valorMovimientoIngreso.getEntidadThin() != null){
				if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
					try {
						EntidadThin deposito = valorMovimientoIngreso.getEntidadThin();
						vRecibirMovimientosDepositos.setEntidadSecundariaThin(deposito);
						getCoreManager().getGenericEntidadManager().setEntidadSecundariaValor(vRecibirMovimientosDepositos, deposito);
					}
					catch (Exception e) {
						RCPUtils.imBusy(false);
					}
					
				}else {
					getCoreManager().getGenericEntidadManager().setEntidadSecundariaValor(vRecibirMovimientosDepositos, getNodoSesion());
				}
			}else {
				getCoreManager().getGenericEntidadManager().setEntidadSecundariaValor(vRecibirMovimientosDepositos, getNodoSesion());
			}
			
			// Mirror of the step above: the new valor's entity comes from the original's secondary
			// entity, with the same session-node fallbacks.
			if(vRecibirMovimientosDepositos.getEntidadThin()==null && valorMovimientoIngreso.getEntidadSecundariaThin() != null){
				if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
					try {
						EntidadThin deposito2 = valorMovimientoIngreso.getEntidadSecundariaThin();
						vRecibirMovimientosDepositos.setEntidadThin(deposito2);
						getCoreManager().getGenericEntidadManager().setEntidadValor(vRecibirMovimientosDepositos, deposito2);
					}
					catch (Exception e) {
						RCPUtils.imBusy(false);
					}
					
				}else {
					getCoreManager().getGenericEntidadManager().setEntidadValor(vRecibirMovimientosDepositos, getNodoSesion());
				}
			}else {
				getCoreManager().getGenericEntidadManager().setEntidadValor(vRecibirMovimientosDepositos, getNodoSesion());
			}
			
			// The dates and users are copied from the original, falling back to now and to the
			// session user when the original lacks them.
			vRecibirMovimientosDepositos.setFechaEmision(valorMovimientoIngreso.getFechaEmision()!=null?valorMovimientoIngreso.getFechaEmision():Calendar.getInstance());
			vRecibirMovimientosDepositos.setFechaCreacion(valorMovimientoIngreso.getFechaCreacion()!=null?valorMovimientoIngreso.getFechaCreacion():Calendar.getInstance());
			vRecibirMovimientosDepositos.setFechaModificacion(valorMovimientoIngreso.getFechaModificacion()!=null?valorMovimientoIngreso.getFechaModificacion():Calendar.getInstance());
			vRecibirMovimientosDepositos.setObjUsuarioCreacion(valorMovimientoIngreso.getObjUsuarioCreacion()!=null?valorMovimientoIngreso.getObjUsuarioCreacion():getLocalSession().getUsuarioSesion());
			vRecibirMovimientosDepositos.setObjUsuarioModificacion(valorMovimientoIngreso.getObjUsuarioModificacion()!=null?valorMovimientoIngreso.getObjUsuarioModificacion():getLocalSession().getUsuarioSesion());
			vRecibirMovimientosDepositos.setCodificacion(valorMovimientoIngreso.getCodificacion());
			vRecibirMovimientosDepositos.setObservaciones(valorMovimientoIngreso.getObservaciones());
			
			RecibirMovimientosDepositosGridRow row = nuevoRecibirMovimientosDepositosGridRow(vRecibirMovimientosDepositos);
			// The row keeps the original movement's id rather than the new valor's.
			// crearListaValoresRecepcionET reloads the original through this id.
			row.setId(valorMovimientoIngreso.getId());
			list.add(row);
						
			List<Valor> valoresRelacionados = new ArrayList<Valor>();
			valoresRelacionados.add(vRecibirMovimientosDepositos);
			valoresRelacionados.add(valorMovimientoIngreso);
						
			// The list order is new valor first, original second; both are keyed under the valor
			// the row was built from.
			valoresRecibirMovimientosDepositos.put(vRecibirMovimientosDepositos, valoresRelacionados);
		}
		
		RCPUtils.imBusy(false);
		
		return list;
	}
	
	/**
	 * Builds a movement row from a valor. The item count shows "1", the user falls back to "Sin
	 * usuario", and a valor without a state shows as "PENDIENTE".
	 */
	private RecibirMovimientosDepositosGridRow nuevoRecibirMovimientosDepositosGridRow(Valor valor){
		return new RecibirMovimientosDepositosGridRow(valor, valor.getId(), // id
				valor.getCodificacion(), //código
				"1",	// defecto: 1 item	
				"", 
				valor.getObjUsuarioCreacion()!=null ? valor.getObjUsuarioCreacion().getAlias() : "Sin usuario",
				valor.getFechaEmision(),
				valor.getEstado()==null ? "PENDIENTE" : valor.getEstado().getDescripcion()
			);
	}

	/**
	 * Reloads the items of the selected movement and replaces the two item-grid listeners.
	 * setDetalle runs between removeListeners and addListeners, so repeated calls leave only one
	 * pair of listeners registered.
	 */
	@Override
	public void cargarItemsGrilla(){
		
		// Borra listeners anteriores
		getController().removeListeners();
		
		setDetalle();
		
		// Agrega listeners
		
		getController().setGridViewSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// For each selected item row that has an ItemValor, the product is reloaded by id
				// and announced. Totals are recomputed once per selected row.
				getController().limpiarRows();
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Iterator<IGridRow<ItemRecibirMovimientosDepositosGridRow>> it = selection.iterator();
				logger.trace("Seleccionó ítem en grilla de movimientos a recibir");

				while (it.hasNext()) {
					AbstractItemInventarioGridRow row = (AbstractItemInventarioGridRow) it.next()
							.getRow();
					
					if (row.getItemValor()!=null)					
						getController().fireProductoChanged(getProductoManager().findById(row.getItemValor().getProducto().getId()));		

					actualizarTotalesStockView();
				}
			}
		});
		
		// A quantity change only updates the totals. A product-name change opens the search, using
		// the typed text, when the text is non-empty and differs from the current product's name.
		// That path requires the row's ItemValor to be set.
		getController().setGridViewPropertyChangeListener(event -> {
			String propertyName = event.getPropertyName();
			ItemRecibirMovimientosDepositosGridRow row = (ItemRecibirMovimientosDepositosGridRow) event.getSource();
			String nombreProducto = row.getNombreProducto();
			Object oldValue = event.getOldValue();
			Object newValue = event.getNewValue();

			boolean actualizarTotales = false;
			if (propertyName.equals("cantidad")) {
				actualizarTotales = true;
			} else if (propertyName.equals("nombreProducto")) {
				if (nombreProducto!=null && !nombreProducto.isEmpty() && !nombreProducto.equals(row.getItemValor().getProducto().getNombre())) {
					openProductSearchDialog(row, nombreProducto, oldValue, newValue);
					if (row.getItemValor()!=null)	
						getController().fireProductoChanged(getProductoManager().findById(row.getProductoId()));
					actualizarTotales = true;
				}
			}
			if (actualizarTotales) {
				actualizarTotalesStockView();
			}
		});
		
		getController().addListeners();
	}
	
	/**
	 * Drops the selected movement from the list. When multiple deposits are used, it first
	 * requires the session deposit, and the movement's secondary entity must be absent or equal to
	 * that deposit.
	 */
	private void eliminarRecibirMovimientosDepositosSeleccionada() {
		
		Valor valor = getSelectedRow().getValor();
		
		if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
			try {
				Entidad deposito = getLocalSession().getDepositoEntidad();
				if (deposito==null) {
					logger.debug("No se pudo obtener el Depósito");
		    		OptionDialog.openError("¡Error!", "No se pudo obtener el Depósito.");	   
		    		return;
				}
				if (valor.getEntidadSecundariaThin()!=null && !valor.getEntidadSecundariaThin().equals(deposito)) {
					logger.debug("No puede eliminar un Movimiento de un depósito que no es el propio.");
		    		OptionDialog.openError("¡Error!", "No puede eliminar un Movimiento de un depósito que no es el propio.");	   
		    		return;
				}
			}
			catch(Exception e) {	}
		}
						
		// Setea el Estado a Ignorado por el Inventiario de Origen 
		EstadoValor estadoIgnorado = new EstadoValor(EstadoValor.IGNORADO); 
				
		// Nothing changes unless the user confirms.
		boolean eliminar = OptionDialog.openQuestion("¡Se eliminará el Movimiento!",
				"¿Desea eliminar el Movimiento Activo?");
		if (eliminar) {

			try {
				Valor compInventario = null;
				// The original movement is not deleted. The list member of type
				// ID_MOVIMIENTO_INTERNO_STOCK_INGRESO is saved with state IGNORADO and flushed,
				// and only the map entry and grid row go away.
				List<Valor> valoresRelacionados = valoresRecibirMovimientosDepositos.get(getSelectedRow().getValor());
					for (Valor v : valoresRelacionados) {
						if (v.getTipoValor().getId().equals(TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_INGRESO)) {
							compInventario = v;
							compInventario.setEstado(estadoIgnorado);
						}
					}							
									
					getValorManager().save(compInventario);
					getValorManager().flush();
					
			    	// The map entry and the row are removed through getSelectedRow(), so the map
			    	// entry is removed while that row is still selected.
			    	valoresRecibirMovimientosDepositos.remove(getSelectedRow().getValor());
			    	getStockGrid().removeRow(getSelectedRow());
					getItemStockView().clearActiveGrid();				
					// Clearing the previous row keeps puedeCambiar from asking about a movement
					// that is no longer listed.
					setRecibirMovimientosDepositosAnterior(null);
					
					actualizarTotalesStockView();
								
			} catch (Exception e) {
				e.printStackTrace();
				OptionDialog.openError("¡Error!", "Se produjo un error al intentar eliminar el Movimiento. Intente nuevamente.");
			}
		}
		return;
	}

	/**
	 * Does nothing without a selected movement. Otherwise it fills the items grid from the map
	 * list of that movement, selects the first item's product-name cell, announces its product,
	 * and refreshes the totals.
	 */
	@Override
	public void setDetalle() {
		logger.debug("-- setDetalleRecibirMovimientosDepositos");
		
		if (getSelectedRow()!=null){
				getItemStockView().setItemsInventarioGridRows(getController().getRecibirMovimientosDepositosRowItems(valoresRecibirMovimientosDepositos.get(getSelectedRow().getValor())));	
				getItemStockView().getItemRecibirMovimientosDepositosGrid().refresh();
				
				if (!getItemStockView().getItemRecibirMovimientosDepositosGrid().getGridRows().isEmpty()){
					getItemStockView().getItemRecibirMovimientosDepositosGrid().selectCell(getItemStockView().getItemRecibirMovimientosDepositosGrid().getRow(0), "nombreProducto");
					getController().fireProductoChanged(getItemStockView().getItemRecibirMovimientosDepositosGrid().getRow(0).getItemValor().getProducto());
				}
				actualizarTotalesStockView();
		}
	}
	
	/**
	 * Loads the stock of the items' products again, as the grid loaded it: the saves load it before their own movements,
	 * so "Stock Actual" then shows what the deposits hold.
	 */
	void actualizarStock(List<ItemRecibirMovimientosDepositosGridRow> rows) {
		// The set holds each row's ItemValor once, even if several rows share it.
		Set<ItemValor> items = new HashSet<ItemValor>();
		for (ItemRecibirMovimientosDepositosGridRow row : rows) {
			items.add(row.getItemValor());
		}
		getController().getStockManager().fillStockItems(items, getNodoSesion(), true);
	}

	/**
	 * Returns the reception pair: a new valor313 plus the original movement reloaded by the row's
	 * id as valor312Ori. An exception before the two adds leaves the list empty, and
	 * salvarOperacion then finds neither valor.
	 */
	private List<Valor> crearListaValoresRecepcionET(Deposito depositoEnTransito) {
		
		List<Valor> valoresOpe579 = new ArrayList<Valor>();
				
		try
		{		
				Valor valor313		= null;
				
				Valor valor312Ori	= getValorManager().findById(getSelectedRow().getId());
				// The original's items collection is initialized while it is freshly loaded.
				getValorManager().initialize(valor312Ori, valor312Ori.getItemsValor());
					
				Valor valorBase = getSelectedRow().getValor();
				
				if(valorBase!=null)		
				{
					valor313		= getValorManager().crearValor(TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_EGRESO_TRANSITO);				
				}
				
				// Asignamos las entidades de los Depósitos (Origen y En Tránsito)
				if(valor313!=null) 
				{
					// valor313 goes from the transit deposit to the secondary entity of the row's
					// valor. It gets the current time, the session user, no state, and the row's
					// codification.
					getCoreManager().getGenericEntidadManager().setEntidadValor(valor313, depositoEnTransito);
					getCoreManager().getGenericEntidadManager().setEntidadSecundariaValor(valor313, valorBase.getEntidadSecundariaThin());
				
					valor313.setFechaEmision(Calendar.getInstance());
					valor313.setObjUsuarioCreacion(getLocalSession().getUsuarioSesion());
					valor313.setEstado(null);
					valor313.setCodificacion(valorBase.getCodificacion());
				}
					
				Set<ItemValor> itemBase = new HashSet<ItemValor>();
				
				for (ItemRecibirMovimientosDepositosGridRow idgr : getItemStockView().getItemRecibirMovimientosDepositosGrid().getRows())
				{
					itemBase.add(idgr.getItemValor());
				}
				
				// The items copied are exactly those in the items grid, counts as edited.
				getCoreManager().getOperacionManager().copiarItems(valor313, itemBase, true, false, false);
				
				valoresOpe579.add(valor313);
				valoresOpe579.add(valor312Ori);
						
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Both branches return the same list; the test switch only adds printing.
		if (testearEntidades)
		{	
			for (Valor valor : valoresOpe579)
			{						
				System.out.println("Valor "+valor.getTipoValor().getId());
				System.out.println(valor.getEntidad().toString()+" --> "+valor.getEntidadSecundaria());
				for (ItemValor iv : valor.getItemsValor())
					System.out.println(iv.getCantidad()+" unidades de "+iv.getNombreCortoImprimible());
			}
			
			return valoresOpe579;
		}	
		
		return valoresOpe579;
	}
	
	/**
	 * Returns the three difference valores when at least one item's counted quantity differs from
	 * the sent one. Otherwise it returns an empty list, and salvarOperacion then builds no
	 * difference operation.
	 */
	private List<Valor> crearListaValoresDevolucionET(Deposito depositoEnTransito){
		
		List<Valor> valoresOpe575 = new ArrayList<Valor>();	
		
		boolean hayDiferencias = false;
		
		for (ItemRecibirMovimientosDepositosGridRow idgr : getItemStockView().getItemRecibirMovimientosDepositosGrid().getRows())
		{
			// Compared as exact values, so fractions count: 5 sent and 4.6 counted differ, and so
			// do 5.4 sent and 5 counted.
			if (idgr.getCantidad().compareTo(idgr.getNuevoConteo()) != 0)
			{
				hayDiferencias = true;
				break;
			}
		}
		
		if (hayDiferencias)
		{	
			// depositoOrigen is the row valor's secondary entity and depositoDestino its entity.
			// valor311Dif goes origin to transit, valor315Dif transit to origin, and valor312Dif
			// destination from origin.
			Valor valorBase = getSelectedRow().getValor();
			Valor valor311Dif = null;
			Valor valor315Dif = null;
			Valor valor312Dif = null;
						
			if(valorBase!=null)		
			{
				valor311Dif = getValorManager().crearValor(TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_DEVOLUCION_A_DEPOSITO);
				valor315Dif = getValorManager().crearValor(TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_INGRESO_TRANSITO);
				valor312Dif = getValorManager().crearValor(TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_INGRESO);
							
				// Asignamos las entidades de los Depósitos (Origen y En Tránsito)
															
				Entidad depositoOrigen	= valorBase.getEntidadSecundariaThin();
				Entidad depositoDestino	= valorBase.getEntidadThin();
				
				valor311Dif.setEstado(null);
				valor311Dif.setFechaEmision(Calendar.getInstance());
				valor311Dif.setObjUsuarioCreacion(getLocalSession().getUsuarioSesion());
				getCoreManager().getGenericEntidadManager().setEntidadValor(valor311Dif, depositoOrigen);
				getCoreManager().getGenericEntidadManager().setEntidadSecundariaValor(valor311Dif, depositoEnTransito);
				
				valor315Dif.setEstado(null);
				valor315Dif.setFechaEmision(Calendar.getInstance());
				valor315Dif.setObjUsuarioCreacion(getLocalSession().getUsuarioSesion());
				getCoreManager().getGenericEntidadManager().setEntidadValor(valor315Dif, depositoEnTransito);
				getCoreManager().getGenericEntidadManager().setEntidadSecundariaValor(valor315Dif, depositoOrigen);

				valor312Dif.setEstado(null);
				valor312Dif.setFechaEmision(Calendar.getInstance());
				valor312Dif.setObjUsuarioCreacion(getLocalSession().getUsuarioSesion());
				getCoreManager().getGenericEntidadManager().setEntidadValor(valor312Dif, depositoDestino);
				getCoreManager().getGenericEntidadManager().setEntidadSecundariaValor(valor312Dif, depositoOrigen);
								
				Set<ItemValor> item311 = new HashSet<ItemValor>();
				Set<ItemValor> item315 = new HashSet<ItemValor>();
				Set<ItemValor> item312 = new HashSet<ItemValor>();

				for (ItemRecibirMovimientosDepositosGridRow idgr : getItemStockView().getItemRecibirMovimientosDepositosGrid().getRows())
				{
					// The difference is sent minus counted, e.g. 5 sent and 3 counted gives 2.
					// When BigDecimalUtils.positive accepts it, a copy of the item with that
					// quantity is added for each of the three valores.
					BigDecimal unidadesDiferencia = ((idgr.getCantidad()).subtract(idgr.getNuevoConteo()));
					
					if (BigDecimalUtils.positive(unidadesDiferencia))
					{	
						
						ItemValor iv311 = new ItemValor();
						iv311.copyPropertiesFrom(idgr.getItemValor());
						// The id is cleared so each copy is a new item, and it is then repointed
						// at its own valor.
						iv311.setId(null);
						iv311.setValor(valor311Dif);
						iv311.setCantidad(unidadesDiferencia);
						getCoreManager().getValorManager().initialize(valor311Dif, valor311Dif.getItemsValor());
						item311.add(iv311);

						ItemValor iv315 = new ItemValor();
						iv315.copyPropertiesFrom(idgr.getItemValor());
						iv315.setId(null);
						iv315.setValor(valor315Dif);
						iv315.setCantidad(unidadesDiferencia);
						getCoreManager().getValorManager().initialize(valor315Dif, valor315Dif.getItemsValor());
						item315.add(iv315);
						
						ItemValor iv312 = new ItemValor();
						iv312.copyPropertiesFrom(idgr.getItemValor());
						iv312.setId(null);
						iv312.setValor(valor312Dif);
						iv312.setCantidad(unidadesDiferencia);
						getCoreManager().getValorManager().initialize(valor312Dif, valor312Dif.getItemsValor());
						item312.add(iv312);
					}
				}
				
				// The three sets always grow together, so checking one covers all. The three
				// valores are added to the result even when no row produced an item.
				if (item311.size()>0)
				{	
					getCoreManager().getOperacionManager().copiarItems(valor311Dif, item311, true, false, false);
					getCoreManager().getOperacionManager().copiarItems(valor315Dif, item315, true, false, false);
					getCoreManager().getOperacionManager().copiarItems(valor312Dif, item312, true, false, false);
				}
				valoresOpe575.add(valor311Dif);
				valoresOpe575.add(valor315Dif);
				valoresOpe575.add(valor312Dif);
			}
		}
		
		if (testearEntidades)
		{
			for (Valor valor : valoresOpe575)
			{
				System.out.println("Valor "+valor.getTipoValor().getId());
				System.out.println(valor.getEntidad().toString()+" --> "+valor.getEntidadSecundaria());
				for (ItemValor iv : valor.getItemsValor())
					System.out.println(iv.getCantidad()+" unidades de"+iv.getNombreCortoImprimible());
			}
			return valoresOpe575;
		}	

		return valoresOpe575;
	}
	
	/**
	 * Searches the visible deposits with the code set below, for the session node, sorted on "id".
	 * It returns the first match, or null when none match or the search throws.
	 */
	private Deposito geDepositoEnTransito()
	{		
		Deposito transito = null;
		
		try
		{
			Deposito datosDeposito = new Deposito();
			datosDeposito.setVisible(Deposito.VisibleEnum.VISIBLE.getId());
			datosDeposito.setCodigo("12");
					
			PaginatedResult<Deposito> depositosPaginated = getController().getDepositoManager().findForSearchesDepositoFull(datosDeposito, null, getNodoSesion(), "id", true, 0, -1);
		    
			@SuppressWarnings({ "unchecked", "rawtypes" })
			List<Deposito> depositos = depositosPaginated.getResults().stream().collect(Collectors.toList());
			
			if (!depositos.isEmpty())		
				transito = depositos.get(0);	
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return transito;
	}
	
	/**
	 * Confirms the selected movement. It checks that the movement belongs to the session deposit
	 * when multiple deposits are used, then builds the reception operation and, if counts differ,
	 * the difference operation. It saves and flushes both, reloads stock, and then, when
	 * borrarOperacionOriginal is set, marks the row, prints, and reloads the whole operation.
	 */
	@Override
	public void salvarOperacion(long idTipoOperacion)
	{			
		IOperacionManager operacionManager = getOperacionManager();	
	
		// Habilitado únicamente cuando se gestionan varios depósitos
		if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
			Valor valor = getSelectedRow().getValor();
			
			try {
				Entidad deposito = getLocalSession().getDepositoEntidad();

				if (deposito==null) {
					logger.debug("No se pudo obtener el Depósito");
		    		OptionDialog.openError("¡Error!", "No se pudo obtener el Depósito.");	 	    		
		    		return;
				}
				if (valor.getEntidadSecundariaThin()!=null && !valor.getEntidadSecundariaThin().equals(deposito)) {
					logger.debug("No puede Recibir Un Movimiento de un Depósito que no es el propio.");
		    		OptionDialog.openError("¡Error!", "No puede Recibir Un Movimiento de un Depósito que no es el propio.");
		    		return;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				OptionDialog.openError("¡Error!", "Se produjo un error al intentar guardar la operación. Intente nuevamente.");
			}
		}
		
		// The transit deposit is looked up once and shared by both value lists; it may be null.
		Deposito depositoEnTransito = geDepositoEnTransito();
	
		Operacion opRecibirMovimientosDepositos		= null;
		
		try {
			RCPUtils.imBusy(true);
			
			List<Valor> valoresRecMovET	= crearListaValoresRecepcionET(depositoEnTransito);
			
			TipoOperacion tipoOperacion = operacionManager.getTipoOperacionManager().findById(TipoOperacion.ID_RECIBIR_MOVIMIENTOS_DEPOSITOS);
			
			Valor valor313	= obtenerValor(valoresRecMovET,TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_EGRESO_TRANSITO);
			// valor313 is the operation's main valor, and the original movement is added to it as
			// a second valor.
			opRecibirMovimientosDepositos	= operacionManager.obtenerOperacion(tipoOperacion, valor313, true);
			
			Valor valor312	= obtenerValor(valoresRecMovET,TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_INGRESO);
			
			// Without the original movement nothing is saved, not even a difference operation.
			if (valor312==null) {
				RCPUtils.imBusy(false);
				logger.debug("Error al buscar el Valor original (tipo_valor = 312)");
				OptionDialog.openError("¡Error!", "Se produjo un error al intentar guardar la operación. Intente nuevamente.");
				return;
			}
						
			operacionManager.addOperacionValor(opRecibirMovimientosDepositos, valor312);
			
			RCPUtils.imBusy(false);			
			
		} catch (Exception e) {
			RCPUtils.imBusy(false);
			e.printStackTrace();
			OptionDialog.openError("¡Error!", "Se produjo un error al intentar crear la operación (579). Intente nuevamente.");
		} 
		
		Operacion opDiferenciaMovimientosDepositos	= null;
		
		try 
		{
			RCPUtils.imBusy(true);
			
			List<Valor> valoresDevADepo = crearListaValoresDevolucionET(depositoEnTransito);
			
			if (valoresDevADepo.size()>0)
			{
				TipoOperacion tipoOperacion = operacionManager.getTipoOperacionManager().findById(TipoOperacion.ID_GENERAR_MOVIMIENTO_DEVOLUCION_A_DEPOSITO);
				
				Valor valor311	= obtenerValor(valoresDevADepo,TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_DEVOLUCION_A_DEPOSITO);
				// valor311 is the main valor of the difference operation, and its OperacionValor
				// is marked as the comprobante. The transit-ingress and ingress valores follow.
				opDiferenciaMovimientosDepositos	= operacionManager.obtenerOperacion(tipoOperacion, valor311, true);

				OperacionValor operacionValorPpal = operacionManager.getOperacionValorComprobante(opDiferenciaMovimientosDepositos);
				operacionValorPpal.setComprobante(true);
						
				Valor valor315	= obtenerValor(valoresDevADepo,TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_INGRESO_TRANSITO);
				operacionManager.addOperacionValor(opDiferenciaMovimientosDepositos, valor315);

				Valor valor312	= obtenerValor(valoresDevADepo,TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_INGRESO);
				operacionManager.addOperacionValor(opDiferenciaMovimientosDepositos, valor312);
				
			}
			
			RCPUtils.imBusy(false);			
			
		} catch (Exception e) {
			RCPUtils.imBusy(false);
			e.printStackTrace();
			OptionDialog.openError("¡Error!", "Se produjo un error al intentar crear la operación (575). Intente nuevamente.");
		} 				
		
		if (opRecibirMovimientosDepositos!=null) {
		
			if (imprimirSQL) {
				if (opDiferenciaMovimientosDepositos!=null)
					imprimirOperacion(opDiferenciaMovimientosDepositos);
				
				if (opRecibirMovimientosDepositos!=null)
					imprimirOperacion(opRecibirMovimientosDepositos);
			}
				
					
				try {
					// Esto es utilizado para probar el código de las operaciones. No confirma la operación.
					if (!testearEntidades){ 
						
						boolean hayOperacionesSalvadas = false;
						RCPUtils.imBusy(true);
						
						// The difference operation is saved before the reception. A single flush
						// follows, only when at least one of the two was saved.
						if (opDiferenciaMovimientosDepositos!=null) {
							operacionManager.save(opDiferenciaMovimientosDepositos);
							hayOperacionesSalvadas = true;
						}
						if (opRecibirMovimientosDepositos!=null){ 
							operacionManager.save(opRecibirMovimientosDepositos);
							hayOperacionesSalvadas = true;
						}
						
						if (hayOperacionesSalvadas)
							operacionManager.flush();
						// Stock is reloaded only after the flush, so it reflects the saved
						// movements.
						actualizarStock(getItemStockView().getItemRecibirMovimientosDepositosGrid().getRows());
						getItemStockView().getItemRecibirMovimientosDepositosGrid().refresh();
						
						RCPUtils.imBusy(false);
						
						if(borrarOperacionOriginal){						
							getSelectedRow().setModificado(false);
							
							try {
								((RecibirMovimientosDepositosGridRow)getStockGrid().getSelectedRow()).setEstado("RECIBIDO");
								getStockGrid().refresh();
							} catch (Exception e) {
								System.out.println(e.getMessage());
								e.printStackTrace();
							}
							
							
							OptionDialog.openInformation("¡Éxito!", "La Recepción del Movimiento de Depósitos se ha confirmado de forma satisfactoria.");					
							// The report reads the selected row and its map entry, so it must run
							// before the row is removed.
							impresion(true);
							
							// The busy cursor set here is switched off by getDatosGrilla during
							// the reload that runOperation performs.
							RCPUtils.imBusy(true);
							getStockGrid().removeRow(getSelectedRow());
							getStockGrid().refresh();
							getItemStockView().clearActiveGrid();
							
							getStockGrid().forceFocus();
							actualizarTotalesStockView();
							
							try 
							{
								getStockView().clearActiveGrid();
								getStockView().getStockGridRows().clear();

								getStockView().getStockGridRows().clear();
								// Both grids are emptied and the active operation cleared.
								// runOperation then reloads the pending movements, and
								// setUpSelectionEventListeners resets the previous row and adds
								// the selection listener again.
								getController().setOperacionActiva(null);
								getItemStockView().getItemRecibirMovimientosDepositosGrid().getGridRows().clear();
								getItemStockView().getItemRecibirMovimientosDepositosGrid().setGridRows(null);
								runOperation();
								setUpSelectionEventListeners();
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						
						}
						
					}
				} 
				catch (Exception ex) {
					RCPUtils.imBusy(false);
					ex.printStackTrace();
					OptionDialog.openError("¡Error!", "Se produjo un error al intentar guardar la operación. Intente nuevamente.");
				}
		}
	}

	/**
	 * Returns the first valor in the list with the given type id, or null for no match or an empty
	 * list.
	 */
	private Valor obtenerValor(List<Valor> listValores, Long idTipoValor)
	{	
		Valor valorRet = null;

			for (Valor valor: listValores)
			{
				if( idTipoValor.equals(valor.getTipoValor().getId()) )
				{
					valorRet = valor;
					break;
				}
			}
	
		return valorRet;
	}
	
	/**
	 * Prints an operation to standard output as a fixed-width table. The header shows the
	 * operation type, followed by one line per valor (type, entities, states, stock flag,
	 * comprobante flag, id) and one line per item. Missing fields print a padded "null". Any
	 * exception is only printed and logged, so it never reaches salvarOperacion.
	 */
	private void imprimirOperacion(Operacion operacion)
	{	
	    try {
			if (operacion != null) {
				
				StringBuffer sqlOperacion = new StringBuffer();
				
				StringBuffer sqlOp = new StringBuffer();
				
				sqlOp.append("============================================================\n");
				sqlOp.append("OPERACION -> ");
				sqlOp.append(operacion.getTipoOperacion().getId().toString()).append(" - ");
				sqlOp.append(operacion.getTipoOperacion().getDescripcion()).append("\n");
				sqlOp.append("============================================================\n");
				sqlOp.append("VALOR Tipo  Nombre               ENTIDAD Origen  ENTIDAD Destino ESTADO          ESTADO Origen   ESTADO Destino  Mod.Stk Cpte? Valor.id\n");
				sqlOp.append("PROD. Cant  Nombre               ItemValor.id");
				
				sqlOperacion.append(sqlOp.append("\n").toString());
				sqlOp = null;
				
				for (OperacionValor ov : operacion.getOperacionesValor()) {
					
					Valor v = ov.getValor();
					StringBuffer sqlVal = new StringBuffer();
					
					sqlVal.append("----------------------------------------------------------------------------------------------------------------------------------------\n");
					sqlVal.append("      ").append(rpad(v.getTipoValor().getId().toString(), 5)).append(" ");
					sqlVal.append(rpad(v.getTipoValor().getDescripcion(), 20)).append(" ");
					
					if (v.getEntidadThin()!=null)
						sqlVal.append(rpad(v.getEntidadThin().getNombre().toString(), 15)).append(" ");
					else 
						sqlVal.append("   null         ");
					
					if (v.getEntidadSecundariaThin()!=null)
						sqlVal.append(rpad(v.getEntidadSecundariaThin().getNombre().toString(), 15)).append(" ");
					else
						sqlVal.append("   null         ");
					
					if (v.getEstado()!=null)
						sqlVal.append(rpad(v.getEstado().getNombre(), 15)).append(" ");
					else 
						sqlVal.append("null            ");

					if (v.getEstadoOrigen()!=null)
						sqlVal.append(rpad(v.getEstadoOrigen().getNombre(), 15)).append(" ");
					else
						sqlVal.append("   null         ");

					if (v.getEstadoDestino()!=null)
						sqlVal.append(rpad(v.getEstadoDestino().getNombre(), 15)).append(" ");
					else
						sqlVal.append("   null         ");
					
					// The stock column comes from the TipoOperaValor that links the valor's type
					// to the operation's type; when that link is absent, "null" is printed.
					TipoOperaValor tipoOperaValor = getOperacionManager().getTipoOperacionManager().findTipoOperaValor(ov.getValor().getTipoValor(),operacion.getTipoOperacion());
					if (tipoOperaValor!=null)
						sqlVal.append("   ").append(rpad(tipoOperaValor.getModificaStock(), 4)).append(" ");
					else
						sqlVal.append("  null  ");
					sqlVal.append(ov.getComprobante() ? "true " : "false");
					
					if (v.getId()!=null)
						sqlVal.append(" ").append(rpad(v.getId().toString(),8)).append(" ");
					else 
						sqlVal.append("   null   ");
				
					sqlOperacion.append(sqlVal.append("\n").append("\n").toString());
					sqlVal = null;
					
					for (ItemValor iv : v.getItemsValor()){
						
						StringBuffer sqlItem = new StringBuffer();
						
						sqlItem.append("      ");
						sqlItem.append(rpad(iv.getCantidad().toString(), 5)).append(" ");
						sqlItem.append(rpad(iv.getProducto().getNombreCorto(), 20));
					
						if (iv.getId()!=null)
							sqlItem.append(" ").append(rpad(iv.getId().toString(), 8)).append(" ");
						else 
							sqlItem.append("   null   ");
							
						sqlOperacion.append(sqlItem.append("\n").toString());
						sqlItem = null;
					}
				}
				
				sqlOperacion.append("----------------------------------------------------------------------------------------------------------------------------------------");
				
				String sql = sqlOperacion.toString();
				sqlOperacion = null;
				
				System.out.println(sql);
			}
	    } catch (Exception e) {
			System.out.println(e.getMessage());
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Trims the text, then pads it with spaces or cuts it to exactly n characters: " ab " with 5
	 * gives "ab   ", "abcdefg" with 3 gives "abc", and null gives n spaces. n must not be
	 * negative, or substring throws.
	 */
	public static String rpad(String str, int n) {	      
		StringBuffer pad = new StringBuffer();
		char c = ' ';
		
		for (int i = 0; i < n; i++){
		        pad.append(c);
		}
		       
		if (str == null)
			return pad.toString();
		 
		pad.insert(0, str.trim());
		return (pad.substring(0, n));
	}

	/**
	 * Prints the report for the selected movement, either as confirmation or control. It shows a
	 * warning when no movement is selected, and returns quietly when the user cancels the format
	 * dialog.
	 */
	@Override
	public void impresion(boolean isConfirmado) {
		String valores = "";
    	String titulo = "";	
    	Date fechaHora = null;
    	String stock = "";
    	boolean sinAjustes = true;
    	String entidad1 = "";
    	String entidadOrigen = "";
		String entidadDestino = "";    	
		    	
    	RecibirMovimientosDepositosGridRow digr = (RecibirMovimientosDepositosGridRow) getSelectedRow();	    	    
			    	
    	if(digr!=null){	// row!=null
    		
    		// The report id is that of the list member of type
    		// ID_MOVIMIENTO_INTERNO_STOCK_INGRESO.
    		Valor compInventario = null;
    		List<Valor> valoresRelacionados = valoresRecibirMovimientosDepositos.get(getSelectedRow().getValor());
			for (Valor v : valoresRelacionados) {
				if (v.getTipoValor().getId().equals(TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_INGRESO))
					compInventario = v; 
			}
			valores += compInventario.getId()+",";						
			titulo += (isConfirmado ?"Recibir Movimientos Depósitos - Confirmación":"Recibir Movimientos Depósitos - Control")+",";
		
			fechaHora = digr.getFechaHora().getTime();
			stock = digr.getaStock();					
			sinAjustes = false;
			
			if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
				// entidad1 gets the valor's entity and entidad2 its secondary entity, each as name
				// plus code in parentheses. They stay empty when multiple deposits are off.
				entidadOrigen = digr.getValor().getEntidad().getNombre() + " (" + getSelectedRow().getValor().getEntidad().getIdCodigo().toString()+")";
				entidadDestino = digr.getValor().getEntidadSecundaria().getNombre() + " (" + getSelectedRow().getValor().getEntidadSecundaria().getIdCodigo().toString()+")";
			}
		
    	}
    	// Each part was built with a trailing comma, so "57," becomes "57", and the title loses
    	// its comma as well.
    	if(valores.length()>1){
    		valores=valores.substring(0,valores.length()-1);
    		titulo = titulo.substring(0,titulo.length()-1);
    	}
    		
    	if (sinAjustes){ 
    		OptionDialog.openWarning("Error", "Debe seleccionar al menos 1 Recepción de movimientos de depósitos.");
    		return;    		
    	}
    	
    	ReporteAjusteInventarioDialog raid = new ReporteAjusteInventarioDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		ReporteAjusteInventarioDialog.Resultado resultado = raid.show(); 
		if(resultado==null) return;
								
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("valor_id", valores);
		params.put("isTicket", resultado.isListadoTicket());
		params.put("isConfirmado", isConfirmado); // false: solo control / true: impresion confirmación del recibir movimientos depósitos 
		params.put("titulo", titulo);
		params.put("fecha_hora", fechaHora);
		params.put("stock", stock);
		params.put("nombreInventario", digr.getInventario());
		params.put("entidad1", entidadOrigen);
		params.put("entidad2", entidadDestino);
		// checkState runs before PATH_REPORTS is read for the subreport directory.
		ReportManager.checkState();
		params.put("SUBREPORT_DIR", ReportManager.PATH_REPORTS);
				
		reportJasper(params, Acciones.RPT_RECIBIR_MOVIMIENTOS_DEPOSITOS);
	}
 
	@Override
	public String getContextId() {
		return "com.brinovik.ftpos.plugin.stock.PerspectiveStock.OperacionRecibirMovimientosDepositos";
	}

	@Override
	public Constants.OperacionStock getOperacionActiva() {
		return Constants.OperacionStock.RECIBIR_MOVIMIENTOS_DEPOSITOS;
	}

	/**
	 * Does nothing: this operation adds no item rows of its own.
	 */
	@Override
	public void insertarNuevoItemRow() {
		return;
		
	}

	/**
	 * Removing an item deletes the whole selected movement, exactly like quitarInventarioRow.
	 */
	@Override
	public void quitarItemRow() {
		
		eliminarRecibirMovimientosDepositosSeleccionada();	
	}

	/**
	 * Creating a row marks the selected movement modified, so puedeCambiar will ask before leaving
	 * it.
	 */
	@Override
	public AbstractItemInventarioGridRow nuevoItemInventarioGridRow() {
		StockController.getInstance().getStockView().getRecibirMovimientosDepositosSelectedRow().setModificado(true);
		return new ItemRecibirMovimientosDepositosGridRow();
	}

	public RecibirMovimientosDepositosGridRow getRecibirMovimientosDepositosAnterior() {
		return RecibirMovimientosDepositosAnterior;
	}

	public void setRecibirMovimientosDepositosAnterior(RecibirMovimientosDepositosGridRow RecibirMovimientosDepositosAnterior) {
		this.RecibirMovimientosDepositosAnterior = RecibirMovimientosDepositosAnterior;
	}
	
	/**
	 * Returns true unless the previous movement has unsaved changes and the user declines to
	 * continue.
	 */
	@Override
	public boolean puedeCambiar(){
		boolean cambiar = true;
		if (RecibirMovimientosDepositosAnterior!=null && RecibirMovimientosDepositosAnterior.isModificado()){
			cambiar = OptionDialog.openQuestion(
					"Atención: No ha guardado los cambios efectuados.",
					"Debe guardar temporalmente o confirmar los cambios realizados, o éstos se perderán. ¿Desea continuar de todas formas?"
					);
		}
		return cambiar;
	}

	/**
	 * Clears the previous row, so the first selection always loads, then listens to cell selection
	 * on the movements grid.
	 */
	@Override
	public void setUpSelectionEventListeners() {
			
		RecibirMovimientosDepositosAnterior=null;
		
		if(getStockGrid()!=null)
		{
			getStockGrid().addGridCellSelectionEventListener( event->{

				AbstractInventarioGridRow row = event.getRow();
				logger.trace("Seleccionó movimiento de depósito a recibir: " + ((row != null && row.getValor() != null) ? row.getValor().getCodificacion() : ""));
				logger.debug("selection GridCellSelectionEvent");


				
				// Selecting the same row again does nothing. For a different row, puedeCambiar
				// decides: on yes, pending changes of the previous row are cancelled and the new
				// row's items are loaded; on no, the previous row is selected again.
				if(RecibirMovimientosDepositosAnterior==null || 
					!RecibirMovimientosDepositosAnterior.equals(row))
				{
					if (puedeCambiar())
					{
						if (RecibirMovimientosDepositosAnterior!=null && RecibirMovimientosDepositosAnterior.isModificado()){ // condicion para cancelar 
							cancelarCambios();
						}
						RecibirMovimientosDepositosAnterior = (RecibirMovimientosDepositosGridRow) row;
						// The selected valor set here is what editaItemGridRow later checks.
						setValorSeleccionado(row.getValor());
						
						cargarItemsGrilla();
					}
					else
					{
						getStockGrid().selectRow(RecibirMovimientosDepositosAnterior);
					}
					
				}
	});
		}
	}
	
	@Override
	public void confirmar() {
		// Confirming always runs salvarOperacion with the reception operation type.
		salvarOperacion(com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion.ID_RECIBIR_MOVIMIENTOS_DEPOSITOS);
		
	}

	@Override
	public void insertarNuevoInventarioRow() {
		// Does nothing: movements come only from the pending list.
		return;
		
	}

	@Override
	public void quitarInventarioRow() {
		eliminarRecibirMovimientosDepositosSeleccionada();	
		
	}

	@Override
	public AbstractItemInventarioGridRow nuevoItemRecepcionInventarioGridRow() {
		// This operation has no reception item rows.
		return null;
	}
	
	@Override
	public boolean permiteEditarItem() {
		// Item editing follows the deposit check in editaItemGridRow.
		return editaItemGridRow();
	}

	@Override
	public boolean permiteQuitarItem() {
		return true;
	}
	
	/**
	 * Items are editable only when the session deposit is found, and both the selected valor and
	 * the selected row's valor have no secondary entity or one equal to that deposit. Any
	 * exception during the check denies editing.
	 */
	private boolean editaItemGridRow() {
		
		try {
			Entidad deposito = getLocalSession().getDepositoEntidad();
			if (deposito==null) {
				logger.debug("No se pudo obtener el Depósito");
				return false;
				}
			
			if (getValorSeleccionado().getEntidadSecundariaThin()!=null && !getValorSeleccionado().getEntidadSecundariaThin().equals(deposito)) {
				logger.debug("No puede editar un Movimiento de un depósito que no es el propio.");
				return false;
			}
			if (getSelectedRow().getValor().getEntidadSecundariaThin()!=null && !getSelectedRow().getValor().getEntidadSecundariaThin().equals(deposito)) {
				logger.debug("No puede editar un Movimiento de un depósito que no es el propio.");
				return false;
			}
			return true;
		}catch(Exception e) {
			return false;
		}
	}

}
