/*
 * Shows purchase-order items that are missing stock as grid rows, and lets the user give each
 * checked row a resolution type and another supplier. On OK, it sends the checked rows to
 * suggested orders, active supplier orders or deferred-replenishment orders, or discards them. The
 * rows come from a TratamientoFaltasAsyncProvider built from the item list, the controller and the
 * origin. Orders created during confirmation build up in valoresAGrabar and the items added to
 * existing orders build up in itemsAGrabar, and callers read both through the getters. Every
 * resolution path also writes the row's units into the source ItemPedido as the quantity ordered
 * from another supplier.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchDialog;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftpos.plugin.compras.model.FusionPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.model.KeyValuePair;
import com.brinovik.ftpos.plugin.compras.model.TratamientoFaltasGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.TratamientoFaltasAsyncProvider;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TratamientoFaltasDialog extends SimpleSearchDialog<TratamientoFaltasGridRow>{

	/**
	 * Supplies the managers (supplier, active order, suggested order, core) and the helper
	 * operations that every resolution path relies on.
	 */
	private final ItemValorComprasController container;
	
	
	/**
	 * Orders created while confirming are appended here; the setter can swap in another list, and
	 * later appends then go to that list.
	 */
	private List<Valor> valoresAGrabar = new ArrayList<Valor>();
	/**
	 * Items added to or merged into orders that already existed, kept for the caller.
	 */
	private final List<ItemValor> itemsAGrabar = new ArrayList<ItemValor>();
	
	/**
	 * These labels are what the chooser dialog shows and also what getGridRowsResolucion compares,
	 * ignoring case, with each row's tipoResolucion, so changing one text changes which rows
	 * match.
	 */
	private static final String TIPO_RESOL_DESCARTAR = "Descartar";
	private static final String TIPO_RESOL_SUGERIDO = "Enviar a Pedido Sugerido";
	private static final String TIPO_RESOL_ACTIVO = "Enviar a Pedido Activo";
	private static final String TIPO_RESOL_DIFERIDA = "Enviar a Reposición Diferida";
	
	
	/**
	 * Id of the F7 button, which opens the resolution chooser in the mode that applies to all
	 * checked rows.
	 */
	public static final int ID_CAMBIAR_PROVEEDOR = 1010;
	
	public TratamientoFaltasDialog(Shell parentShell, List<TratamientoFaltasGridRow> dataSource
	        , List<ItemPedido> list,ItemValorComprasController	container, String origen){
    	super(null, parentShell, TratamientoFaltasGridRow.class,
    			new TratamientoFaltasAsyncProvider(list,container,origen),"Tratamiento de Faltas", 0, null);
    	// Keeps a single-row result from confirming the dialog by itself, so the user still
    	// reviews the row.
    	setConfirmWhenUniqueResult(false);
    	this.container = container;    	
    }
	
	protected void createCustomButtonsForButtonBar(Composite buttonBar) {
		createFTPosButton(buttonBar, ID_CAMBIAR_PROVEEDOR, 
				"@@resolucion", 
				"F7", SWT.NONE, SWT.F7);		
		super.createCustomButtonsForButtonBar(buttonBar);
	}
	
	protected void resolveCustomButtonPressed(int buttonId) {
		// The base class handles its own ids first; this id is then handled here.
		super.resolveCustomButtonPressed(buttonId);
		if (buttonId == ID_CAMBIAR_PROVEEDOR){
			cambiarTipoResolucionGlobal(false);
		}
	}	
	
	
	protected void addMouseListener() {
		// no habilitar el doble pulsado
	}

	/**
	 * Left empty, like addMouseListener, so a key press on a row does not confirm the dialog while
	 * cells are being edited.
	 */
	protected void addConfirmRowSelectionKeyEventListener() {
	}


	@Override
	protected void addListeners() {
		super.addListeners();
		// Editing the alternative-supplier cell opens a supplier search seeded with the typed
		// text.
		addPropertyChangeListener("proveedorAlternativo", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Object objetoSeleccionado = evt.getNewValue();

				// Mostrar el diálogo de selección de proveedor
				ProveedorSearchDialog dialog = new ProveedorSearchDialog(
						container.getItemsValorComprasView().getViewSite().getShell(),
						container.getProveedorManager(), container.getNodoManager(),
						3,
						objetoSeleccionado != null ? objetoSeleccionado.toString() : "",
						ProveedorSearchDialog.NODO_SEARCH_ENABLED);
				ProveedorSearchGridRow proveedorSearchGridRow = dialog.show();

				// The event source is the row whose cell was edited.
				TratamientoFaltasGridRow row = (TratamientoFaltasGridRow) evt.getSource();

				if (proveedorSearchGridRow != null) {
					List<? extends TratamientoFaltasGridRow> rows = searchGrid.getRows();

					for (TratamientoFaltasGridRow tfRow : rows) {
						// Matching by id ensures the edited row gets the supplier even when its
						// checkbox is off; every checked row gets it too.
						if (tfRow.isSelected() || tfRow.getId().equals(row.getId())) {
							tfRow.setProveedor((Entidad) proveedorSearchGridRow.getBaseEntity());
							logger.trace("Se asignó el Proveedor "
									+ proveedorSearchGridRow.getBaseEntity().getNombre() + " al ítem " + tfRow.getItemValor());
						}
					}
				} else {
					// On cancel the typed text is put back to the current supplier's short name,
					// so the row must already have a supplier.
					Entidad nuevoProveedor = row.getProveedor();
					row.setProveedorAlternativo(nuevoProveedor.getNombreCorto());
				}
				searchGrid.refresh();
			}
		});
		addPropertyChangeListener("tipoResolucion", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// A direct cell edit uses the row mode, which changes only the grid's current row.
				cambiarTipoResolucionGlobal(true);
			}			
		});
	}

	/**
	 * Pairs every label with the same reflected Method: cambiarTipoResolucion for all checked
	 * rows, or cambiarTipoResolucionRowSelected for the current row. getMethod finds only public
	 * methods, so both targets must stay public and take exactly one String. If the lookup fails,
	 * the exception is only printed and the chooser gets a partial list.
	 */
	public void cambiarTipoResolucionGlobal(boolean isRowSelected){
		System.out.println("cambiarTipoResolucionGlobal");
		List<KeyValuePair<String, Method>> listado = new LinkedList <KeyValuePair<String, Method>>();
		String methodName = "cambiarTipoResolucion";
		
		if (isRowSelected)
			methodName = "cambiarTipoResolucionRowSelected";
		
		try {
			listado.add(new KeyValuePair<String, Method>(
					TIPO_RESOL_DESCARTAR,
					TratamientoFaltasDialog.this.getClass().getMethod(methodName, new Class[] { String.class })));
			listado.add(new KeyValuePair<String, Method>(
					TIPO_RESOL_SUGERIDO,
					TratamientoFaltasDialog.this.getClass().getMethod(methodName, new Class[] { String.class })));
			listado.add(new KeyValuePair<String, Method>(
					TIPO_RESOL_ACTIVO,
					TratamientoFaltasDialog.this.getClass().getMethod(methodName, new Class[] { String.class })));
			listado.add(new KeyValuePair<String, Method>(
					TIPO_RESOL_DIFERIDA,
					TratamientoFaltasDialog.this.getClass().getMethod(methodName, new Class[] { String.class })));
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		CambioTipoResolucionDialog cmt = new CambioTipoResolucionDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),this,
			"Cambio de Tipo de Resolución","Seleccione un criterio",listado);
		
		// create() builds the widgets before open() shows them.
		cmt.create();
		cmt.open();
	}
	
	public void cambiarTipoResolucionRowSelected(String tipoResolucion){
		// Uses the grid's current row, not the rows whose isSelected flag is set.
		TratamientoFaltasGridRow row = searchGrid.getSelectedRow();
		logger.trace("Tipo de Resolución de " + row.getItemValor() + " cambiada a :" + tipoResolucion);
		row.setTipoResolucion(tipoResolucion);
		searchGrid.refresh();
	}
	
	public void cambiarTipoResolucion(String tipoResolucion){
		// Focus goes back to the grid after the chooser closes.
		setTipoResolucion(tipoResolucion);
		searchGrid.forceFocus();
	}

	private void setTipoResolucion(String tipoResolucion) {
		for (TratamientoFaltasGridRow row : searchGrid.getGridRows()) {
			if (row.isSelected()){
				row.setTipoResolucion(tipoResolucion);
				logger.trace("Tipo de Resolución de " + row.getItemValor() + " cambiada a :" + tipoResolucion);
			}
		}
		searchGrid.refresh();
	}
	
	/**
	 * Returns checked and unchecked rows alike, so callers check isSelected themselves; every row
	 * needs a non-null tipoResolucion for the comparison.
	 */
	public List<TratamientoFaltasGridRow> getGridRowsResolucion(String tipoResol){
		List<TratamientoFaltasGridRow> list = new ArrayList<TratamientoFaltasGridRow>();
		for (TratamientoFaltasGridRow row : searchGrid.getGridRows()) {			
			if (row.getTipoResolucion().equalsIgnoreCase(tipoResol)){
				list.add(row);
			}
		}
		return list;
	}
	
	@Override
	protected void okPressed() {
		// Confirmation runs before the base OK handling, so both result lists are filled by the
		// time the dialog closes.
		confirmar();
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		logger.trace("Cancelado el tratamiento sobre las Faltas.");
		super.cancelPressed();
	}
		
	private void confirmar(){
		RCPUtils.imBusy(true);
		// Order: suggested, active, deferred, then discard; the active step may open one modal
		// question per supplier.
		agregarDatos(getGridRowsResolucion(TIPO_RESOL_SUGERIDO));
		resolucionActiva(getGridRowsResolucion(TIPO_RESOL_ACTIVO));
		actualizarPedidosDiferidos(getGridRowsResolucion(TIPO_RESOL_DIFERIDA));
		
		// Discarded rows go into no order, but their source item still records the units as
		// ordered elsewhere.
		for (TratamientoFaltasGridRow row : getGridRowsResolucion(TIPO_RESOL_DESCARTAR)) {
			if (row.isSelected()) {
				ItemPedido ip = (ItemPedido) row.getItemValor();
				ip.setCantidadPedidaOtroProveedor(row.getUnidadesAPedir());
			}
		}
		RCPUtils.imBusy(false);
	}
	
	protected void resolucionActiva(List<TratamientoFaltasGridRow> list){
		// Two phases: first ask the user about merging into existing orders, then build or update
		// the orders.
		Map<String, Object> listas=  preGrabado(list);
		grabarPedidoSugerido(listas);
	}
	
	public Map<String, Object> preGrabado(List<TratamientoFaltasGridRow> list){
		
		Map<String, Object> resultado = new HashMap<String, Object>();
		// Starts from a copy of all rows and drops the unchecked ones, so the caller's list is
		// left as it is.
		List<TratamientoFaltasGridRow> seleccionados = new ArrayList<TratamientoFaltasGridRow>(list);
		Map<Long, Pedido> pedidosFusion = new HashMap<Long, Pedido>();
		resultado.put("seleccionados", seleccionados);
		resultado.put("pedidosFusion", pedidosFusion);

		for (TratamientoFaltasGridRow cgr:list) {
			if (!cgr.isSelected()) {
				seleccionados.remove(cgr);
			}
		}
		
		//Tomo una lista de los distintos proveedores seleccionados
		List<Entidad> proveedores = new ArrayList<Entidad>();
		// Distinct suppliers are found with contains, which depends on Entidad equality.
		for (TratamientoFaltasGridRow cgr : seleccionados) {
			Entidad proveedor = cgr.getProveedor(); //la entidad original puede ser otra
			if (cgr.isSelected() && !proveedores.contains(proveedor)) {
				proveedores.add(proveedor);
			}
		}

		//De existir un pedido existente pero activo al proveedor
		//  notificarle al usuario que puede incluir los cambios en un pedido existente
		for (Entidad cgr : proveedores) {
			// The supplier is reloaded by id to get its code for the active-order lookup.
			Entidad prov = (Entidad) container.getProveedorManager().findById(cgr.getId());
			
			List<Pedido> pedidoExistente = container.getPedidoActivoManager()
					.getPedidos(prov.getCodigo());
			if (!pedidoExistente.isEmpty()) {
				boolean operado = false;
				// Asks again until the answer is 1 (no merge) or an order is picked; answer 0
				// opens the merge dialog, and cancelling it repeats the question, as does any
				// other answer.
				while (!operado){
					int opcion = OptionDialog.openQuestionOption(getShell(),
							"Atención: Existen Pedidos Activos al proveedor", 
							"¿Desea incluir los productos en un pedido existente? ("
							+ prov.getNombreCorto() + ")");

					if (opcion == 1){
						operado = true;
					}else if (opcion == 0){
						FusionPedidoSugeridoDialog dialog = new FusionPedidoSugeridoDialog(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								pedidoExistente, container.getPedidoActivoManager());
						FusionPedidoSugeridoGridRow pedidoRow = dialog.show();
						if (pedidoRow != null) {
							Pedido pedido = pedidoRow.getItem();
							// Keyed by the order's entity id, which grabarPedidoSugerido looks up
							// by the row's supplier id.
							pedidosFusion.put(pedido.getEntidad().getId(), pedido);
							operado = true;
						}
					}
				}				
			}				
		}
		return resultado;
	}
	
	public void grabarPedidoSugerido(Map<String, Object> listas){
		
		try {
			// The keys "seleccionados" and "pedidosFusion" must match those written by preGrabado.
			List<TratamientoFaltasGridRow> seleccionados = (List<TratamientoFaltasGridRow>) listas.get("seleccionados");
			Map<Long, Pedido> pedidos= (Map<Long, Pedido>) listas.get("pedidosFusion");
			
			for (TratamientoFaltasGridRow cgr : seleccionados) {
				if (cgr.isSelected()) {

					// The first row of a supplier with no merge target creates a new order, which
					// is stored in the map so later rows for that supplier reuse it.
					Pedido pedido = pedidos.get(cgr.getProveedor().getId());
					if (pedido == null){ // si no se fusionó con un pedido existente => se genera uno nuevo
						// A new order is set to ACTIVE, gets common data, favourite concepts and
						// the supplier's transmission type for the session node, and goes into
						// valoresAGrabar only once, when it is created.
						pedido = (Pedido) container.getCoreManager().getValorManager().crearValor(TipoValor.ID_PEDIDO_A_PROVEEDOR);
						
						EntidadThin proveedor = container.getProveedorManager().findById(cgr.getProveedor().getId());
						container.getCoreManager().getGenericEntidadManager().setEntidadValor(pedido, proveedor);

						pedido.setEstado(new EstadoValor(EstadoValor.ACTIVO));						
						CommonDataProvider.getInstance().setCommonData(pedido);
						container.getCoreManager().getConceptoManager().fillValoresConceptoFavoritos(pedido);
						
						pedido.setTipoTransmision(container.getProveedorManager()
								.getTipoTransmisionDelProveedor(proveedor, container.getCoreManager().getNodoManager().getNodoSesion()));
						
						pedidos.put(cgr.getProveedor().getId(), pedido);

						pedido.setAplicacionTalonario(true, true);
						valoresAGrabar.add(pedido);
					}
					
					boolean fusionado = false;

					ItemValor nuevoItemValor = cgr.getItemValor();
					//intento fusionar dentro del pedido existente o del recien creado
					for (ItemPedido det : pedido.getItemsPedido()) {							
						if (container.itemsPuedenFusionarse(det, nuevoItemValor)) {
							det.setCantidadAPedir(isNull(nuevoItemValor.getCantidad())
									.add(isNull(det.getCantidad())));
							// Amount is quantity times unit price, with nulls counted as zero.
							det.setMonto(isNull(det.getCantidad()).multiply(isNull(det.getPrecioUnitario())));
							fusionado = true;
							logger.debug("Tratamiento de Faltas - Reposicion Activa - Se fusiono "+det.getProducto().getDescripcion()+" al pedido " +pedido.getCodificacion()+
									" de " + pedido.getEntidad().getNombreCorto());
							itemsAGrabar.add(det);
							break;
						}
					}
	
					if (!fusionado) {						
						//Si el itemValor no fue fusionado lo agrego al pedido						
						ItemPedido ip = new ItemPedido(pedido, 0);
						// The new item starts at the row's units and sale price; the controller
						// then updates cost and purchase conditions before the amount is computed
						// from the updated unit price.
						ip.setCantidadAPedir(cgr.getUnidadesAPedir());
						ip.setProducto(cgr.getProducto());
						ip.setValor(pedido);
						ip.setPrecio(cgr.getPrecioVenta());
						pedido.getItemsPedido().add(ip);
						logger.debug("Tratamiento de Faltas - Reposicion Activa - Se agrego "+ip.getProducto().getDescripcion()+" al pedido " +pedido.getCodificacion()+
								" de " + pedido.getEntidad().getNombreCorto());
						container.actualizarCostoYCondicionesDeCompra(ip);
						
						ip.setMonto(isNull(ip.getCantidad()).multiply(isNull(ip.getPrecioUnitario())));
						
						itemsAGrabar.add(ip);
					}
					
					// The source item records the units as ordered from another supplier, whether
					// merged or added.
					ItemPedido ip = (ItemPedido)cgr.getItemValor();
					ip.setCantidadPedidaOtroProveedor(cgr.getUnidadesAPedir());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			OptionDialog.openWarning(getShell(),"Error", "Error al actualizar los pedidos con los items en falta.");
		}

	}
	
	/**
	 * Treats a null amount as zero so the sums and products above never fail on null.
	 */
	private BigDecimal isNull (BigDecimal number){
		return number != null ? number : BigDecimal.ZERO;
	}
	
	public void agregarDatos(List<TratamientoFaltasGridRow> datos){
		// Existing suggested orders, keyed by supplier id as a string; orders created below are
		// added so later rows for the same supplier reuse them.
		Map<String,Valor> mapa = new HashMap<String, Valor>();
		
		for (Valor pedido : container.getPedidoSugeridoManager().getPedidoSugerido()) {
			mapa.put(pedido.getEntidad().getId().toString(), pedido);			
		}
		
		boolean existePedido = true;
		List<String> nuevos = new ArrayList<String>();
		
		for (TratamientoFaltasGridRow item:datos){
			//-----------Se agregan los datos a Pedido Sugerido------------
			if(item.isSelected()){
				
				//--->Obtención del Producto y del Pedido Sugerido
				Producto producto=item.getProducto();
				Entidad  proveedor=null;
				
				Entidad proveedorAlt = item.getProveedor();
				
				Valor pedidoSugerido = null;
				
				if (proveedorAlt != null){
					proveedor = proveedorAlt;
				}
				else
				{
					proveedor = item.getProveedor();
				}
				
				// For a supplier whose order was created earlier in this loop, existePedido
				// becomes false, so its rows do not add items to itemsAGrabar.
				pedidoSugerido = mapa.get(proveedor.getId().toString());
				existePedido = !nuevos.contains(proveedor.getId().toString());
				
				if(pedidoSugerido==null){
					//Creación de un nuevo Pedido Sugerido para el proveedor

					pedidoSugerido = container.getPedidoSugeridoHelper().crearValor(null, proveedor);					
					mapa.put(pedidoSugerido.getEntidad().getId().toString(), pedidoSugerido);
					// A new order is queued once; rows for it do not queue their items.
					nuevos.add(proveedor.getId().toString());
					existePedido = false;
					valoresAGrabar.add(pedidoSugerido);
				}else{
					//-----------Inicializar el Pedido sugerido------------
					container.getCoreManager().getValorManager().initialize(pedidoSugerido, pedidoSugerido.getItemsValor());
				}
				
				// Every checked row adds a new item without trying to merge, even if the product
				// is already on the order.
				ItemValor itemValor = container.getCoreManager().getValorManager().addItemValor(pedidoSugerido);
				itemValor.setProducto(producto);
				itemValor.setCantidad(item.getUnidadesAPedir());
				itemValor.setCantidadPorFaltasEnOtroPedido(item.getUnidadesAPedir());
				itemValor.setValor(pedidoSugerido);
				
				// Cost and conditions are recalculated, and the item is marked edited, only when
				// the row has a supplier.
				if (proveedorAlt != null){
					container.actualizarCostoYCondicionesDeCompra(itemValor);
					itemValor.setEditado(true);
				}
				
				if(existePedido)
					itemsAGrabar.add(itemValor);
				
				logger.debug("Tratamiento de Faltas - Reposicion Sugerida - Se agregó "+item.getProducto().getDescripcion()+" al pedido " +pedidoSugerido.getCodificacion()+
						" de " + pedidoSugerido.getEntidad().getNombreCorto());
				ItemPedido ip = (ItemPedido)item.getItemValor();
				ip.setCantidadPedidaOtroProveedor(item.getUnidadesAPedir());
			}
		}
	}
	
	private void actualizarPedidosDiferidos(List<TratamientoFaltasGridRow> items){
		// Deferred orders are fetched once, before the loop.
		List<Valor> pedidosDiferidos = container.getPedidoSugeridoManager().getPedidoDiferido();

		for (TratamientoFaltasGridRow row : items) {
			if (row.isSelected()){
				ItemValor item = row.getItemValor();
				ItemValor newItemValor = null;
				boolean operado = false;
				for (Valor pedido : pedidosDiferidos) {
					// Matches on the supplier of the row's source order, not on the supplier
					// chosen in the row.
					if (item.getValor().getEntidad().getId().equals(pedido.getEntidad().getId())) {
						container.getCoreManager().getValorManager().initialize(pedido, pedido.getItemsValor());
						newItemValor = container.getCoreManager().getValorManager().addItemValor(pedido);
						operado = true;
						logger.debug("Tratamiento de Faltas - Reposicion Diferida - Se agregó "+item.getProducto().getDescripcion()+" al pedido existente " +pedido.getCodificacion()+
								" de " + pedido.getEntidad().getNombreCorto());
						// For an existing deferred order only the new item is queued; a new order
						// is queued in valoresAGrabar instead.
						itemsAGrabar.add(newItemValor);
						break;
					}
				}
				
				if (!operado){
					//-----------Crear un nuevo Pedido diferido------------
					Valor pedidoDiferido = null;
					TipoValor tvPedidoSugerido = container.getCoreManager()
							.getValorManager().getTipoValorManager().findById(TipoValor.ID_PEDIDO_DIFERIDO);
					pedidoDiferido = container.getCoreManager().getValorManager().crearValor(tvPedidoSugerido);
					// The new deferred order gets fixed coding text, a null id and the INGRESADO
					// state, and takes its entity from the source order.
					pedidoDiferido.setCodificacion("PEDIDO DIFERIDO");
					pedidoDiferido.setId(null);
					pedidoDiferido.setEstado(new EstadoValor(EstadoValor.INGRESADO));
					pedidoDiferido.setEntidadThin(item.getValor().getEntidadThin());
					newItemValor = container.getCoreManager().getValorManager().addItemValor(pedidoDiferido);
					
					valoresAGrabar.add(pedidoDiferido);
					logger.debug("Tratamiento de Faltas - Reposicion Diferida - Se agregó "+item.getProducto().getDescripcion()+" al nuevo pedido " +pedidoDiferido.getCodificacion()+
							" de " + pedidoDiferido.getEntidad().getNombreCorto());
				}

				newItemValor.setProducto(item.getProducto());
				newItemValor.setCantidad(row.getUnidadesAPedir());
				newItemValor.setCantidadPorFaltasEnOtroPedido(row.getUnidadesAPedir());

				// Updates the source item's order link and tags its origin as "Faltas".
				ItemValorPedido ivp = item.updateItemValorPedido();
				ivp.setOrigen("Faltas");
				
				ItemPedido ip = (ItemPedido)row.getItemValor();
				ip.setCantidadPedidaOtroProveedor(row.getUnidadesAPedir());
			}
		}
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<Valor> getValoresAGrabar() {
		return valoresAGrabar;
	}

	public void setValoresAGrabar(List<Valor> valoresAGrabar) {
		this.valoresAGrabar = valoresAGrabar;
	}

	public List<ItemValor> getItemsAGrabar() {
		return itemsAGrabar;
	}	
}
