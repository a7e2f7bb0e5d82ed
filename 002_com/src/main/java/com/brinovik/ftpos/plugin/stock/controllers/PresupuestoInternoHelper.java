/*
 * Runs the Presupuesto Interno stock operation: a header grid of open budgets, each with an origin
 * and a destination Deposito, and an item grid holding the lines of the selected budget.
 * runOperation rebuilds valoresStock, which maps each open budget Valor to its related stock
 * Valores, and then attaches listeners to the header fields, the item grid and cell selection.
 * Edits mark rows as modified. Selecting another header row saves the previous modified one
 * through salvarOperacion, which checks deposits and quantities, saves an Operacion, and then
 * prints the budget and, when confirming, removes it. PresupuestoInternoAnterior and valoresStock
 * are shared by all these paths.
 */
package com.brinovik.ftpos.plugin.stock.controllers;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.report.ReportManager;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.stock.Constants;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemPresupuestoInternoGridRow;
import com.brinovik.ftpos.plugin.stock.model.PresupuestoInternoGridRow;
import com.brinovik.ftpos.plugin.stock.model.StockProductoSearchGridRow;
import com.brinovik.ftpos.plugin.stock.views.ItemPresupuestoInternoGridBuilder;
import com.brinovik.ftpos.plugin.stock.views.ReportePresupuestoInternoDialog;
import com.brinovik.ftpos.plugin.stock.views.StockProductoSearchDialog;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.PlatformUI;
import org.hibernate.collection.internal.PersistentSet;
import org.eclipse.swt.SWT;

/**
 * Each grid edit changes the Valor and ItemValor objects in memory. They are persisted only when
 * salvarOperacion saves the Operacion, or when eliminarItemSeleccionado saves an annulled Valor.
 */
public final class PresupuestoInternoHelper extends GenericHelper  {


	/**
	 * Used to list deposits when resolving typed names and when reading stock per deposit. It is
	 * injected from the controller in the constructor.
	 */
	private IDepositoManager depositoManager;
	/**
	 * Header row whose items are currently loaded. The selection listener compares new selections
	 * against it, and salvarOperacion saves it when alerta is false. puedeCambiar overwrites it
	 * with the current selection before asking about unsaved changes.
	 */
	private PresupuestoInternoGridRow PresupuestoInternoAnterior;	
	private TipoOperacion tipoOpPresupuesto;

	public PresupuestoInternoHelper(StockController controller) {
		super(controller);	 	
		this.setDepositoManager(controller.getDepositoManager());
	}
		
	/**
	 * Keys are open budget Valores and values are their related stock Valores. getDatosGrilla
	 * replaces the whole map. A budget created in this session has no entry, so get returns null
	 * for it, and the item and validation code handles that null.
	 */
	private Map<Valor, List<Valor>> valoresStock = new HashMap<Valor, List<Valor>>();
	/**
	 * When true at the end of runOperation, a new item row is inserted and the flag is reset, so
	 * this happens once per setting.
	 */
	private boolean insertItem = false;
	/**
	 * Source lines for agregarItemsRemito. It must be set before that method runs, because the
	 * method iterates over it directly.
	 */
	Set<? extends ItemValor> itemsRemito = null;

	@Override
	public void runOperation(){
		logger.debug("runOperation");			

		// The operation needs two distinct deposits, so it stops before loading anything or
		// attaching listeners when multiple deposits are off.
		if (!Parametro.getManagerInstance().getUsaMultiplesDepositos()){
			OptionDialog.openWarning("¡ATENCIÓN!", "Presupuestos Internos sólo está habilitado para Depósitos Múltiples.");
			return;
		}
		tipoOpPresupuesto = this.getOperacionManager().getTipoOperacionManager().
				findById(TipoOperacion.ID_PRESUPUESTO_INTERNO);
		
		this.getController().setOperacionActiva(Constants.OperacionStock.PRESUPUESTO_INTERNO);
		getController().fireProductoChanged(null);		
		// getDatosGrilla must run before the listeners below are attached, because it rebuilds
		// valoresStock, which the later item loading reads.
		getStockView().setStockGridRows(getDatosGrilla());
		
		getStockGrid().forceFocus();

		//Listener para cambios en encabezado del Presupuesto.
		getStockView().getPropertyChangeSupport().addPropertyChangeListener(event -> {							

			// The old and new values are trimmed, and null becomes "". This keeps the name
			// comparison below safe when the field was previously empty.
			String depositoAnterior = event.getOldValue() == null 
					? ""
						: event.getOldValue().toString().trim();
			String filtro = event.getNewValue() == null 
					? ""
						: event.getNewValue().toString().trim();

			if (event.getPropertyName().equals("depositoOrigenStr")){
				// Passing null as the second argument means no origin is given to
				// obtenerDepositos. A filter that resolves to nothing clears both the entity and
				// its displayed name.
				Deposito depositoOrigen = obtenerDepositos(filtro, null);
				if (depositoOrigen == null){ 
					getStockView().getPresupuestoInternoSelectedRow().setDepositoOrigen(null);
					getStockView().getPresupuestoInternoSelectedRow().setDepositoOrigenStr(null);
				} else {
					getStockView().getPresupuestoInternoSelectedRow().setDepositoOrigen(depositoOrigen);					
					getStockView().getPresupuestoInternoSelectedRow().setDepositoOrigenStr(depositoOrigen.getNombre());

					//Si el destino coincide con el nuevo origen, se limpia el destino
					Deposito depositoDestino = getStockView().getPresupuestoInternoSelectedRow().getDepositoDestino();
					// The origin and destination must differ. Picking the current destination as
					// the new origin clears the destination on the row.
					if (depositoDestino != null && depositoDestino.equals(depositoOrigen)){
						getStockView().getPresupuestoInternoSelectedRow().setDepositoDestino(null);
						getStockView().getPresupuestoInternoSelectedRow().setDepositoDestinoStr(null);
					}

					// Writes both deposits onto the budget Valor right away, so
					// actualizarStockDesdeHasta, which reads the Valor's entidad and
					// entidadSecundaria, sees the new origin.
					getCoreManager().
					getGenericEntidadManager().
					setEntidadValor(getValorSeleccionado(), depositoOrigen);

					getCoreManager().
					getGenericEntidadManager().
					setEntidadSecundariaValor(getValorSeleccionado(), depositoDestino);
				}

				getItemStockView().getItemPresupuestoInternoGrid().refresh();	
				//Si cambió el depósito origen, actualizo el stock de todos los productos
				if (depositoOrigen != null && !depositoAnterior.equalsIgnoreCase(depositoOrigen.getNombre())){
					actualizarStockDesdeHastaTodosLosProductos();	

				}
			} 
			else if (event.getPropertyName().equals("depositoDestinoStr")){
				// The current origin is passed so the lookup can take it into account when
				// resolving the destination.
				Deposito depositoDestino = obtenerDepositos(filtro,getStockView().getPresupuestoInternoSelectedRow().getDepositoOrigen());
				if (depositoDestino == null){ 
					getStockView().getPresupuestoInternoSelectedRow().setDepositoDestino(null);
					getStockView().getPresupuestoInternoSelectedRow().setDepositoDestinoStr(null);
				} else {
					getStockView().getPresupuestoInternoSelectedRow().setDepositoDestino(depositoDestino);					
					getStockView().getPresupuestoInternoSelectedRow().setDepositoDestinoStr(depositoDestino.getNombre());

					getCoreManager().
					getGenericEntidadManager().
					setEntidadSecundariaValor(getValorSeleccionado(), depositoDestino);
				}
				getItemStockView().getItemPresupuestoInternoGrid().refresh();
				//Si cambió el depósito destino, actualizo el stock de todos los productos.
				if  (depositoDestino != null && !depositoAnterior.equalsIgnoreCase(depositoDestino.getNombre())){
					actualizarStockDesdeHastaTodosLosProductos();			
				}
			} 
			else if (event.getPropertyName().equals("observacion")){
				// A null observation is ignored, so clearing the field leaves the Valor's previous
				// text in place.
				if (event.getNewValue() != null)
					getValorSeleccionado().setObservaciones(event.getNewValue().toString());
			}		
		});

		final ItemPresupuestoInternoGridBuilder itemPresupuestoInternoGrid = getItemStockView().getItemPresupuestoInternoGrid(); 
		if (itemPresupuestoInternoGrid != null){
			itemPresupuestoInternoGrid.getPropertyChangeSupport().addPropertyChangeListener(
					new PropertyChangeListener() {							
						@Override
						public void propertyChange(PropertyChangeEvent event) {		
							Object oldValue = event.getOldValue() ;
							Object newValue = event.getNewValue() ;
							// The event source is the edited item row. Every branch below acts on
							// it.
							final ItemPresupuestoInternoGridRow row = (ItemPresupuestoInternoGridRow)event.getSource();
							if ((event.getPropertyName().equals("nombreProducto") 
									||event.getPropertyName().equals("codBarras"))
									&& event.getNewValue() != null){
								// Editing the product name or barcode to a non-null value opens a
								// product search seeded with the typed text. The chosen product
								// fills the row or adds one to an existing line.
								final ProductoSearchDialog dialog = new ProductoSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
										event.getNewValue() != null ? event.getNewValue().toString() : ""
												, PresupuestoInternoHelper.this.getProductoManager(),PresupuestoInternoHelper.this.getNodoManager());
								ProductoSearchGridRow productoSearchGridRow = dialog.show();
								if (productoSearchGridRow != null){

									boolean existe = false;
									// If the product is already in the grid by name, that line's
									// quantity rises by one and the row just typed is dropped. For
									// example, 3 becomes 4. A match without an ItemValor stops the
									// scan but leaves existe false, so the new row is still
									// filled.
									for (ItemPresupuestoInternoGridRow rowAnterior : itemPresupuestoInternoGrid.getRows()){
										if(rowAnterior.getNombreProducto() != null && 
												rowAnterior.getNombreProducto().equals(productoSearchGridRow.getProducto().getNombre())){
											if (rowAnterior.getItemValor() != null){ 
												rowAnterior.setCantidad(rowAnterior.getCantidad().add(BigDecimal.ONE));
												itemPresupuestoInternoGrid.removeRow(row);
												grabarCambiosItemPresupuestoInterno(rowAnterior, true);
												existe = true;
												getItemStockView().selectCell(rowAnterior, "cantidad");
												itemPresupuestoInternoGrid.refresh();											
											}
											break;
										}						
									}
									List<Producto> productos = new ArrayList<Producto>();
									productos.add(productoSearchGridRow.getProducto());
									if(!existe && permiteAgregarItems(productos)){
										row.setNombreProducto(productoSearchGridRow.getDisplayText());
										row.setCantidad(BigDecimal.ONE);						
										row.setProductoId(productoSearchGridRow.getId());	
										Grupo fabricante =productoSearchGridRow.getProducto().getFabricante();
										if (fabricante != null){
											row.setFabricante(fabricante.getNombre());
										}
										// The new line takes its deposit number text (aStock) from
										// the header row. grabarCambiosItemPresupuestoInterno
										// later parses it into the item's deposit number.
										row.setaStock(getStockView().getPresupuestoInternoSelectedRow().getaStock());
										row.setStockActual(productoSearchGridRow.getStock());
										row.setSaldo(productoSearchGridRow.getStock());
										ProductoCodigo productoCodigo = 
												PresupuestoInternoHelper.this.getProductoManager().
												buscarCodigo(productoSearchGridRow.getProducto()
														, TipoCodigo.ID_BARRAS);
										row.setCodBarras(productoCodigo!= null  
												&& productoCodigo.getCodigo()!=null
												? productoCodigo.getCodigo()
														: "");

										// A saved budget whose item set is a not-yet-initialized
										// Hibernate PersistentSet is loaded through the manager
										// first. addItemValor then adds to a loaded collection.
										if (getSelectedRow().getValor().getId()!= null && 
												PersistentSet.class.isInstance(getSelectedRow().getValor().getItemsValor()) &&
												!((PersistentSet)getSelectedRow().getValor().getItemsValor()).wasInitialized())
										{
											getValorManager().initialize(getSelectedRow().getValor(), 
													getSelectedRow().getValor().getItemsValor());
										}

										// Creates the ItemValor on the selected budget's Valor
										// with quantity one. The stock for the origin and
										// destination is filled before the row is linked to it.
										ItemValor itemValor = getValorManager().
												addItemValor(PresupuestoInternoHelper.this.getSelectedRow().getValor());
										itemValor.setProducto(productoSearchGridRow.getProducto());
										List<Valor> valores = new ArrayList<Valor>();
										valores.add(PresupuestoInternoHelper.this.getSelectedRow().getValor());

										itemValor.setCantidad(BigDecimal.ONE);
										Producto producto = productoSearchGridRow.getProducto();
										actualizarStockDesdeHasta(producto, row);

										row.setItemValor(itemValor);
										grabarCambiosItemPresupuestoInterno(row, true);
										itemPresupuestoInternoGrid.selectCell(row, "cantidad");
										itemPresupuestoInternoGrid.refresh();
									}
								} else{
									// When the search is cancelled, the previous name is restored
									// and the cell reselected. A new row that never got an
									// ItemValor is removed instead.
									if (event.getOldValue() != null){
										row.setNombreProducto(event.getOldValue().toString());
										itemPresupuestoInternoGrid.selectCell(row, "nombreProducto");
									} else if (row.getItemValor() == null){
										itemPresupuestoInternoGrid.removeRow(row);
									}
								}

								itemPresupuestoInternoGrid.refresh();
								// Keeps the product panel in step with the item grid's current
								// selection after the edit.
								if (itemPresupuestoInternoGrid.getSelectedRow() != null &&
										itemPresupuestoInternoGrid.getSelectedRow().getItemValor() != null){
									getController().fireProductoChanged(itemPresupuestoInternoGrid.getSelectedRow().getItemValor().getProducto());
								}
							}else if (event.getPropertyName().equals("cantidad")) {
								// Quantity and observation edits are copied to the selected row's
								// ItemValor with reponer false.
								GrabarCambiosPresupuestoInterno(false);
							} else if (event.getPropertyName().equals("observacion")) {
								GrabarCambiosPresupuestoInterno(false);
							}
							// A row counts as modified when its value changed or was set for the
							// first time. Clearing a value (new value null) does not mark it.
							if  ( (oldValue != null && newValue != null && !oldValue.equals(newValue)) || 
									(oldValue == null && newValue!= null) ){
								row.setModificado(true);
								getStockView().getPresupuestoInternoSelectedRow().setModificado(true);								
							} 
							try {

								// Rows without a product name are collected first and removed
								// afterwards. This keeps the grid's row list unchanged while it is
								// being iterated, and leaves no nameless line after any edit.
								List<ItemPresupuestoInternoGridRow> rowDelete = new ArrayList<ItemPresupuestoInternoGridRow>();
								for(ItemPresupuestoInternoGridRow prod : itemPresupuestoInternoGrid.getRows()){
									if  (prod.getNombreProducto()!= null && !prod.getNombreProducto().isEmpty()){

									}else {
										rowDelete.add(prod);															
									}
								}
								if (rowDelete.size() > 0 ){
									itemPresupuestoInternoGrid.removeGridRows(rowDelete);					 
									itemPresupuestoInternoGrid.refresh();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Copies the row quantity into both quantity fields of the ItemValor. It
						// sets deposit number 1 first and then overrides it with aStock when that
						// text is non-empty. aStock must parse as a short, otherwise Short.valueOf
						// throws.
						private void grabarCambiosItemPresupuestoInterno(ItemPresupuestoInternoGridRow iiRow, boolean actualiza) {
							iiRow.getItemValor().setCantidadAReponer(iiRow.getCantidad());
							iiRow.getItemValor().setCantidad(iiRow.getCantidad());	
							//Por defecto, depósito 1
							iiRow.getItemValor().setNroDeposito(Short.valueOf((short)1));
							if (iiRow.getaStock() != null && !iiRow.getaStock().equals("")){
								iiRow.getItemValor().setNroDeposito(Short.valueOf(iiRow.getaStock()));
							}
							if (actualiza) 
								getItemStockView().getItemPresupuestoInternoGrid().refresh();
							iiRow.setModificado(true);
							getSelectedRow().setModificado(true);
							// Totals are recalculated only when the caller asks for a refresh.
							// Both callers here pass true.
							if  (actualiza) actualizarTotalesStockView();
						}

						private boolean permiteAgregarItems(List<Producto> productos) {
							return true;
						}
					});
		}

		// Records the last selected cell's property name in selectedProperty, which is shared with
		// the helper's base type.
		getController().setGridCellSelectionEventListener(event -> {
			selectedProperty = event.getPropertyName();
		});

		getItemStockView().addConfirmRowSelectionKeyEventListener(event -> {});

		// Selects the last header row and loads its items from valoresStock. When the grid is
		// empty, nothing is selected and the item grid stays as it is.
		final PresupuestoInternoGridRow aigr =  (PresupuestoInternoGridRow) getStockGrid().getLastRow();
		getStockGrid().selectRow(aigr);
		if (aigr!= null){
			getItemStockView().setItemsInventarioGridRows(
					this.getController().getPresupuestoInternoRowItems(valoresStock.get(aigr.getValor())));
			itemPresupuestoInternoGrid.refresh();
			if (!itemPresupuestoInternoGrid.getGridRows().isEmpty()){
				itemPresupuestoInternoGrid.selectCell(itemPresupuestoInternoGrid.getRow(0), "nombreProducto");
				// Assumes the first row has an ItemValor, since its product is published without a
				// null check.
				getController().fireProductoChanged(itemPresupuestoInternoGrid.getRow(0).getItemValor().getProducto());						
			}				 
			actualizarTotalesStockView();

		} 
		getStockGrid().forceFocus();
		if (this.insertItem){
			getItemStockView().clearActiveGrid();
			insertarNuevoItemRow();
			this.insertItem = false;
		}		

	}

	/**
	 * Copies the selected item row into its ItemValor. With reponer true, each value goes to its
	 * like-named field. With false, the row's cantidad goes to cantidadAReponer and its reponer
	 * value goes to cantidad. Either way, the row and header are marked modified. A selected row
	 * must exist.
	 */
	private void GrabarCambiosPresupuestoInterno(boolean reponer) {		
		ItemPresupuestoInternoGridRow isRow = getItemStockView().getItemPresupuestoInternoGrid().getSelectedRow();
		if (reponer){
			isRow.getItemValor().setCantidadAReponer(isRow.getReponer());
			isRow.getItemValor().setCantidad(isRow.getCantidad());	
		}
		else{
			isRow.getItemValor().setCantidadAReponer(isRow.getCantidad());
			isRow.getItemValor().setCantidad(isRow.getReponer());							
		}
		isRow.getItemValor().setObservacion(isRow.getObservacion());
		isRow.setModificado(true);
		getSelectedRow().setModificado(true);
		getItemStockView().getItemPresupuestoInternoGrid().refresh(); 
	}

	/**
	 * After confirmation, the budget is annulled rather than deleted: its state becomes ANULADO
	 * and it is saved and flushed. Then it is dropped from valoresStock and both grids.
	 */
	private void eliminarItemSeleccionado() {
		if (OptionDialog.openQuestion("¡Se eliminará el Presupuesto Interno!",
				"¿Desea eliminar el Presupuesto Interno?")) 
		{
			AbstractInventarioGridRow selectedRow = getSelectedRow();
			Valor valor = selectedRow.getValor(); 
			EstadoValor estadoAnterior = valor.getEstado();
			try {
				EstadoValor estadoAnulado = new EstadoValor(EstadoValor.ANULADO);
				valor.setEstado(estadoAnulado);
				getValorManager().save(valor);
				getValorManager().flush();
				valoresStock.remove(valor);
				getStockGrid().removeRow(selectedRow);
				getItemStockView().clearActiveGrid();
				setPresupuestoInternoAnterior(null);
				actualizarTotalesStockView();
			} catch (ValidationException e) {
				e.printStackTrace();
				valor.setEstado(estadoAnterior);
				OptionDialog.openError("¡Error!", "No se pudo eliminar el Presupuesto Interno.");
			}
		}
	}

	@Override
	public void openProductSearchDialog() {
		logger.debug("openProductSearchDialog");
		// Collects the subtypes of the Presupuesto Interno value type, filtered by the session
		// node. The search dialog offers them as reasons and calls back into
		// agregarDatosCargaMasiva.
		List<TipoValor> valores = this.getValorManager().getTipoValorManager().findByIds(new Long[]{TipoValor.ID_PRESUPUESTO_INTERNO});
		List<SubTipoValor> subTipoValores = new ArrayList<>();
		for(TipoValor tipoValor : valores){
			subTipoValores.addAll(tipoValor.getSubTiposValor());	
		}
		
		
		subTipoValores = getCoreManager().getFiltroPorNodoManager().filtrarPorNodo(subTipoValores, this.getNodoSesion());
		final StockProductoSearchDialog dialog = new StockProductoSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
				"", getProductoManager(), getGrupoManager(),
				getProveedorManager(), getNodoManager(),getLocalSession(), this, subTipoValores);		

		dialog.show();
	}

	/**
	 * Adds the selected search rows to the selected budget. Products already in the item grid are
	 * skipped, so repeating a bulk load adds nothing twice. Returns the number of lines added, for
	 * example 2 when 3 rows are selected and 1 is already present.
	 */
	@Override
	public long agregarDatosCargaMasiva(List<StockProductoSearchGridRow> datos, Boolean stockTotalEnCant) {

		Valor presupuestoI = getStockGrid().getSelectedRow().getValor();

		List<Producto> productosSeleccionados = getProductoSeleccionados(datos);
		Nodo nodoSesion = this.getNodoSesion();
		// Prices and groups are filled for every selected product in one call, before the loop
		// reads getNodoPorProductoPrecio on each product.
		this.getProductoManager().fillPrecio(productosSeleccionados, nodoSesion);
		this.getProductoManager().fillGrupos(productosSeleccionados, nodoSesion);

		List<ItemPresupuestoInternoGridRow> itemsRows = new ArrayList<ItemPresupuestoInternoGridRow>();
		for (StockProductoSearchGridRow item : datos) {
			if (item.isSelected() && !existeEnGrilla(item.getProducto().getId())) {
				Producto producto = item.getProducto();

				ItemValor itemValor = this.getValorManager().addItemValor(presupuestoI);
				itemValor.setProducto(producto);
				final NodoPorProductoPrecio nxpPrecio = producto.getNodoPorProductoPrecio();
				if (nxpPrecio != null) {
					producto.setPrecioVentaSugerido(nxpPrecio.getPrecioVenta());
				}
				itemValor.setCantidad(item.getCantidad());
				itemValor.setCantidadAReponer(item.getCantidad());
				ItemPresupuestoInternoGridRow itemPresupuestoInterno = new ItemPresupuestoInternoGridRow(itemValor);
				itemPresupuestoInterno.setProveedor(item.getProveedor());
				itemPresupuestoInterno.setCantidad(item.getCantidad());
				// A failure while copying stock figures is ignored, so the line is still added
				// without them.
				try{
					itemPresupuestoInterno.setStockActualyAcumulado(producto.getStockActualyAcumulado());
				} catch (Exception e) {
				}
				if (item.getMotivo() != null){
					itemPresupuestoInterno.setSubTipoValor(item.getMotivo());
				}
				// Loads the origin and destination stock from the selected budget's deposits. The
				// header deposits should be chosen before a bulk load, otherwise those figures
				// stay empty.
				actualizarStockDesdeHasta(producto, itemPresupuestoInterno);
				itemsRows.add(itemPresupuestoInterno);		
				this.getSelectedRow().setModificado(true);
			}

		}
		getItemStockView().getItemPresupuestoInternoGrid().addGridRows(itemsRows);
		getItemStockView().getItemPresupuestoInternoGrid().selectRow(
				getItemStockView().getItemPresupuestoInternoGrid().getLastRow());

		// Rows are appended to the grid as one batch, and the last one is selected so the view
		// lands on the newest line.
		getController().limpiarRows();		
		getStockGrid().refresh();
		getItemStockView().getItemPresupuestoInternoGrid().refresh();
		actualizarTotalesStockView();
		
		return itemsRows.size();
	}

	/**
	 * Rebuilds valoresStock from the INGRESADO Presupuesto Interno Valores created on the session
	 * node, each with its related stock Valores loaded by id. The returned list is always empty,
	 * so the header grid is not filled from here.
	 */
	@Override
	protected List<? extends AbstractInventarioGridRow> getDatosGrilla() {		
		List<Valor> valores = new ArrayList<Valor>();	
		List<Valor> valoresRelacionados = new ArrayList<Valor>();
		List valoresRelacionadosID = new ArrayList<Valor>();
		Map<String, Object> m = new HashMap<String, Object>();
		List<PresupuestoInternoGridRow> list = new ArrayList<>(); 
		valoresStock = new HashMap<>();

		m.put("estado.id", EstadoValor.INGRESADO);
		m.put("tipoValor.id", TipoValor.ID_PRESUPUESTO_INTERNO);
		m.put("nodoCreacion", this.getNodoSesion());
		
		valores = this.getValorManager().find(m);		
		for (Valor v : valores){
			valoresRelacionados = new ArrayList<>();
			// The related ids come back as untyped objects. Each is parsed through toString into a
			// long and loaded with its subtype initialized, so the subtype can be read later
			// outside this call.
			valoresRelacionadosID = this.getValorManager().findValoresRelacionadosStock(v.getId());
			for(Object valor : valoresRelacionadosID){
				long id = Long.valueOf(valor.toString());
				Valor valorRelacionado = this.getValorManager().findById(id);
				getValorManager().initialize(valorRelacionado, valorRelacionado.getSubTipoValor());
				valoresRelacionados.add(valorRelacionado);
			}
			valoresStock.put(v, valoresRelacionados);
		}
		list.clear();
		return list;
	}

	/**
	 * Creates a budget only if the user accepts losing unsaved changes and the last budget already
	 * holds items. A modified previous row is reverted through cancelarCambios first.
	 */
	private void insertarNuevoPresupuestoInterno() {
		if (this.puedeCambiar() && puedoInsertarNuevoPresupuestoInterno()){
			if (getPresupuestoInternoAnterior() != null
					&& getPresupuestoInternoAnterior().isModificado()){
				this.cancelarCambios();
			}

			getController().fireProductoChanged(null);
			PresupuestoInternoGridRow aigr = nuevoPresupuestoInternoGridRow();
			getStockGrid().addRow(aigr);		
			getStockGrid().forceFocus();
			getStockGrid().refresh();
			getItemStockView().clearActiveGrid();		
			getStockGrid().selectCell(aigr, "numero");
		}
	}

	/**
	 * Returns true when there is no header row. Otherwise it checks the last row: false when it
	 * has no related Valores in valoresStock, and true only when at least one of them has items.
	 * It also makes that last row's Valor the selected one.
	 */
	private boolean puedoInsertarNuevoPresupuestoInterno() {
		boolean ret = true;
		int size = this.getStockGrid().getGridRows().size();
		logger.debug(new StringBuilder().append(" size: ").append(size).toString());
		logger.debug(new StringBuilder().append(" index: ").append(
				getStockGrid().getSelectedRowIndex()).toString());

		int index = size - 1;
		if (size > 0){
			AbstractInventarioGridRow row = this.getStockGrid().getRow(index);
			this.setValorSeleccionado(row.getValor());
			List<Valor> valores = this.valoresStock.get(this.getStockGrid().getRow(index).getValor());
			if (valores != null && !valores.isEmpty()){
				boolean empty = true;				
				for(Valor v : valores){					
					// Lazy item sets are initialized before isEmpty is called, so the emptiness
					// test reads loaded data.
					if (PersistentSet.class.isInstance(v.getItemsValor()) &&
							!((PersistentSet)v.getItemsValor()).wasInitialized())
					{
						getValorManager().initialize(v, v.getItemsValor());
					}
					empty = empty && (v.getItemsValor() == null || v.getItemsValor().isEmpty());
				}
				ret = ret && !empty;			
			}	
			else{
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * The new Valor has a null id, takes the session node as its first entity and the current time
	 * as its issue date, and is numbered by setNumeroPresupuestoInterno before the grid row is
	 * built from it.
	 */
	private PresupuestoInternoGridRow nuevoPresupuestoInternoGridRow() {
		Valor valor = this.getValorManager().crearValor(TipoValor.ID_PRESUPUESTO_INTERNO);
		
		valor.setId(null);
		getCoreManager().getGenericEntidadManager().setEntidadValor(valor, getNodoSesion());
		setNumeroPresupuestoInterno(valor);

		valor.setFechaEmision(Calendar.getInstance());
		valor.setObjUsuarioCreacion(getLocalSession().getUsuarioSesion());
		return new PresupuestoInternoGridRow(valor, getLocalSession().getUsuarioSesion().getAlias());
	}

	/**
	 * Lists every deposit of the session node, narrows them by the typed filter, and lets
	 * obtenerDeposito pick one. The given origin is passed along for that choice.
	 */
	private com.brinovik.ftweb.gestion.entidad.modelo.Deposito obtenerDepositos(String filtro, Deposito depositoOrigen) {

		Nodo nodoPropio = getProductoManager().getNodoManager().getNodoSesion();
		List<Deposito> depositos = depositoManager.findTodosLosDepositos(nodoPropio);

		depositos = filter(depositos, filtro);
		return obtenerDeposito(depositos, depositoOrigen);
	}


	/**
	 * The codification is set to a single space before numbering. If there is no talonario, or
	 * autonumbering fails, the default voucher number is used. A failure also shows an error but
	 * still returns a usable number.
	 */
	private void setNumeroPresupuestoInterno(Valor valor) {
		valor.setCodificacion(" ");
		Talonario talonario = getTalonarioManager().getTalonario(valor.getTipoValor(), Arrays.asList(this.getNodoSesion()));
		
		if(talonario == null)		{
			valor.setCodificacionNroCpbteDefault();
		} else {
			try {
				// The talonario is saved right after numbering so its counter keeps the number
				// just handed out.
				getTalonarioManager().autonumerarConCentroEmision(talonario, valor);
				getTalonarioManager().save(talonario);
			} catch (ValidationException e) {
				e.printStackTrace();
				valor.setCodificacionNroCpbteDefault();
				OptionDialog.openError("¡Error!", "No se pudo numerar el Presupuesto Interno con el talonario.");
			}	
		}		
	}

	@Override
	public void cargarItemsGrilla() {
		// Listeners are detached while setDetalle refills the item grid and the grid handlers are
		// replaced. Then addListeners attaches them again.
		getController().removeListeners();
		this.setDetalle();
		getController().setGridViewSelectionChangedListener(new ISelectionChangedListener(){
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				// Each selected item publishes its product, loaded again by id, and the totals are
				// recalculated. Rows without an ItemValor only trigger the totals update.
				Iterator<IGridRow<ItemPresupuestoInternoGridRow>> it = selection.iterator();
				logger.trace("Seleccionó ítem en grilla de presupuesto interno");
				while (it.hasNext()){
					AbstractItemInventarioGridRow row = (AbstractItemInventarioGridRow)it.next().getRow();
					ItemValor itemValor = row.getItemValor();
					
					if (itemValor != null) {
						getController().fireProductoChanged(
								getProductoManager().findById(
										itemValor.getProducto().getId()));
					}
					actualizarTotalesStockView();									
				}				
			}
		});
		// Any first or changed value marks the item row as modified. Quantity changes also
		// recalculate the totals.
		getController().setGridViewPropertyChangeListener(event -> {
			String propertyName = event.getPropertyName();
			final ItemPresupuestoInternoGridRow row = (ItemPresupuestoInternoGridRow)event.getSource();
			final Object oldValue = event.getOldValue() ;
			final Object newValue = event.getNewValue() ;
			boolean actualizarTotales = false;
			if (propertyName.equals("cantidad")) {
				actualizarTotales = true;
			} 
			if  ( (oldValue != null && newValue != null && !oldValue.equals(newValue)) || 
					(oldValue == null && newValue!= null) ){
				row.setModificado(true);
			} 
			if  (actualizarTotales) actualizarTotalesStockView();									

		});
		getController().addListeners();
	}

	@Override
	public void setDetalle() {

		logger.debug("-- setDetallePresupuesto - Carga de items");
		// With no header row selected, nothing is loaded. A budget missing from valoresStock
		// passes null to getPresupuestoInternoRowItems.
		if (this.getSelectedRow() != null) {
			this.getItemStockView().setItemsInventarioGridRows(
					this.getController().getPresupuestoInternoRowItems(valoresStock.get(this.getSelectedRow().getValor())));
			this.getItemStockView().getItemPresupuestoInternoGrid().refresh();
			if (!this.getItemStockView().getItemPresupuestoInternoGrid().getGridRows().isEmpty()){
				this.getItemStockView().getItemPresupuestoInternoGrid().selectCell(
						this.getItemStockView().getItemPresupuestoInternoGrid().getRow(0), "nombreProducto");
				getController().fireProductoChanged(this.getItemStockView().getItemPresupuestoInternoGrid().getRow(0).getItemValor().getProducto());		
			}		
			actualizarTotalesStockView();	
		}
	}

	/**
	 * For Presupuesto Interno, each line with a positive quantity is split. The original ItemValor
	 * keeps the reponer amount, and a copy holding cantidad minus reponer is added to a Valor with
	 * the matching related Valor's subtype. For example, 10 with reponer 4 leaves 4 and moves 6.
	 * Lines of zero or less mark every related Valor as repuesto. Valores without items are
	 * dropped from the returned list.
	 */
	private List<Valor> getValoresByRowItems(long idTipoOperacion, Valor valorComp){
		List<Valor> valoresA = new ArrayList<>();
		// Works on a copy of the cached list, so the Valores added below never enter valoresStock.
		// The Valor and ItemValor objects themselves are still changed.
		List<Valor> list = valoresStock.get(valorComp);
		if (list != null)
			valoresA.addAll(list);

		if (idTipoOperacion == TipoOperacion.ID_PRESUPUESTO_INTERNO){			
			List<Valor> valoresAux = new ArrayList<Valor>();

			for (ItemPresupuestoInternoGridRow isRow : getItemStockView().getItemPresupuestoInternoGrid().getRows()){
				if (isRow.getCantidad().longValue() > 0){
					Valor vAux = null;
					ItemValor iv = isRow.getItemValor();
					int i = -1;
					for(Valor valor : valoresA){						
						if(iv.getValor().equals(valor)){	
							vAux = this.getValorManager().crearValor(valor.getSubTipoValor());
							vAux.copyPropertiesFrom(valor);
							// A copy already in the related list is reused. Otherwise one already
							// created in this call is reused when its subtype matches, and only
							// then is a new one kept. As a result, lines of one subtype share a
							// single Valor.
							i = valoresA.lastIndexOf(vAux);

							if ( i == -1){
								i = valoresAux.lastIndexOf(vAux);

								if (i == -1 || 
										!valoresAux.get(i).getSubTipoValor().equals(valor.getSubTipoValor())){
									valoresAux.add(vAux);
								}
								else{
									vAux = valoresAux.get(i);
								}

							}
							else{
								vAux = valoresA.get(i);									
							}										
							ItemValor ivAux = new ItemValor();
							ivAux.copyPropertiesFrom(iv);
							iv.setCantidadAReponer(isRow.getReponer());
							iv.setCantidad(isRow.getReponer());
							ivAux.setCantidad(isRow.getCantidad().subtract(isRow.getReponer()));
							ivAux.setCantidadAReponer(isRow.getCantidad().subtract(isRow.getReponer()));
							vAux.addItemValor(ivAux);
							break;
						}			
					}
				}				
				else{
					for(Valor valor : valoresA){
						valor.setRepuesto(true);
					}
				}
			}			
			valoresA.addAll(valoresAux);
		}		
		for (int i = 0 ; i < valoresA.size(); i++){

			if (valoresA.get(i).getItemsValor() == null || 
					valoresA.get(i).getItemsValor().isEmpty()){
				// Decrementing i after a removal makes the next pass look at the element that just
				// shifted into this index.
				valoresA.remove(i);
				i--;
			}
		}
		return valoresA;
	}

	@Override
	public void salvarOperacionTemporal(){
		// The flag keeps salvarOperacion out of the confirm branch. It is cleared again right after.
		esTemporal = true;
		this.salvarOperacion(TipoOperacion.ID_PRESUPUESTO_INTERNO, true);
		esTemporal = false;
	}

	private boolean esTemporal = false;

	@Override
	public void salvarOperacion(long idTipoOperacion, boolean alerta){

		// Nothing is saved while the controller is in blocked mode, and the totals refresh at the
		// end is skipped too.
		if (StockController.getInstance().modoBloqueado()) return;

		IOperacionManager operacionManager = this.getOperacionManager();

		try{
			PresupuestoInternoGridRow row;

			// With alerta the selected row is saved. Without it, the previous row is saved, which
			// the selection listener uses when the user leaves a modified budget.
			if(alerta){
				row = (PresupuestoInternoGridRow)this.getSelectedRow();
			} else{
				row = this.getPresupuestoInternoAnterior();
			}

			if (row == null){
				logger.debug("No hay rows en la vista. Nada para hacer");
				return;
			}

			// Both deposits are required before anything on the Valor is changed, so a rejected
			// save leaves it untouched.
			if (row.getDepositoOrigen()  == null 
					|| row.getDepositoDestino()  == null){
				logger.debug("Se deben seleccionar los Depósitos Origen y Destino."); 
				OptionDialog.openError("¡Error!", "Se deben seleccionar los Depósitos Origen y Destino.");
				return;
			}

			logger.debug("Guardando la operacion");

			Valor valor = row.getValor();		

			getCoreManager().getGenericEntidadManager().setEntidadValor(valor, row.getDepositoOrigen());

			getCoreManager().getGenericEntidadManager().setEntidadSecundariaValor(valor, row.getDepositoDestino());

			valor.setObservaciones(row.getObservacion());
			valor.setDiscriminador(valor.getTipoValor().getId());	
			valor.setSituacionIVA(null);
			valor.setNumeroRendicion(null);
			valor.setTipoEnvio(null);
			valor.setPeriodoIva(null);
			valor.setCodificacion(row.getNumero());

			// Its return value is not used. What matters here is that it splits the item
			// quantities in place before the checks below read them.
			getValoresByRowItems(idTipoOperacion, valor);

			// The order matters. Saving is refused if no line has a non-zero quantity or if any
			// line is negative, and only then are zero lines removed and counted for the notice
			// below.
			if (!hayLineasPresupuesto(valor)){
				logger.debug("Todas las líneas tienen cantidades nulas. Nada para hacer."); 
				OptionDialog.openError("¡Error!", "Todas las líneas tienen cantidades nulas. Corrija e intente nuevamente.");
				return;
			}

			if (hayLineasNegativas(valor)){
				logger.debug("Existen líneas con cantidades negativas. Corrija e intente nuevamente."); 
				OptionDialog.openError("¡Error!", "Existen líneas con cantidades negativas. Corrija e intente nuevamente.");
				return;
			}

			Integer eliminados = eliminarCantidadesNulas(valor);

			TipoOperacion tipoOperacion =
					operacionManager.getTipoOperacionManager().findById(idTipoOperacion);

			// The Operacion is built around the Valor, its voucher link is filled, and it is
			// saved. Only then is the row marked unmodified, which lets impresion accept it.
			Operacion opPresupuestoInterno = operacionManager.obtenerOperacion(tipoOperacion, valor, true);
			opPresupuestoInterno.setDiscriminador(valor.getDiscriminador());

			opPresupuestoInterno.setAsiento(null);

			operacionManager.getOperacionValorComprobante(opPresupuestoInterno);

			operacionManager.save(opPresupuestoInterno);

			row.setModificado(false);

			LinkedHashMap<String, int[]> buttonData = new LinkedHashMap<String, int[]>();
			buttonData.put("Aceptar", new int[] { SWT.CTRL, 115 });

			// With this type id, the first branch runs whenever esTemporal is false, whatever
			// alerta is. It reports removed lines, prints the budget as confirmed and drops it
			// from the cache and both grids. The second branch is reached only during
			// salvarOperacionTemporal.
			if (idTipoOperacion == TipoOperacion.ID_PRESUPUESTO_INTERNO && !esTemporal){
				if (eliminados > 0){						
					NotifierDialog.notify("@@Attention",
							"Existían " + eliminados.toString() + " líneas con cantidades en cero, se eliminaron del Presupuesto Interno.",
							NotificationType.INFO);
				}
				OptionDialog.openInformation("¡Éxito!", "El Presupuesto Interno se ha confirmado de forma satisfactoria.");
				impresion(row, true);
				valoresStock.remove(valor);
				getStockGrid().removeRow(row);
				this.getItemStockView().clearActiveGrid();					
				getStockGrid().forceFocus();
			}else if (alerta) {

				OptionDialog.openInformation("¡Éxito!", "El Presupuesto Interno se ha guardado temporalmente de forma satisfactoria.");
				impresion(row, false);
				getStockGrid().forceFocus();
			}
		}catch(Exception e){
			e.printStackTrace();
			OptionDialog.openError("¡Error!", "Se produjo un error al intentar realizar la operación. Intente nuevamente.");
		}
		actualizarTotalesStockView();
		getController().fireProductoChanged(null);		
	}

	/**
	 * The scan restarts after each removal instead of continuing the same for-each over a changed
	 * set. The remaining items are then numbered from 1 in iteration order. For example,
	 * quantities 0, 5 and 2 leave two items numbered 1 and 2, and the method returns 1.
	 */
	private int eliminarCantidadesNulas(Valor valor){
		int eliminados = 0;		
		boolean hayNulo = true;
		while (hayNulo){
			hayNulo = false;
			for (ItemValor iv : valor.getItemsValor()){
				if (BigDecimalUtils.nullOrZero(iv.getCantidad())){
					valor.removeItemValor(iv);			
					hayNulo = true;
					eliminados++;
					break;
				}
			}
		}
		Short numeroOcurrencia = (short) 1;
		for (ItemValor iv : valor.getItemsValor()){
			iv.setNumeroOcurrencia(numeroOcurrencia++);
		}
		return eliminados;
	}

	private boolean hayLineasPresupuesto(Valor valor){
		for (ItemValor iv : valor.getItemsValor()){
			if (BigDecimalUtils.nonZero(iv.getCantidad())
			){
				return true;
			}
		}
		return false;		
	}

	private boolean hayLineasNegativas(Valor valor){
		//Indica si algún ítem tiene cantidad negativa
		for (ItemValor iv : valor.getItemsValor()){
			if (BigDecimalUtils.negative(iv.getCantidad())){
				return true;
			}
		}
		return false;		
	}

	/**
	 * Código de movimiento de stock según el subtipo del valor:	<br/>
	 * RT: Rotura							<br/>
	 * VN: Vencimiento						<br/>
	 * RO: Robo								<br/>
	 * PR: Prohibición						<br/>
	 * MA: Muestra ANMAT					<br/>
	 * MJ: Muestra Jurisdicción				<br/>
	 * VF: cualquier otro subtipo			<br/>
	 * @param vx valor a evaluar
	 * @return codigoMovimientoStock         
	 */
	public String getCodigoMovimientoStock(Valor vx) {		
		// The constants call equals, so a null subtype id returns false at each check and ends at
		// VF. A null subtype itself throws.
		Long STVid = vx.getSubTipoValor().getId();		
		if(SubTipoValor.ID_DISM_POR_ROTURA.equals(STVid))
			return "RT";
		if(SubTipoValor.ID_DISM_POR_VENCIMIENTO.equals(STVid))
			return "VN";
		if(SubTipoValor.ID_DISM_POR_ROBO.equals(STVid))
			return "RO";
		if(SubTipoValor.ID_DISM_POR_PROHIBICION.equals(STVid))
			return "PR";
		if(SubTipoValor.ID_DISM_POR_MUESTRA_ANMAT.equals(STVid))
			return "MA";
		if(SubTipoValor.ID_DISM_POR_MUESTRA_JURUSDICCION.equals(STVid))
			return "MJ";
		
		return "VF";
		
	}

	/**
	 * Returns the fixed code "A".
	 */
	private String getEstadoTrazabilidad() {	
		return "A"; 
	}

	@Override
	public void impresion(boolean isConfirmado) {
		impresion((PresupuestoInternoGridRow)this.getSelectedRow(), isConfirmado);
	}

	/**
	 * Prints one budget through the Jasper report. The row must exist and be unmodified, otherwise
	 * the user is told to save first. The report receives only the Valor id and the title, both
	 * stripped of their trailing commas.
	 */
	private void impresion(PresupuestoInternoGridRow row, boolean isConfirmado) {
		String valores = "";
		String titulo = "";
		Date fechaHora = null;
		String stock ="";
		boolean sinPresupuestos = true;
		String user = "";
		String entidadOrigen = "";
		String entidadDestino = "";
		String observaciones = "";

		if (row  != null && !row.isModificado()){
			Valor valor = row.getValor();
			// The id and title are built comma-terminated, and the trailing comma is cut below.
			// For example, id 42 gives "42," and then "42".
			valores+= valor.getId() + ",";			
			titulo += (isConfirmado? 
					"Presupuesto Interno N° " + row.getNumero(): "Presupuesto Interno - Control")+ ",";
			fechaHora = row.getFechaHora().getTime();
			stock = row.getaStock();
			sinPresupuestos = false;
			user = valor.getObjUsuarioModificacion().getDescripcion();
			// Reading the origin and destination names assumes both entities are set whenever
			// multiple deposits are on, which salvarOperacion ensures before printing.
			if (Parametro.getManagerInstance().getUsaMultiplesDepositos()){
				entidadOrigen =			
						valor.getEntidad().getNombre() + " ("+ 
								valor.getEntidad().getIdCodigo().toString() +")";
				entidadDestino =			
						valor.getEntidadSecundaria().getNombre() + " ("+ 
								valor.getEntidadSecundaria().getIdCodigo().toString() +")";
			}
			if (StringUtils.isNotEmpty(valor.getObservaciones())){
				observaciones = valor.getObservaciones();
			}
		} 
		else{
			OptionDialog.openError("Error", "Debe guardar el Presupuesto Interno modificado antes de imprimirlo.");
			return;
		}

		if(valores.length() > 1) {
			valores = valores.substring(0, valores.length()-1);
			titulo = titulo.substring(0, titulo.length()-1);
		}

		if (sinPresupuestos){
			OptionDialog.openWarning("Error","Debe seleccionar al menos 1 Presupuesto Interno.");
			return;
		}

		ReportePresupuestoInternoDialog raid = new ReportePresupuestoInternoDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		// If the report dialog is closed without a result, printing is skipped silently.
		ReportePresupuestoInternoDialog.Resultado resultado = raid.show();
		if (resultado == null)
		{
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("valor_id", valores);
		params.put("titulo", titulo);

		try
		{
			// The report manager's state is checked before the subreport directory is set and the
			// report is run. Any failure is shown as a report error, not thrown.
			ReportManager.checkState();
			params.put("SUBREPORT_DIR" , ReportManager.PATH_REPORTS);
			reportJasper(params, Acciones.RPT_PRESUPUESTO_INTERNO);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			OptionDialog.openError("¡Error!", "Se produjo un error al generar el reporte del Presupuesto Interno.");
		}
	}

	@Override
	public String getContextId() {
		return "com.brinovik.ftpos.plugin.stock.PerspectiveStock.OperacionPresupuestoInterno";
	}

	@Override
	public Constants.OperacionStock getOperacionActiva() {
		return Constants.OperacionStock.PRESUPUESTO_INTERNO;
	}	

	/**
	 * Creating a blank item line marks the selected header as modified, so leaving it later
	 * triggers a save or a warning.
	 */
	@Override
	public AbstractItemInventarioGridRow nuevoItemInventarioGridRow(){
		ItemPresupuestoInternoGridRow item = new ItemPresupuestoInternoGridRow();
		AbstractInventarioGridRow aigr = StockController.getInstance().getStockView().getPresupuestoInternoSelectedRow();
		if (aigr!= null){
			aigr.setModificado(true);
		}
		return item;
	}

	public PresupuestoInternoGridRow getPresupuestoInternoAnterior() {
		return PresupuestoInternoAnterior;
	}

	public void setPresupuestoInternoAnterior(PresupuestoInternoGridRow aigr) {
		this.PresupuestoInternoAnterior = aigr;
	}		

	/**
	 * Records the current selection as the previous row. If it has unsaved changes, the user is
	 * asked whether to continue. Returns true when there are no changes or the user accepts losing
	 * them.
	 */
	@Override
	public boolean puedeCambiar() {		
		setPresupuestoInternoAnterior(getStockView().getPresupuestoInternoSelectedRow());
		boolean cambiar = true;
		if (PresupuestoInternoAnterior != null && PresupuestoInternoAnterior.isModificado()){
			cambiar = OptionDialog.openQuestion("Atención: No ha guardado los cambios efectuados.",
					"Debe guardar temporalmente o confirmar los cambios realizados, o éstos se perderán. ¿Desea continuar de todas formas?");
		} 
		return cambiar;
	}

	@Override
	public void setUpSelectionEventListeners() {
		// Cleared first, so the first selection after setup always counts as a new row and loads
		// its items.
		this.PresupuestoInternoAnterior = null;
		if (this.getStockGrid() != null){
			this.getStockGrid().addGridCellSelectionEventListener(event -> {
			    
				final AbstractInventarioGridRow row = event.getRow();
				logger.trace(new StringBuilder("Seleccionó presupuesto interno: ").
						append( row != null && row.getValor() != null
								? row.getValor().getCodificacion() :
									"").toString());
				logger.debug("StockGrid selection GridCellSelectionEvent");										
				// Clicking the fecha hora cell of the row already loaded moves focus to the item
				// grid. Cells of the same row otherwise do nothing.
				if (PresupuestoInternoAnterior != null && 
						PresupuestoInternoAnterior.equals(row)){															
					if (event.getPropertyName().equals("fechaHora")){
						getItemStockView().getItemPresupuestoInternoGrid().forceFocus();
					} 
				} 							
				else 
				{
					// A different row silently saves the previous one if it was modified (alerta
					// false), then makes the new row current and reloads the item grid.
					if (PresupuestoInternoAnterior != null && PresupuestoInternoAnterior.isModificado()){
						salvarOperacion(TipoOperacion.ID_PRESUPUESTO_INTERNO, false);
						PresupuestoInternoAnterior.setModificado(false);
					}
					PresupuestoInternoAnterior = (PresupuestoInternoGridRow) row;
					setValorSeleccionado(row.getValor());														
					cargarItemsGrilla();	
				}

			});
		}
	}

	/**
	 * Queries stock for this one product across the deposits visible from the session deposit. It
	 * stores the amounts for the selected budget's origin and destination entities. Any exception,
	 * such as a missing destination entity, is printed, and the fields not yet set are left as
	 * they were.
	 */
	private void actualizarStockDesdeHasta(Producto producto, ItemPresupuestoInternoGridRow itemPresupuestoInterno) {

		Set<Producto> productosSet = new LinkedHashSet<>();
		productosSet.add(producto);

		try {	

			Nodo nodoPropio = getNodoManager().getNodoSesion();								
			Short miDeposito = getLocalSession().getDepositoOrDefault1();

			List<Deposito> depositos = depositoManager.findDepositosVisiblesMasPropio(miDeposito, nodoPropio);				
			Map<Long, Map<Short, BigDecimal>> consultaDepositoStockRes = obtenerStockProductosDepositos(productosSet,nodoPropio, depositos);
			itemPresupuestoInterno.setStockOrigen(obtenerStockDeposito(consultaDepositoStockRes, 
					this.getSelectedRow().getValor().getEntidad().getIdCodigo()));
			itemPresupuestoInterno.setStockDestino(obtenerStockDeposito(consultaDepositoStockRes, 
					this.getSelectedRow().getValor().getEntidadSecundaria().getIdCodigo()));

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads each product by its id and refreshes its origin and destination stock. Each header
	 * deposit change calls this.
	 */
	private void actualizarStockDesdeHastaTodosLosProductos() {
		for (ItemPresupuestoInternoGridRow itemPresupuestoInterno : getItemStockView().getItemPresupuestoInternoGrid().getRows()){
			Producto producto = getProductoManager().findById(itemPresupuestoInterno.getProductoId());
			actualizarStockDesdeHasta(producto, itemPresupuestoInterno);
		}
	}
	@Override
	public void insertarNuevoItemRow(){
		// Si no hay presupuesto interno, se crea uno antes de cargar ítems.
		if (getStockGrid().getGridRows().isEmpty()){
			insertarNuevoPresupuestoInterno();
		}		
		getItemStockView().insertarNuevoItemInventarioRow(nuevoItemInventarioGridRow(), "nombreProducto");
	}

	@Override
	public void quitarItemRow() {
		getItemStockView().quitarItemStockRow();
	}

	@Override
	public void insertarNuevoInventarioRow() {
	}

	@Override
	public void quitarInventarioRow() {
		eliminarItemSeleccionado();
	}

	@Override
	public void confirmar(){
		this.salvarOperacion(TipoOperacion.ID_PRESUPUESTO_INTERNO, true);
	}

	public IDepositoManager getDepositoManager() {
		return depositoManager;
	}

	public void setDepositoManager(IDepositoManager depositoManager) {
		this.depositoManager = depositoManager;
	}
	
	@Override
	public boolean permiteQuitarItem(){
		return true;
	}
	
	@Override
	public boolean permiteEditarItem(){
		return true;
	}
	
	/**
	 * Copies the itemsRemito lines into the last budget, creating one if the grid is empty.
	 * Products already present are skipped unless eliminarItems is true. In that case every line
	 * is added and the item grid is cleared before the new rows go in. A non-empty observacion and
	 * the motivo description are copied to each row.
	 */
	public void agregarItemsRemito(String aStock, SubTipoValor motivo, String observacion, Boolean eliminarItems) {
		List<ItemPresupuestoInternoGridRow> itemsRows = new ArrayList<ItemPresupuestoInternoGridRow>();
		List<Producto> productos = new ArrayList<Producto>();
		for (ItemValor itemRemito : this.itemsRemito) {
			productos.add(itemRemito.getProducto());
		}
		Nodo nodoSesion = this.getNodoSesion();
		this.getProductoManager().fillPrecio(productos, nodoSesion);
		this.getProductoManager().fillGrupos(productos, nodoSesion);
		// The budget is created before getLastRow is read, because that call needs at least one
		// header row.
		if (this.getStockGrid().getGridRows().size() == 0){
			insertarNuevoPresupuestoInterno();
		}
		Valor presupuestoI = getStockGrid().getLastRow().getValor();
		for (ItemValor itemRemito : this.itemsRemito) {
			if (!existeEnGrilla(itemRemito.getProducto().getId()) || 
					(eliminarItems != null && eliminarItems) ) {
				ItemValor itemValor = this.getValorManager().addItemValor(presupuestoI);
				itemValor.setProducto(itemRemito.getProducto());
				itemValor.setCantidad(itemRemito.getCantidad());
				itemValor.setCantidadAReponer(itemRemito.getCantidad());
				ItemPresupuestoInternoGridRow itemPresupuestoInterno = new ItemPresupuestoInternoGridRow(itemValor);
				itemPresupuestoInterno.setProductoId(itemRemito.getProducto().getId());
				if (motivo != null){
					itemPresupuestoInterno.setMotivo(motivo.getDescripcion());
				}
				if (!"".equals(observacion)){
					itemPresupuestoInterno.setObservacion(observacion);
				}
				itemsRows.add(itemPresupuestoInterno);
				getStockGrid().getLastRow().setModificado(true);
			}
		}
		if (eliminarItems != null && eliminarItems){
			getItemStockView().getItemPresupuestoInternoGrid().removeAllRows();
		}
		getItemStockView().getItemPresupuestoInternoGrid().addGridRows(itemsRows);
		getItemStockView().getItemPresupuestoInternoGrid().selectRow(
				getItemStockView().getItemPresupuestoInternoGrid().getLastRow());

		getController().limpiarRows();		
		getStockGrid().refresh();
		getItemStockView().getItemPresupuestoInternoGrid().refresh();
		actualizarTotalesStockView();
	}
	/**
	 * Scans the result map of product id to deposit code to stock and returns the first amount
	 * stored under idCodigo. With one product queried, that is its stock in that deposit. Returns
	 * null when the code is absent. For example, a map of {7 to {2 to 15}} with code 2 gives 15.
	 */
	private BigDecimal obtenerStockDeposito(Map<Long, Map<Short, BigDecimal>> consultaDepositoStockRes, Short idCodigo) {

		BigDecimal stock = null;
		try {	
			Iterator<?> it = consultaDepositoStockRes.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry)it.next();
				Iterator<?> it2 = ((Map)pair.getValue()).entrySet().iterator();
				while (it2.hasNext()) {
					Map.Entry pair2 = (Map.Entry)it2.next();
					if (pair2.getKey().equals(idCodigo)){
						stock = (BigDecimal) pair2.getValue();
						return stock;
					}
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return stock;
	}

    @Override
    public AbstractItemInventarioGridRow nuevoItemRecepcionInventarioGridRow() {
        return null;
    }
	
}
