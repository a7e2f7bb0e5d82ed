/*
 * Base class for the stock-screen helpers. Each helper keeps a StockController and reaches the
 * stock views, the item views and the managers only through it. Subclasses supply the parts that
 * depend on the operation: grid data, row insertion and removal, confirmation and selection
 * listeners. The save, import, export and print hooks do nothing here. Shared code covers
 * cancelling edits and rebuilding the grids, depot selection and filtering, traceability capture
 * for an item, and a loop that processes pending stock postprocess movements. State lives in the
 * instance (selected valor, selected property, a cancel guard), except maxAStock, which is static.
 */
package com.brinovik.ftpos.plugin.stock.controllers;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.prototipo.PrototipoModel;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchDialog;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchGridRow;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchGridRow;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.exception.ConcurrencyException;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.stock.Constants;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.StockProductoSearchGridRow;
import com.brinovik.ftpos.plugin.stock.trazabilidad.event.TrazabilidadLoteItemValorSelection;
import com.brinovik.ftpos.plugin.stock.views.AbstractInventarioGridBuilder;
import com.brinovik.ftpos.plugin.stock.views.ItemStockView;
import com.brinovik.ftpos.plugin.stock.views.StockView;
import com.brinovik.ftpos.stock.manager.IStockPostprocesoManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

public abstract class GenericHelper {
	
	protected final Logger logger = Logger.getLogger(getClass());
	/**
	 * Static, so a value set through setMaxAStock applies to every helper instance at once; it
	 * starts at 1 and nothing in this class reads it.
	 */
	protected static Integer maxAStock = 1;
	/**
	 * Every accessor below reads through this reference, so a helper built with null cannot reach
	 * any view or manager.
	 */
	private StockController controller = null;
	protected Valor valorSeleccionado;
	protected String selectedProperty;
	/**
	 * Guard for cancelarCambios: it is false while a cancel runs, so a second call that arrives
	 * before the first finishes does nothing.
	 */
	private boolean permiteCancelar=true;
	
	public GenericHelper(StockController controller) {
		super();
		this.controller = controller;
	}
	
	public static void setMaxAStock(Integer maxAStock) {
		GenericHelper.maxAStock = maxAStock;
	}
	
	public abstract void runOperation();
	protected abstract List<? extends AbstractInventarioGridRow> getDatosGrilla();	
	public abstract  String getContextId();
	protected  StockController getController() {
		return this.controller;
	}
	
	protected StockView getStockView() {
		return this.controller.getStockView();
	}
	
	protected ItemStockView getItemStockView() {
		return this.controller.getItemStockView();
	}
	
	protected IProductoManager<Producto, Grupo> getProductoManager() {
		return this.controller.getProductoManager();
	}
	
	protected IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, Entidad> getGrupoManager() {
		return this.controller.getGrupoManager();
	}
	
	/**
	 * The tipo-grupo manager is taken from the grupo manager rather than straight from the
	 * controller.
	 */
	protected ITipoBasicManager<TipoGrupo> getTipoGrupoManager() {
		return this.controller.getGrupoManager().getTipoGrupoManager();
	}
	
	protected IProveedorManager getProveedorManager() {
		return this.controller.getProveedorManager();
	}
	
	protected ITalonarioManager getTalonarioManager() {
		return controller.getTalonarioManager();
	}
	
	public INodoManager getNodoManager() {
		return getCoreManager().getNodoManager();
	}
	
	protected ILocalSession getLocalSession() {
		return this.controller.getLocalSession();
	}
	
	protected Nodo getNodoSesion() {
		return getNodoManager().getNodoSesion();
	}
	
	protected ICoreManager getCoreManager() {
		return this.controller.getCoreManager();
	}
	
	protected IOperacionManager getOperacionManager() {
		return getCoreManager().getOperacionManager();
	}
	
	public IValorManager getValorManager() {
		return getCoreManager().getValorManager();
	}
	
	/**
	 * Resolved on each call through three levels: core manager, operacion manager, stock manager.
	 */
	protected IStockPostprocesoManager getStockPostprocesoManager() {
		return getOperacionManager().getStockManager().getPostprocesoManager();
	}
	
	
	protected AbstractInventarioGridBuilder<?>getStockGrid(){
		return getStockView().getStockGrid();
		
	}
	
	public abstract Constants.OperacionStock getOperacionActiva();

	public abstract boolean puedeCambiar();

	public abstract void setUpSelectionEventListeners();

	/**
	 * Resets the screen to the stored data. It clears the unsaved flag on the selected row,
	 * empties the active grids of both views, reloads the stock grid from the subclass's
	 * getDatosGrilla and restores a selection. The product-changed event with null and the totals
	 * refresh run even when no row is selected.
	 */
	public void cancelarCambios() {
		if (permiteCancelar) {
			permiteCancelar=false;
			AbstractInventarioGridRow seleccionado = getSelectedRow();
			if (seleccionado != null) {
				seleccionado.setModificado(false);
				getController().getStockView().clearActiveGrid();
				getController().getItemStockView().clearActiveGrid();
				getController().getStockView().setStockGridRows(getDatosGrilla());
				// The old row object is passed back to the rebuilt grid. When the reloaded list
				// has rows, the next call then selects its first row, so that row ends up
				// selected.
				getController().getStockView().getStockGrid().selectCell(seleccionado);
				if (!getController().getStockView().getStockGridRows().isEmpty()) {
					getController().getStockView().getStockGrid().selectRow(getController().getStockView().getStockGridRows().get(0));
				}
			}
			getController().fireProductoChanged(null);
			actualizarTotalesStockView();
			permiteCancelar=true;
		}
	}

	public abstract void cargarItemsGrilla();

	public abstract void setDetalle();


	/**
	 * Default no-ops for save, import, export, print, mass stock-zero and robot. A helper that
	 * does not override one of these simply ignores the call.
	 */
	public void salvarOperacionTemporal() {
		
	}
	
	public void salvarOperacion(final long idTipoOperacion) {
		
	}
	
	
	public void salvarOperacion(final long idTipoOperacion, boolean alerta) {
		
	}

	public void importar() {
		
	}

	public void exportar() {

	}

	public void impresion(boolean isConfirmado) {

	}
	
	public void impresion(boolean isConfirmado, final long idTipoOperacion) {

	}

	public void stockCeroMasivo() {

	}
	
	public void stockRobot() {
		
	}

	public abstract void insertarNuevoItemRow();

	public abstract void insertarNuevoInventarioRow();
	
	public abstract AbstractItemInventarioGridRow nuevoItemInventarioGridRow();
	
	public abstract AbstractItemInventarioGridRow nuevoItemRecepcionInventarioGridRow();

	public abstract void quitarItemRow();
	
	public abstract boolean permiteQuitarItem();

	public abstract void quitarInventarioRow();

	public void setValorSeleccionado(Valor valorSeleccionado) {
		this.valorSeleccionado = valorSeleccionado;
	}

	public Valor getValorSeleccionado() {
		return valorSeleccionado;
	}
	
    
	public void actualizarTotalesStockView(){
		getController().actualizarTotalesStockView();
	}


	public void openProductSearchDialog() {
		
	}

	/**
	 * Default reports 0 rows added and ignores the data.
	 */
	public long agregarDatosCargaMasiva(
			List<StockProductoSearchGridRow> datos,
			Boolean stockTotalEnCant) {
		return 0;
	}

	public boolean isValid(AbstractItemInventarioGridRow row) {
		return row.isValid();
	}
	
	/**
	 * May return null when the grid has no selection; cancelarCambios checks for this.
	 */
	public AbstractInventarioGridRow getSelectedRow() {
		return getController().getStockView().getStockGrid().getSelectedRow();
	}
	
	public void reportJasper(Map<String, Object> params, Acciones accion) {
		getController().getReportManager().showReport(params, accion);
	}

	public String getSelectedProperty() {
		return selectedProperty;
	}

	public void setSelectedProperty(String selectedProperty) {
		this.selectedProperty = selectedProperty;
	}
	
	/**
	 * Keeps the order of datos and returns an empty list when no row is marked selected. A null
	 * list throws NullPointerException in the loop.
	 */
	protected List<Producto> getProductoSeleccionados(
			List<? extends ProductoMultipleSearchGridRow> datos) {
		List<Producto> productosSeleccionados = new ArrayList<Producto>();
		for (ProductoMultipleSearchGridRow row : datos) {
			if (row.isSelected()) {
				productosSeleccionados.add(row.getProducto());
			}
		}
		return productosSeleccionados;
	}

	/**
	 * Linear scan over the item view's active grid. Long.equals compares by value, so 5L matches a
	 * separately boxed 5. Ids that appear in no row return false.
	 */
	protected boolean existeEnGrilla(final Long idProducto) {
		@SuppressWarnings("unchecked")
		Collection<AbstractItemInventarioGridRow> rows = (Collection<AbstractItemInventarioGridRow>) getItemStockView().getActiveGrid().getRows();
		for (AbstractItemInventarioGridRow rowItem : rows) {
			if (rowItem.getProductoId().equals(idProducto)) {
				return true;
			}
		}
		return false;
	}

	public void consultaRemitos() {
		
	}

	public abstract void confirmar();

	public void consultaStockDepositos() {
		getController().consultaStockDepositos();
	}

	/**
	 * Only in multi-depot mode does this open a search over every Deposito entity from the generic
	 * entidad manager. Return code 1 gives null, code 0 gives the chosen entity, and any other
	 * code or a thrown exception also gives null. In single-depot mode it returns null with no
	 * dialog.
	 */
	protected Deposito obtenerDeposito() {
		if(Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
			EntidadSearchDialog dialog;

			dialog = new EntidadSearchDialog(Deposito.class, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getCoreManager()
					.getGenericEntidadManager(),"",
			        Deposito.class.getSimpleName());
			dialog.setConfirmWhenUniqueResult(false);

			try {
				EntidadSearchGridRow entRow = dialog
				        .show();
				if (dialog.getReturnCode() == 1) {
					return null;
				} else if (dialog.getReturnCode() == 0) {
					return (Deposito) entRow.getEntidad();
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
		
	}

	/**
	 * Changes the caller's list in place. It drops the first depot whose code is "12" and then the
	 * origin depot, and shows the rest in a dialog. Example: [A, B, C with code "12"] with origin
	 * B leaves [A]. If the dialog returns 1 with no row, A is returned.
	 */
	protected Deposito obtenerDeposito(List<Deposito> depositos,Deposito depositoOrigen) {
		for (Deposito deposito : depositos) {
			if(deposito.getCodigo().equals("12")) {
				depositos.remove(deposito);
				// The break right after remove stops the for-each from going on over a list it has
				// just changed.
				break;
			}
		}
		EntidadSearchDialog dialog;
		// The origin depot is removed by name, upper-cased here and matched ignoring case in
		// remove, so only a depot with the same name is dropped.
		if (!depositos.isEmpty()&& depositoOrigen!=null) {
			depositos=remove(depositos,depositoOrigen.getNombre().toUpperCase()); 
		}
		
		dialog = new EntidadSearchDialog(Deposito.class, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),depositos);
		dialog.setConfirmWhenUniqueResult(false);

		try {
			EntidadSearchGridRow entRow = dialog.show();
			// Here code 1 still yields a depot, unlike the other overload: the chosen row if any,
			// otherwise the first remaining depot, or null if none remain.
			if (dialog.getReturnCode() == 1) {
				if (entRow!=null) {
					return (Deposito) entRow.getEntidad();
				} else {
					if (depositos.size()>0)
						return depositos.get(0);
					return null;
				}
			} else if (dialog.getReturnCode() == 0) {
				// If the dialog returns 0 with no row, the call on entRow throws and the catch
				// below returns null.
				return (Deposito) entRow.getEntidad();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
		
	}

	/**
	 * In multi-depot mode this is the session depot's name, or the text of getDepositoOrDefault1
	 * when there is no depot entity. In single-depot mode the result is an empty string.
	 */
	protected String obtenerNombreDepositoPropio() {
		if(Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
			try {
				Entidad deposito=getLocalSession().getDepositoEntidad();
				if (deposito==null) {
					return getLocalSession().getDepositoOrDefault1().toString();  
				}
				return deposito.getNombre();
			} catch (Exception e) {
				// sin deposito disponible se devuelve un nombre vacio
			}
		}
		return "";
	}

	
	/**
	 * Removes only the first depot whose name matches exclude ignoring case, and returns the same
	 * list object it was given.
	 */
	private List<Deposito> remove(List<Deposito> depositos, String exclude) {
		try {
			for (Deposito deposito : depositos) {
				if (exclude.equalsIgnoreCase(deposito.getNombre())) {
					depositos.remove(deposito);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return depositos;
	}

	/**
	 * Matches depots whose upper-cased name contains the upper-cased filter, e.g. "cen" keeps
	 * "Central". A null or empty filter, no match, or a single match whose code is "12" all return
	 * the caller's own list instead of a new one.
	 */
	public List<Deposito> filter(List<Deposito> depositos, String filtro) {
		List<Deposito> depositosRet = new ArrayList<Deposito>(); 
		if (filtro!=null && !filtro.isEmpty()) {
			filtro=filtro.toUpperCase();
			try {
				for (Deposito deposito : depositos) {
					if (deposito.getNombre().toUpperCase().contains(filtro)) {
						depositosRet.add(deposito);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (depositosRet.size()==1) {
			for (Deposito deposito : depositosRet) {
				if (deposito.getCodigo().equals("12")) {
					return depositos;
				}
			}
		}
		
		return depositosRet.size()>0 ? depositosRet : depositos;
	}

	public Map<Long, Map<Short, BigDecimal>> obtenerStockProductosDepositos(Set<Producto> productos,
			Nodo nodoPropio,
			List<Deposito> depositos) {
		// Pure delegation; the map is keyed by product id and then by a Short key, as built by the
		// controller.
		return getController().obtenerStockProductosDepositos(productos, nodoPropio, depositos);
	}

	public abstract boolean permiteEditarItem();

	/**
	 * Captures traceability for one item. It detaches any existing data from the row, copies the
	 * item quantity onto the first traceability event and opens the prototype editor. If the
	 * editor returns a model, it generates traceable units and queues extra data on the selected
	 * row's valor. When quantity still exceeds the amount already in vale, it publishes a
	 * lot-selection event.
	 */
	public void obtenerTrazabilidadProducto(AbstractItemInventarioGridRow row,final TipoOperacion tipoOpInventario){
		final DatosTrazabilidad tz = row.getDatosTrazabilidad();
		// The row is cleared before the editor opens; the old data travels only in the published
		// event as tz.
		row.setDatosTrazabilidad(null);
		if (tz!=null) {
			System.out.println("Ya existe TRAZA");
		}
		boolean codeBarReader=false; 
		final ItemValor iv = row.getItemValor();

		try {
			System.out.println(iv.getEventosTrazabilidad().iterator().next().getCantidad());
			// If the item has no traceability events, iterator().next() throws and the catch only
			// prints the message, so the editor still opens.
			iv.getEventosTrazabilidad().iterator().next().setCantidad(iv.getCantidad());
			System.out.println(iv.getEventosTrazabilidad().iterator().next().getCantidad());
				} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		

		PrototipoModel prototiposModel = getController().getPrototipoController()
				.openPrototipo(tipoOpInventario,
								iv,
								(iv.getCantidad() != null) ? iv.getCantidad().intValue() : 0,
								codeBarReader	
							   );
		if(prototiposModel != null){
			getCoreManager().getItemValorManager().generarUnidadesTrazables(iv);
			// The valor comes from the stock grid's selected row, not from row, so the two must
			// refer to the same record.
			Valor pedido = getSelectedRow().getValor();
			pedido.addObjetosAdicionales(prototiposModel.getDatosAdicionalesParaGrabar());
			pedido.addObjetosAdicionalesEliminar(prototiposModel.getDatosAdicionalesParaEliminar());

		}
		final BigDecimal cantidad = (iv.getCantidad() != null)?iv.getCantidad():BigDecimal.ZERO;	
		final BigDecimal cantidadEnVale = (iv.getCantidadEnVale() != null)?iv.getCantidadEnVale():BigDecimal.ZERO;
		// Integer parts are subtracted after truncation: 10.7 and 3.2 give 10 - 3 = 7, so the
		// event is published. Null quantities count as 0.
		final int cantMaxima = cantidad.intValue() - cantidadEnVale.intValue();
		if (cantMaxima > 0) {
			Operacion opInventario = null;
			try {
				opInventario = getOperacionManager().obtenerOperacion(tipoOpInventario,getSelectedRow().getValor(),true);
				System.out.println("OK");
			} catch (Exception e) {
				e.printStackTrace();
			} 

			// opInventario is null here if the lookup above threw. The fifth flag is true only
			// when the row had no traceability data before this call.
			Publisher.pushEvent(new TrazabilidadLoteItemValorSelection(opInventario, 
					iv, 
					tz, 
					Arrays.asList(iv), 
					null, 
					(tz==null)?true:false,
					iv.getEsDesdeLectorBarras()
					));
			System.out.println("Trazabilidad finalizada");

		}

	}
	
	public void filterByThisParameters(List<Nodo> nodos,
			TipoOperacion tipoOperacion, Deposito depositoOri,
			Deposito depositoDes, TipoTransmision modoTransmision,
			List<Producto> productos, Date fGeneracionD, Date fGeneracionH,
			Date fTransmisionD, Date fTransmisionH, Date fRecepcionD,
			Date fRecepcionH, String nroRemito, String nroPedido,
			EstadoValor estadoValor) {
		// Forwards all fifteen filter values unchanged to the valor manager.
		getValorManager().getStockWithThisFilters(nodos, tipoOperacion, depositoOri, depositoDes, modoTransmision, productos, fGeneracionD, fGeneracionH, fTransmisionD, fTransmisionH, fRecepcionD, fRecepcionH, nroRemito, nroPedido, estadoValor);
	}
	
	/**
	 * Each pass asks the postprocess manager for pending stock movements and stops as soon as one
	 * returns 0. A pass that processes movements notifies the count and loops again to pick up
	 * more. The counter grows on every pass, successful or failed, so at most maxRetries + 1 = 5
	 * passes run in total. An error other than a concurrency error ends the loop at once.
	 */
	protected void procesarMovimientosPostprocesoPendientes(ProgressMonitor monitor){
		int retries = 0;
		final int maxRetries = 4;

		// se repite mientras queden movimientos pendientes, hasta maxRetries veces
		while (retries <= maxRetries) {
			try {
				// The session node is read again on every pass, so each retry asks for the current
				// node's pending movements.
				final int cantidadAProcesar = getStockPostprocesoManager().processPending(getNodoSesion(), monitor );
				if (cantidadAProcesar == 0)
					return;
				// Each productive pass shows its own notification, so a run that processes
				// movements in three passes shows three messages.
				NotifierDialog.notify(
						"Stock",
						new StringBuilder(
								"Se procesaron correctamente ")
								.append(cantidadAProcesar)
								.append(" movimientos de stock")
								.toString(),
						NotificationType.INFO);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e);

				// Concurrent stock movements from other stations only log a warning while retries
				// < 4. On the fifth pass the error dialog is shown instead. Any other error shows
				// a dialog at once and ends the loop.
				if (ConcurrencyException.isConcurrencyException(e)) {
					if (retries < maxRetries) {
						logger.warn("Se hicieron movimientos de stock de forma simultánea desde otros puestos lo que impidió "
								+ "procesar los movimientos de stock pendientes: "
								+ e.getMessage()
								+ ". Realizando reintento nro "
								+ (retries + 1));
					} else {
						OptionDialog
								.openError(
										"Error procesando stocks",
										"Se hicieron muchos movimientos de stock de forma simultánea desde otros puestos lo que impidió "
												+ "procesar los movimientos de stock pendientes: "
												+ e.getMessage());
					}
				} else {
					OptionDialog.openError("Error procesando stocks",
							"Error al procesar Movimientos de Stock: "
									+ e.getMessage());
					return;
				}
			}
			// Reached after a success and after a concurrency failure alike. With concurrency
			// errors on every pass, the warnings are numbered 1 to 4 while retries goes from 0 to
			// 3. The pass with retries 4 shows the dialog, and retries 5 then ends the loop.
			retries++;
		}
	}



}
