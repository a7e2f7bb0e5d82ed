package com.brinovik.ftpos.plugin.stock.controllers;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.stock.Constants;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ConsultaMovimientosGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemConsultaMovimientosGridRow;
import com.brinovik.ftpos.plugin.stock.views.ConsultaMultipleDialog;
import com.brinovik.ftpos.plugin.stock.views.ItemConsultaMovimientosGridBuilder;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.PlatformUI;

/**
 * Helper for the stock movement query. The upper grid lists the movements in valoresConsulta. The
 * lower grid shows the items of the selected movement, looked up in valoresStock. It is a
 * read-only operation: nothing is inserted, removed or confirmed.
 */
public final class ConsultaMovimientosHelper extends GenericHelper {
	private IDepositoManager depositoManager;
	
	/** Guarda los items de stock (por producto) correspondientes a una consulta */
	private HashMap<Valor, List<Valor>> valoresStock = new HashMap<Valor, List<Valor>>();

	/** Guarda el movimiento de stock seleccionado en la grilla superior */
	private ConsultaMovimientosGridRow consultaMovimientosAnterior;
	
	/** Lista de los valores (movimientos de stock) que se van a mostrar en la consulta (seleccionados por el usuario desde un abm) */
	private List<Valor> valoresConsulta = new ArrayList<Valor>();
	
	/** Indica si se deben ejecutar listeners desactivados por cambio programatico */
	protected boolean ejecutarSelectionListener=true;

	private Valor ingresoSeleccionado;

	private TipoOperacion tipoOperacion;

	/**
	 * @param controller
	 */
	public ConsultaMovimientosHelper(StockController controller) {
		super(controller);
		
		setDepositoManager(controller.getDepositoManager());
	}
	
	@Override
	public void runOperation() {
		logger.debug("runOperation");

		// Obtiene el tipo de operacion de consulta de movimientos
		this.tipoOperacion = getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_CONSULTA_MULTIPLE_MOVIMIENTOS);
				
		// The operation is marked active before the dialog opens, so the controller already
		// reports CONSULTA_MOVIMIENTOS while the search parameters are entered.
		getController().setOperacionActiva(Constants.OperacionStock.CONSULTA_MOVIMIENTOS);
		
		// Dispara el dialog que consulta los parametros de busqueda para consulta multiple
		fireConsultaMultipleStock();
		
		// Muestra los datos de la consulta en la grilla de stock
		getStockView().setStockGridRows(getDatosGrilla());
		
		// Da foco a la grilla de stock
		getStockGrid().forceFocus();

		//////// Carga la grilla con los items de stock que correspondan al movimiento seleccionado //////////
		ItemConsultaMovimientosGridBuilder itemConsultaMovimientosGrid = getItemStockView().getItemConsultaMovimientosGrid();
		
		// All grid wiring, the initial selection and the loading of the lower grid only happen
		// when the item query grid exists.
		if(itemConsultaMovimientosGrid != null){
			itemConsultaMovimientosGrid.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
				}
			});
			
			// Define el item de consulta (grilla inferior) que fue seleccionado
			getController().setGridCellSelectionEventListener(new GridCellSelectionEventListener<ItemConsultaMovimientosGridRow>() {
				public void selection(GridCellSelectionEvent<ItemConsultaMovimientosGridRow> event) {
					// Remembers the property (column) of the cell selected in the lower grid. The
					// confirm listener below compares it against "motivo" ignoring case.
					selectedProperty = event.getPropertyName();
				}
			});
			
			getItemStockView().addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<AbstractItemInventarioGridRow>() {
				public void rowSelected(ConfirmRowSelectionKeyEvent<AbstractItemInventarioGridRow> event) {
					if ("motivo".equalsIgnoreCase(selectedProperty)) {
						itemConsultaMovimientosGrid.getSelectedRow();
					}
				}
			});
			// La primera vez launcheo el evento que dispara la selection en una linea para recalcular totales
			getItemStockView().fireSelectionChanged(new SelectionChangedEvent(getItemStockView(), new ProductoSelection(null)));
			
			if (getItemStockView().getActiveGrid() != null) {
				getItemStockView().getActiveGrid().getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
					}
				});
			}			
						
			if (getItemStockView().getActiveGrid() != null){
				getItemStockView().getActiveGrid().addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						if (e.keyCode == 16777237) {
						}
					}
				});
			}
	
			// Define el movimiento de stock que se selecciono en la grilla superior
			getController().setGridViewSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					ejecutarSelectionListener=false;
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();	
				}
			});
			
			// Selecciona la ultima fila de la grilla superior
			ConsultaMovimientosGridRow cmgr = (ConsultaMovimientosGridRow) getStockGrid().getLastRow();
			getStockGrid().selectRow(cmgr);
			// getLastRow can be null when the query returned no movements. In that case the lower
			// grid is not loaded and the totals are not recalculated.
			if(cmgr != null) {
				// Mapea el item seleccionado a una linea de la grilla inferior
				getItemStockView().setItemsInventarioGridRows(getController().getConsultaMovimientosRowItems(valoresStock.get(cmgr.getValor())));
				itemConsultaMovimientosGrid.refresh();
				
				if(!itemConsultaMovimientosGrid.getGridRows().isEmpty()){
					// Hace foco sobre la seleccion en la grilla de items
					itemConsultaMovimientosGrid.selectCell(itemConsultaMovimientosGrid.getRow(0), "nombreProducto");
					// The first item is selected and its product announced, so the product view
					// matches the lower grid from the start.
					getController().fireProductoChanged(itemConsultaMovimientosGrid.getRow(0).getItemValor().getProducto());
				}
				actualizarTotalesStockView();
			}
			// Focus goes back to the upper grid after the cell selection in the lower grid took
			// it.
			getStockGrid().forceFocus();
		}

	}
	
	/**
	 * Dispara el dialog de consulta multiple de stock 
	 */
	public void fireConsultaMultipleStock() {
		ConsultaMultipleDialog dialog = new ConsultaMultipleDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getController());
		dialog.open();
	}
	
	public void setRows(List<ConsultaMovimientosGridRow> valores) {
		// Obtiene las grillas
		getStockView().getStockGrid();
		getItemStockView().getActiveGrid();
	}
	
	protected List<ConsultaMovimientosGridRow> getRowList(
			List<? extends Valor> valores) {
		List<ConsultaMovimientosGridRow> lista = new ArrayList<ConsultaMovimientosGridRow>();
		for (Valor valor : valores) {
			lista.add(getRow(valor, null));
		}
		return lista;
	}
	

	/**
	 * Obtiene a partir del valor los datos de la fila de movimiento de stock en la grilla superior de la consulta de movimientos
	 * Dichos datos sirven para poder obtener los items de stock del movimiento seleccionado
	 */
	public ConsultaMovimientosGridRow getRow(Valor valor, String proveedor) {
		super.getCoreManager().getItemValorManager().initialize(valor, valor.getItemsValor());
		valor.getItemsValor();
		
		ConsultaMovimientosGridRow row;
		
		// Unlike getDatosGrilla, this requires a non-null creation user and state. The third and
		// fourth columns always get "0" and an empty string.
		row = new ConsultaMovimientosGridRow(valor, valor.getId(), valor.getCodificacion(), "0", "", valor.getObjUsuarioCreacion().getDescripcion(), valor.getFechaCreacion(), valor.getEstado().getNombre());
		
		return row;
	}
	
	public void setIngresoSeleccionado(Valor ingresoSeleccionado) {
		this.ingresoSeleccionado = ingresoSeleccionado;
	}

	public Valor getIngresoSeleccionado() {
		return ingresoSeleccionado;
	}
	

	/**
	 * Obtiene los datos de la grilla de datos generales de los movimientos de stock correspondientes a la consulta
	 *  
	 * List<ConsultaMovimientosGridRow>
	 */
	@Override
	protected List<? extends AbstractInventarioGridRow> getDatosGrilla(){		
		//Clase fila contenedora de datos
		ConsultaMovimientosGridRow row = null;
		//Fábrica de filas contenedoras (GridRows)
		List<ConsultaMovimientosGridRow> list = new ArrayList<ConsultaMovimientosGridRow>();
		// The busy indicator is turned off at the end and also in each catch block below.
		RCPUtils.imBusy(true);

		// Guarda los stocks obtenidos correspondientes a la consulta 	
		valoresStock = new HashMap<Valor, List<Valor>>();	
		
		// Recibe la lista de los valores (movimientos de stock entre entidades) que se van a mostrar en la consulta (seleccionados por el usuario desde un abm)
		if(valoresConsulta != null && !valoresConsulta.isEmpty()){
			for (Valor valor : valoresConsulta) {
				
				row = new ConsultaMovimientosGridRow();
				
				if (valor.getEntidadThin() != null) {
					try{
						EntidadThin deposito = valor.getEntidadThin();
						valor.setEntidadThin(deposito);
						// Resolves the origin entity of the movement through the entity manager.
						// If it throws, the row is still built and added.
						getCoreManager().getGenericEntidadManager().setEntidadValor(valor, deposito);
					} 
					catch(Exception e){
						logger.error("Error al obtener la entidad origen del movimiento " + valor.getCodificacion(), e);
						RCPUtils.imBusy(false);
				}	
			}
			if (valor.getEntidadSecundariaThin() != null) {
					try{
						EntidadThin deposito = valor.getEntidadSecundariaThin();
						valor.setEntidadSecundariaThin(deposito);
						// Same as above for the destination entity.
						getCoreManager().getGenericEntidadManager().setEntidadSecundariaValor(valor, deposito);
					} 
					catch(Exception e){
						logger.error("Error al obtener la entidad destino del movimiento " + valor.getCodificacion(), e);
						RCPUtils.imBusy(false);
					}	
			}			
				
				row.setValor(valor);
				//Guarda los datos del movimiento de stock en las columnas correspondientes de la grilla superior de consulta de movimientos
				
				if(valor.getEntidad() != null)
					row.setDepositoOrigenStr(valor.getEntidad().getNombre());
				if(valor.getEntidadSecundaria() != null)
					row.setDepositoDestinoStr(valor.getEntidadSecundaria().getNombre());
				if(valor.getEstado()!=null)
					row.setEstado(valor.getEstado().getDescripcion());
				
				row.setFechaHora(valor.getFechaCreacion());
				row.setFechaHoraModificacion(valor.getFechaModificacion());
				
				row.setId(valor.getId());
				
				if(valor.getObjUsuarioCreacion()!=null)					
					row.setUsuarioCreacion(valor.getObjUsuarioCreacion().getDescripcion());
				if(valor.getObjUsuarioModificacion()!=null)					
					row.setUsuarioModificacion(valor.getObjUsuarioModificacion().getDescripcion());

				row.setNumero(valor.getCodificacion());
				
				row.setObservacion(valor.getObservaciones());
				
				// En la grilla superior no se muestran cantidades de stock
				row.setaStock(null);
						
				//Agrega cada fila a la lista
				list.add(row);
				// Each movement maps to a one-element list holding itself.
				// getConsultaMovimientosRowItems receives that list to build the lower grid rows.
				valoresStock.put(valor, Arrays.asList(valor));
		}		
	}
		RCPUtils.imBusy(false);
		
		return list;
	}

	/**
	 * Devuelve el ID del contexto de operación
	 * @return el ID del contexto de consulta de movimientos
	 */
	@Override
	public String getContextId() {
		return "com.brinovik.ftpos.plugin.stock.PerspectiveStock.OperacionConsultaMovimientos";
	}

	/**
	 * Indica el tipo de operación activa
	 * @return la operación activa (CONSULTA_MOVIMIENTOS)
	 */
	@Override
	public Constants.OperacionStock getOperacionActiva() {
		return Constants.OperacionStock.CONSULTA_MOVIMIENTOS;
	}

	/**
	 * Cambios habilitados?
	 * @return true
	 */
	@Override
	public boolean puedeCambiar() {
		return true;
	}

	
	@Override
	public void setUpSelectionEventListeners() {
		// Recibe un evento de seleccion para el movimiento de stock con cuyos datos se recuperarán los items y cantidades de stock del mismo
		// Informa el movimiento de stock seleccionado en la tabla principal 
		consultaMovimientosAnterior = null;
		
		if (getStockGrid() != null) {
			// La selección cambió o se desselecciono
			getStockGrid().addGridCellSelectionEventListener(new GridCellSelectionEventListener<AbstractInventarioGridRow>() {
				public void selection(GridCellSelectionEvent<AbstractInventarioGridRow> event) {
					AbstractInventarioGridRow row = event.getRow();
					logger.trace("Seleccionó movimiento de stock: " + (row!=null && row.getValor()!=null?row.getValor().getCodificacion():""));
					logger.debug("selection GridCellSelectionEvent");
					
					// Chequea si hubo un cambio en el movimiento de stock seleccionado
					if (row != null && (consultaMovimientosAnterior == null || !consultaMovimientosAnterior.equals(row))) {
						// El evento se llama al estar seleccionada la linea en la grilla principal
						if(puedeCambiar()){
							// Pending changes on the previous movement are cancelled before
							// switching to the new one.
							if (consultaMovimientosAnterior != null && consultaMovimientosAnterior.isModificado()) {
								cancelarCambios();
							}
							
							// Guarda la fila (movimiento de stock) recien seleccionada en la grilla principal 
							consultaMovimientosAnterior = (ConsultaMovimientosGridRow) row;
							// Informa el valor (movimiento de stock) recien seleccionado
							setValorSeleccionado(row.getValor());
							// Carga las filas (items de stock) en la grilla inferior de stock
							cargarItemsGrilla();
						} else {
							getStockGrid().selectRow(consultaMovimientosAnterior);
						}
					}
				}
			});
		}
	}

	/**
	 * Carga las grillas de items de stock (producto) (grilla inferior)
	 * Esto se llama debido a un cambio de seleccion en la grilla superior
	 */
	@Override
	public void cargarItemsGrilla(){
		// Borra los listeners mientras se cargan los datos para evitar casos no deseados
		getController().removeListeners();
		
		// Setea detalle (parcial) del movimiento de stock seleccionado en la grilla superior
		setDetalle();
		
	//////////////////////////////////////
	// Listeners grilla de detalle de ITEMS //
	//////
	
		// Define el item de stock (producto) seleccionado en la grilla inferior
		getController().setGridViewSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Cuando cambia la selección se limpian las filas seteadas
				getController().limpiarRows();
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				
				IGridRow<ItemConsultaMovimientosGridRow> gridRow = null;				
				AbstractItemInventarioGridRow irow;
				Iterator<IGridRow<ItemConsultaMovimientosGridRow>> it = selection.iterator();
				while (it.hasNext()){
					gridRow = it.next();
					irow = (AbstractItemInventarioGridRow) gridRow.getRow();

					if(irow.getItemValor() != null)
						getController().fireProductoChanged(getProductoManager().findById(irow.getItemValor().getProducto().getId()));
					
					actualizarTotalesStockView();
				}
			}
		});
		
		// Recalcula totales ante cambios de cantidad o de producto
		getController().setGridViewPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					String propertyName = evt.getPropertyName();
					
					ItemConsultaMovimientosGridRow row = (ItemConsultaMovimientosGridRow) evt.getSource();
					String nombreProducto = row.getNombreProducto();
					
					Object oldValue = evt.getOldValue();
					Object newValue = evt.getNewValue();
									
					boolean actualizarTotales = false;
					
					// A quantity change always recalculates totals. A product name change does so
					// only when the name is non-empty and differs from the item's current product
					// name.
					if (propertyName.equals("cantidad")) {
						actualizarTotales = true;
					}
					else if (propertyName.equals("nombreProducto") && nombreProducto != null && !nombreProducto.isEmpty()
							&& !nombreProducto.equals(row.getItemValor().getProducto().getNombre())) {
						openProductSearchDialog(row, nombreProducto, oldValue, newValue);
						
						if(row.getItemValor() != null)
							getController().fireProductoChanged(getProductoManager().findById(row.getProductoId()));
						
						actualizarTotales = true;
					}
				    if (actualizarTotales) {
							actualizarTotalesStockView();
						}
				}
		});
		getController().addListeners();
	}
	
	protected void openProductSearchDialog(ItemConsultaMovimientosGridRow row, String nombreProducto, Object oldValue, Object newValue) {
	}

	/**
	 * Carga los datos de los items de stock correspondientes al movimiento seleccionado
	 * Recibe el movimiento de stock seleccionado en la grilla superior
	 */
	@Override
	public void setDetalle(){
		logger.debug("-- setDetalleConsultaMovimientos");

		// Mapea las filas (items de stock) consultadas de acuerdo al movimiento seleccionado en la fila de la grilla principal a la grilla inferior 
		if(getSelectedRow() != null){
			// Mapea el item seleccionado a una linea de la grilla  inferior
			getItemStockView().setItemsInventarioGridRows(getController().getConsultaMovimientosRowItems(valoresStock.get(getSelectedRow().getValor())));
			getItemStockView().getItemConsultaMovimientosGrid().refresh();

			if(!getItemStockView().getItemConsultaMovimientosGrid().getGridRows().isEmpty()) {
				// Hace foco sobre la seleccion en la grilla de items
				getItemStockView().getItemConsultaMovimientosGrid().selectCell(getItemStockView().getItemConsultaMovimientosGrid().getRow(0), "nombreProducto");
				// Same initial selection as in runOperation: first item, "nombreProducto" column,
				// product announced.
				getController().fireProductoChanged(getItemStockView().getItemConsultaMovimientosGrid().getRow(0).getItemValor().getProducto());		
			}				
			actualizarTotalesStockView();
		}
	}

	/**
	 * Operations that modify the query do nothing. The row factories return null, and the permite*
	 * methods return false.
	 */
	@Override
	public void insertarNuevoItemRow() {
	}

	@Override
	public void insertarNuevoInventarioRow() {		
	}

	@Override
	public AbstractItemInventarioGridRow nuevoItemInventarioGridRow() {
		return null;
	}

	@Override
	public AbstractItemInventarioGridRow nuevoItemRecepcionInventarioGridRow() {
		return null;
	}

	@Override
	public void quitarItemRow() {
	}

	@Override
	public boolean permiteQuitarItem() {
		return false;
	}

	@Override
	public void quitarInventarioRow() {
	}

	@Override
	public void confirmar() {
	}

	@Override
	public boolean permiteEditarItem() {
		return false;
	}

	public IDepositoManager getDepositoManager() {
		return depositoManager;
	}

	public void setDepositoManager(IDepositoManager depositoManager) {
		this.depositoManager = depositoManager;
	}

	@Override
	public void filterByThisParameters(List<Nodo> nodos,TipoOperacion tipoOperacion, Deposito depositoOri,
			Deposito depositoDes, TipoTransmision modoTransmision,List<Producto> productos, Date fGeneracionD, Date fGeneracionH, Date fTransmisionD,
			Date fTransmisionH, Date fRecepcionD, Date fRecepcionH,
			String nroRemito, String nroPedido, EstadoValor estadoValor) {
		// Replaces the whole list of movements; it is shown the next time getDatosGrilla runs.
		valoresConsulta = getValorManager().getStockWithThisFilters(nodos, tipoOperacion, depositoOri, depositoDes, modoTransmision, productos, fGeneracionD, fGeneracionH, fTransmisionD, fTransmisionH, fRecepcionD, fRecepcionH, nroRemito, nroPedido, estadoValor);		
	}
	
}
